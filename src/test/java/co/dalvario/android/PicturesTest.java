/*
 * Robolectric tests of the picture screens, mostly run after a first open has filled the local
 * datastore from the Parse server. A category's grid must list its pictures by descending usage,
 * and a tap must count the use on the server and open the picture. Recreated screens must keep
 * their extras. A picture must show and speak the translation for the stored target language and
 * follow a change made while it is stopped. The language picker must be sorted and must store the
 * choice. The text-to-speech engine's readiness is reported by hand through Robolectric's shadow.
 */
package co.dalvario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.dalvario.android.Activity.ListItemActivity;
import co.dalvario.android.Activity.PickLanguageActivity;
import co.dalvario.android.Activity.SearchActivity;
import co.dalvario.android.Activity.ShowPicActivity;
import co.dalvario.android.Adapter.SolventRecyclerViewAdapter;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/** A category's pictures, a picture with its translation, the target language. */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

    @After
    public void reset() {
        // Clears the library set-up that outlives each test's Application.
        Host.reset();
    }

    /**
     * Reads a picture's Usage counter straight from the server rather than the local datastore, so
     * a count the app writes in the background becomes visible.
     */
    static int usage(String objectId) throws Exception {
        // The where parameter is URL-encoded JSON matching a single objectId, so the first result
        // is that picture.
        return Host.server("classes/Pictures?where=%7B%22objectId%22%3A%22" + objectId + "%22%7D")
                .getJSONObject(0).getInt("Usage");
    }

    @Test
    public void aCategoryShowsItsPicturesByUsageAndATapCountsAndOpensThePicture() throws Exception {
        Host.firstOpen();
        // The category id comes from the datastore the first open filled, as the category list
        // would pass it.
        ParseObject transport = ParseQuery.getQuery("Categories").fromLocalDatastore().whereEqualTo("en", "Transport").getFirst();
        Activity category = Host.start(new Intent(Host.app(), ListItemActivity.class)
                .putExtra("categoryName", "Transport").putExtra("categoryId", transport.getObjectId()));
        assertEquals("Transport", ((TextView) category.findViewById(R.id.toolbar_title)).getText().toString());
        RecyclerView grid = (RecyclerView) category.findViewById(R.id.recycler_view);
        // Waits for the background query to lay out three cells.
        Host.until(() -> grid.getChildCount() == 3);
        List<ParseObject> shown = ((SolventRecyclerViewAdapter) grid.getAdapter()).getList();
        // The names are compared as a set because pictures with equal usage can come in any order,
        // and each run adds to the counts.
        assertEquals(new HashSet<>(Arrays.asList("Bus", "Car", "Red bicycle")),
                new HashSet<>(Arrays.asList(shown.get(0).getString("en"), shown.get(1).getString("en"), shown.get(2).getString("en"))));
        // Descending usage means each cell's count is at least the next one's.
        assertTrue(shown.get(0).getInt("Usage") >= shown.get(1).getInt("Usage"));
        assertTrue(shown.get(1).getInt("Usage") >= shown.get(2).getInt("Usage"));

        ParseObject first = shown.get(0);
        // The count is read before the tap, so the expected count after it is before + 1.
        int before = usage(first.getObjectId());
        // Tapping the cell at position 0 goes through the adapter's click listener.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(ShowPicActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(first.getString("en"), opened.getStringExtra("picName"));
        assertEquals(first.getParseFile("picture").getUrl(), opened.getStringExtra("picUrl"));
        // The increment is written in the background, so the test polls the server until it shows.
        Host.until(() -> usage(first.getObjectId()) == before + 1);

        shadowOf(category).clickMenuItem(R.id.action_search);
        assertEquals(SearchActivity.class.getName(),
                shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        // The toolbar's home item finishes the screen rather than starting another.
        shadowOf(category).clickMenuItem(android.R.id.home);
        assertTrue(category.isFinishing());
    }

    @Test
    public void aRecreatedCategoryKeepsItsNameAndPictures() throws Exception {
        Host.firstOpen();
        ParseObject food = ParseQuery.getQuery("Categories").fromLocalDatastore().whereEqualTo("en", "Food").getFirst();
        ActivityController<ListItemActivity> controller = Robolectric.buildActivity(ListItemActivity.class,
                new Intent(Host.app(), ListItemActivity.class).putExtra("categoryName", "Food").putExtra("categoryId", food.getObjectId())).setup();
        // Turning the device makes a new screen from the old one's saved state
        controller.recreate();
        // The title must survive into the new instance built from the saved state.
        assertEquals("Food", ((TextView) controller.get().findViewById(R.id.toolbar_title)).getText().toString());
        RecyclerView grid = (RecyclerView) controller.get().findViewById(R.id.recycler_view);
        // The new instance may not have its adapter set yet, hence the null check before counting
        // three pictures.
        Host.until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
    }

    @Test
    public void aPictureShowsItsArabicTranslationByDefaultAndSpeaksIt() throws Exception {
        Host.firstOpen();
        // Robolectric's engine reports a language only once it is added here; adding Arabic lets
        // the speak button show.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("ar"));
        // No category or URL extras are given, so the translation is looked up by the picture name
        // alone.
        Activity picture = Host.start(new Intent(Host.app(), ShowPicActivity.class).putExtra("picName", "Car"));
        TextView translation = (TextView) picture.findViewById(R.id.textTranslated);
        // The lookup answers in the background, so the test waits for some text to arrive.
        Host.until(() -> translation.getText().length() > 0);
        assertEquals("سيارة", translation.getText().toString());
        assertEquals("Car", ((TextView) picture.findViewById(R.id.toolbar_title)).getText().toString());
        // Arabic is the default target language, shown by its flag drawable.
        assertEquals(R.drawable.ar, shadowOf(((ImageView) picture.findViewById(R.id.countryFlag)).getDrawable()).getCreatedFromResId());

        // The engine reports that it is ready, as a device's does
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The speak button is checked only after onInit reports success, as a real engine would
        // signal.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        View speak = picture.findViewById(R.id.tts_button);
        assertEquals(View.VISIBLE, speak.getVisibility());
        speak.performClick();
        // The spoken text is the translation shown, not the picture's name.
        assertEquals("سيارة", shadowOf(tts).getLastSpokenText());

        // Tapping the translation area opens the language picker.
        picture.findViewById(R.id.translationLayout).performClick();
        assertEquals(PickLanguageActivity.class.getName(),
                shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        picture.findViewById(R.id.search_widget).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLanguagePickedElsewhereIsReadOnResumeAndIndonesianReadsColumnInd() throws Exception {
        Host.firstOpen();
        // A controller is kept so the test can drive the lifecycle step by step.
        ActivityController<ShowPicActivity> controller = Robolectric.buildActivity(ShowPicActivity.class,
                new Intent(Host.app(), ShowPicActivity.class).putExtra("picName", "Dog")).setup();
        ShowPicActivity picture = controller.get();
        TextView translation = (TextView) picture.findViewById(R.id.textTranslated);
        Host.until(() -> translation.getText().length() > 0);
        // The picker opens over the picture, which stops and stores its language, then picks another
        controller.pause().stop();
        SharedPreferences settings = Host.app().getSharedPreferences(ShowPicActivity.PREFS_NAME, 0);
        // Stopping stores the language in use, which is "ar" when nothing was chosen before.
        assertEquals("ar", settings.getString("targetLanguage", null));
        // Writing "id" stands for a choice made in the picker while this screen is stopped.
        settings.edit().putString("targetLanguage", "id").commit();
        // Restart and resume reread the stored language; the new engine is then reported ready.
        controller.restart().resume();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Anjing", translation.getText().toString());
        assertEquals(R.drawable.id, shadowOf(((ImageView) picture.findViewById(R.id.countryFlag)).getDrawable()).getCreatedFromResId());
        // Only Arabic was ever made available to the engine, so the speak button stays hidden for
        // Indonesian.
        assertEquals("no voice for Indonesian here", View.INVISIBLE, picture.findViewById(R.id.tts_button).getVisibility());
    }

    @Test
    public void aRecreatedPictureKeepsItsNameAndAnUnknownNameShowsNoTranslation() throws Exception {
        Host.firstOpen();
        ActivityController<ShowPicActivity> controller = Robolectric.buildActivity(ShowPicActivity.class,
                new Intent(Host.app(), ShowPicActivity.class).putExtra("picName", "Dog")).setup();
        // The recreated instance must show the same name and look the translation up again.
        controller.recreate();
        assertEquals("Dog", ((TextView) controller.get().findViewById(R.id.toolbar_title)).getText().toString());
        TextView translation = (TextView) controller.get().findViewById(R.id.textTranslated);
        // Polls for the exact Arabic translation rather than any text, since the recreated screen
        // starts empty.
        Host.until(() -> "كلب".equals(translation.getText().toString()));

        // A name that matches no picture.
        Activity unknown = Host.start(new Intent(Host.app(), ShowPicActivity.class).putExtra("picName", "Unicorn"));
        // The local lookup answers in a few milliseconds
        long end = System.currentTimeMillis() + 1000;
        // A time-only condition simply runs the main looper for one second, which is long enough
        // for the lookup to answer.
        Host.until(() -> System.currentTimeMillis() > end);
        // With no match, the translation stays empty.
        assertEquals("", ((TextView) unknown.findViewById(R.id.textTranslated)).getText().toString());
    }

    @Test
    public void languagesAreSortedByNameAndATapStoresTheChoiceAndCloses() throws Exception {
        // This test runs without a first open; the picker's rows are checked straight from its
        // adapter.
        Activity picker = Host.start(new Intent(Host.app(), PickLanguageActivity.class));
        ListView list = (ListView) picker.findViewById(R.id.listView);
        // The expected rows are sorted by display name.
        String[] names = {"Arabic", "French", "German", "Indonesian", "Spanish"};
        for (int i = 0; i < names.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.countryName)).getText().toString());
        }
        // Position 3 in that order is Indonesian, whose stored code is "id".
        list.performItemClick(null, 3, 3);
        SharedPreferences settings = Host.app().getSharedPreferences(PickLanguageActivity.PREFS_NAME, 0);
        assertEquals("id", settings.getString("targetLanguage", null));
        // currentFirst is stored as the string "0" alongside the choice.
        assertEquals("0", settings.getString("currentFirst", null));
        // The picker closes itself once the choice is stored.
        assertTrue(picker.isFinishing());
    }
}
