package co.dalvario.android;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, on a fresh device: the manifest's launcher activity, then each
 * activity that the app starts, printing what is on screen until the app is idle. Run it with
 * mvn test -Dtest=StartApp (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = Host.launch();
        String shown = "";
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 5000) {
            shadowOf(Looper.getMainLooper()).idle();
            Activity next = Host.startNext();
            if (next != null) {
                activity = next;
            }
            String screen = Host.screen(activity);
            if (!screen.equals(shown)) {
                System.out.println("SCREEN " + screen);
                shown = screen;
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(100);
        }
    }
}
