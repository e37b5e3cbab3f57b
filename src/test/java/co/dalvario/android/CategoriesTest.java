/*
 * Robolectric tests of the categories page. After a first open has filled the local datastore, the
 * list shows the categories in rank order behind a spacer row, and a tap or the search widget
 * starts the matching activity. Without a network, the offline banner shows.
 */
package co.dalvario.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.dalvario.android.Activity.ListItemActivity;
import co.dalvario.android.Activity.SearchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The categories page. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    @After
    public void reset() {
        // Clears the Parse and image-loader static state so the next test starts from a fresh
        // set-up.
        Host.reset();
    }

    @Test
    public void categoriesShowByRankAndATapOpensThatCategory() throws Exception {
        Host.firstOpen();
        Activity main = Host.launch();
        ListView list = (ListView) main.findViewById(R.id.listView1);
        // Four adapter rows are the spacer plus the three seeded categories, loaded in the
        // background, so the test polls.
        Host.until(() -> list.getAdapter().getCount() == 4);
        assertEquals(View.GONE, main.findViewById(R.id.offline_layout).getVisibility());
        String[] names = {"Food", "Transport", "Animals"};
        for (int i = 0; i < names.length; i++) {
            // Row 0 is the spacer below the search widget
            View row = list.getAdapter().getView(i + 1, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.categoryName)).getText().toString());
        }

        // Position 2 is the second category after the spacer, so Transport is the expected extra.
        list.performItemClick(null, 2, 2);
        Intent opened = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(ListItemActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Transport", opened.getStringExtra("categoryName"));

        main.findViewById(R.id.search_widget_layout).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theOfflineBannerShowsWithoutNetwork() {
        // Marking the first open as done skips the download path, so MainActivity builds its pager
        // straight away.
        Host.app().getSharedPreferences("firstOpen", 0).edit().putBoolean("firstOpen", false).commit();
        // A null active network is what Network.isOnline reads as offline.
        shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity main = Host.launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.offline_layout).getVisibility());
    }
}
