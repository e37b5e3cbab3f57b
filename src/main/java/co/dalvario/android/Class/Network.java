package co.dalvario.android.Class;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network - tells whether the device has a connected network. One instance, bound to the
 * application context of its last caller.
 */
public class Network {

    private static Network instance;
    private Context context;

    public static synchronized Network getInstance(Context context) {
        if (instance == null) {
            instance = new Network();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public boolean isOnline() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
