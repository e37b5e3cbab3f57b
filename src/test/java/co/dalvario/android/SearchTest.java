/*
 * Robolectric tests that drive SearchActivity through its name preview, submitted searches and
 * result taps, checking the intents it starts and the records it leaves behind. The SearchService
 * shadow gives the activity a SearchManager that can read its searchable meta-data. Each test
 * opens one activity in openSearch and keeps its controller, so that submit can hand later
 * searches to that same instance. Host.reset runs after every test.
 */
package co.dalvario.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.dalvario.android.Activity.MainActivity;
import co.dalvario.android.Activity.SearchActivity;
import co.dalvario.android.Activity.ShowPicActivity;
import co.dalvario.android.Adapter.SolventRecyclerViewAdapter;

import com.parse.ParseObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The search preview, a submitted search and opening a result. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchTest.SearchService.class)
public class SearchTest {

    /** Android's search service, which Robolectric leaves out: reads an activity's searchable meta-data. */
    @Implements(SearchManager.class)
    public static class SearchService {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName component) throws Exception {
            // GET_META_DATA is needed because without it the returned ActivityInfo carries no
            // metaData, and the searchable configuration cannot be read from it.
            ActivityInfo activity = Host.app().getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA);
            return SearchableInfo.getActivityMetaData(Host.app(), activity, 0);
        }
    }

    /**
     * The controller is kept so that submit can deliver new intents to the activity it built,
     * instead of starting another one.
     */
    ActivityController<SearchActivity> controller;
    SearchActivity search;

    @Before
    public void openSearch() throws Exception {
        Host.firstOpen();
        // setup() takes the activity through create, start and resume, so its views and toolbar
        // menu exist before a test looks them up.
        controller = Robolectric.buildActivity(SearchActivity.class).setup();
        search = controller.get();
    }

    @After
    public void reset() {
        Host.reset();
    }

    /** Submits the query as Android hands it to the singleTop searchable activity. */
    SolventRecyclerViewAdapter submit(String query) throws Exception {
        // newIntent hands the intent to the running activity, so the grid looked up below belongs
        // to the same activity the test holds.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
        RecyclerView grid = (RecyclerView) search.findViewById(R.id.recycler_view_search);
        // The grid turning visible is taken as the sign that results have arrived; only after that
        // is the adapter read.
        Host.until(() -> grid.getVisibility() == View.VISIBLE);
        return (SolventRecyclerViewAdapter) grid.getAdapter();
    }

    /**
     * Keeps the order of the list and gives each picture's "en" value, which is null for a picture
     * without one.
     */
    static List<String> names(List<ParseObject> pictures) {
        List<String> names = new ArrayList<>();
        for (ParseObject picture : pictures) {
            names.add(picture.getString("en"));
        }
        return names;
    }

    @Test
    public void thePreviewListsEveryNameFiltersAsTypedAndATapSubmitsIt() throws Exception {
        ListView preview = (ListView) search.findViewById(R.id.presearchView);
        Host.until(() -> preview.getAdapter() != null);
        // With no query typed, the preview holds every name in the data, eight of them.
        assertEquals(8, preview.getAdapter().getCount());
        SearchView searchView = (SearchView) ((Toolbar) search.findViewById(R.id.tool_bar)).getMenu()
                .findItem(R.id.menu_search).getActionView();
        // Passing false only types the text, so the preview filters but no search is submitted.
        searchView.setQuery("ca", false);
        // "ca" keeps three names regardless of case: Car, Carrot and Cat.
        Host.until(() -> preview.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, preview.getVisibility());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            shown.add((String) preview.getAdapter().getItem(i));
        }
        // The names are compared as sets, so the order of the filtered rows does not matter.
        assertEquals(new HashSet<>(Arrays.asList("Car", "Carrot", "Cat")), new HashSet<>(shown));

        // The row is built from the adapter so that its text1 can be checked against the query the
        // tap submits, whichever name lands at position 0.
        View row = preview.getAdapter().getView(0, null, preview);
        preview.performItemClick(row, 0, 0);
        // A tap starts a new ACTION_SEARCH intent rather than filtering again.
        Intent submitted = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, submitted.getAction());
        assertEquals(((TextView) row.findViewById(R.id.text1)).getText().toString(), submitted.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void aSearchFindsAnyOfItsWholeWordsAndEndsWithTheDrawItCell() throws Exception {
        // "a" is dropped as shorter than three letters, "red" finds Red apple and Red bicycle, and
        // "CAR" finds Car but not Carrot, because only whole words match.
        SolventRecyclerViewAdapter results = submit("a red CAR");
        assertEquals(new HashSet<>(Arrays.asList("Red apple", "Car", "Red bicycle")), new HashSet<>(names(results.getList())));
        // 4 is the three results plus the draw-it cell after them. The separate drawItLayout stays
        // hidden because something matched.
        assertEquals(4, results.getItemCount());
        assertEquals(View.GONE, search.findViewById(R.id.drawItLayout).getVisibility());

        RecyclerView grid = (RecyclerView) search.findViewById(R.id.recycler_view_search);
        // Position 3 is the last cell, the draw-it one, and it can be clicked only once the grid
        // has bound a holder for it.
        Host.until(() -> grid.findViewHolderForAdapterPosition(3) != null);
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent drawIt = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), drawIt.getComponent().getClassName());
        assertEquals("1", drawIt.getStringExtra("EXTRA_PAGE"));
    }

    @Test
    public void openingAResultCountsItsUsageAndShowsThePicture() throws Exception {
        SolventRecyclerViewAdapter results = submit("bus");
        ParseObject bus = results.getList().get(0);
        // The count is read before the tap so that the check below is relative to it.
        int before = PicturesTest.usage(bus.getObjectId());
        RecyclerView grid = (RecyclerView) search.findViewById(R.id.recycler_view_search);
        Host.until(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(ShowPicActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Bus", opened.getStringExtra("picName"));
        Host.until(() -> PicturesTest.usage(bus.getObjectId()) == before + 1);
    }

    @Test
    public void noMatchOrNoWordOfThreeLettersShowsDrawItAndRecordsTheFailure() throws Exception {
        // A word's signs match as typed: "(car" finds no "Car"
        String[] queries = {"zebra" + System.nanoTime(), "at " + System.nanoTime() % 100, "(car " + System.nanoTime()};
        // The nanoTime suffix makes each query unique, so exactly one searchFail record should
        // match it. In "at 42" neither word has three letters, since nanoTime % 100 has at most
        // two digits.
        for (String query : queries) {
            // The single item is the draw-it cell.
            assertEquals(1, submit(query).getItemCount());
            View drawIt = search.findViewById(R.id.drawItLayout);
            assertEquals(View.VISIBLE, drawIt.getVisibility());
            // This is the query as a JSON where clause, URL-encoded; none of the queries contain a
            // quote that would break the JSON.
            String where = URLEncoder.encode("{\"search_query\":\"" + query + "\"}", "UTF-8");
            Host.until(() -> Host.server("classes/searchFail?where=" + where).length() == 1);
            // The draw button leads to the same page as the draw-it cell.
            search.findViewById(R.id.drawButton).performClick();
            assertEquals("1", shadowOf(Host.app()).getNextStartedActivity().getStringExtra("EXTRA_PAGE"));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFullPreviewPageOf1000NamesAsksForTheNext() throws Exception {
        ListView preview = (ListView) search.findViewById(R.id.presearchView);
        Host.until(() -> preview.getAdapter() != null);
        List<ParseObject> more = new ArrayList<>();
        for (int i = 0; i < 1000; i++) {
            more.add(new ParseObject("Pictures"));
            more.get(i).put("en", "Picture " + i);
        }
        // With the eight names already there, this gives 1008, so the first page of 1000 is full
        // and a second page has to be fetched.
        ParseObject.pinAll(more);
        // The names outlive the activity: a new one reloads them only when there are none
        List<ParseObject> loaded = (List<ParseObject>) Host.field(SearchActivity.class, "allObjects");
        loaded.clear();
        try {
            SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
            ListView names = (ListView) again.findViewById(R.id.presearchView);
            Host.until(() -> names.getAdapter() != null);
            assertEquals(1008, names.getAdapter().getCount());
        } finally {
            // The list is cleared again even if the test fails, so that later tests reload the
            // eight names instead of keeping the 1008.
            loaded.clear();
        }
    }
}
