package co.dalvario.android;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;

/**
 * Sets up the libraries once per process: Parse with its local datastore, which every screen
 * reads, and the image loader with its disk cache.
 */
public class DictionaryApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The settings point at the Parse backend of server/ on this machine.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
