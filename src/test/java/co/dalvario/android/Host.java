package co.dalvario.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseReset;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * The host's part under Robolectric: runs the main looper while the app's background work
 * (Parse, image loading, AsyncTask) goes on, and starts the activities that the app starts.
 */
public class Host {

    /** Runs the main looper until the condition holds; fails after 30 s. */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Advancing the clock a little lets the layout passes and posted work run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(50);
        }
    }

    /** Starts the next activity that the app asked for, as Android would, or returns null. */
    public static Activity startNext() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** Starts the activity that the intent names, as Android would. */
    public static Activity start(Intent intent) {
        // Android grants the manifest's normal permissions at install
        shadowOf(app()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What is on screen: the activity, its visible texts and an open dialog's. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append(':');
        texts(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts(dialog.getWindow().getDecorView(), out.append(" | dialog:"));
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The manifest's launcher activity, as Android starts it. */
    public static Activity launch() {
        return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** A fresh device's first open, up to DownloadActivity: the seed is then in the local datastore. */
    public static void firstOpen() throws Exception {
        launch();
        until(() -> shadowOf(app()).peekNextStartedActivity() != null);
        shadowOf(app()).getNextStartedActivity();
        app().getSharedPreferences("firstOpen", 0).edit().putBoolean("firstOpen", false).commit();
    }

    /** The results of a query to the Parse server, read with the app's settings. */
    public static JSONArray server(String path) throws Exception {
        URL url = new URL(app().getString(R.string.parse_server_url) + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("X-Parse-Application-Id", app().getString(R.string.parse_app_id));
        connection.setRequestProperty("X-Parse-Client-Key", app().getString(R.string.parse_client_key));
        try (Scanner body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(body.next()).getJSONArray("results");
        }
    }

    /** A private field's value, for state that the app keeps to itself; a class for a static one. */
    public static Object field(Object owner, String name) throws Exception {
        boolean isStatic = owner instanceof Class;
        Field field = (isStatic ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(isStatic ? null : owner);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Undoes the libraries' static set-up, which outlives each test's Application. */
    public static void reset() {
        ParseReset.reset();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
    }
}
