/*
 * Lets the user pick a target language from a list sorted by name and stores the choice in shared
 * preferences. Display names and locale codes come from two parallel string-array resources, and
 * each code also names the flag drawable looked up for its row. The list scrolls back to the first
 * visible row saved at the last pick. A tap saves the chosen code and the current scroll position,
 * then returns to the previous screen.
 */
package co.dalvario.android.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import co.dalvario.android.Adapter.CountryAdapter;
import co.dalvario.android.Class.Country;
import co.dalvario.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PickLanguageActivity extends AppCompatActivity {

    public static String PREFS_NAME = "MyPrefsFile";
    String[] languages;
    String[] languagesFlags;
    ListView countryList;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.transition.slide_in_right, R.transition.slide_out_left);
        setContentView(R.layout.activity_pick_language);

        countryList = (ListView) findViewById(R.id.listView);

        initToolbar();

        final ArrayList<Country> countries = new ArrayList<Country>();
        languages = getResources().getStringArray(R.array.spinnerLanguages);
        languagesFlags= getResources().getStringArray(R.array.spinnerLanguagesLocales);
        // Both arrays are indexed with the same i, so the locale array must be at least as long as
        // the names array; getIdentifier returns 0 when no drawable has that name.
        for(int i = 0 ; i <languages.length ; i++){

            int flagId = getResources().getIdentifier(languagesFlags[i], "drawable", getPackageName());

            Country c = new Country(this,languages[i], languagesFlags[i], flagId);
            countries.add(c);

        }


        // Sorts case-insensitively by display name; each Country carries its own code, so sorting
        // cannot separate a name from its code.
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country p1, Country p2) {
                return p1.getName().compareToIgnoreCase(p2.getName());
            }
        });


        CountryAdapter adapter = new CountryAdapter(this, countries);
        countryList.setAdapter(adapter);

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Stored as a string and defaults to "0", the top of the list, until a first pick has been
        // made.
        String currentFirst = settings.getString("currentFirst", "0");
        int currentTarget = Integer.parseInt(currentFirst);


        countryList.setSelection(currentTarget);


        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("targetLanguage", countries.get(position).getCode());
                // Saves the first visible row, not the tapped one, so reopening restores the same
                // scroll position; commit writes before the screen closes.
                editor.putString("currentFirst", String.valueOf(countryList.getFirstVisiblePosition()));
                editor.commit();
                onBackPressed();
            }
        });

    }





    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean success;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                success = true;
                break;

            default:
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }

    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        String title = getResources().getString(R.string.pick_language_title);

        setSupportActionBar(toolbar);

        mTitle.setText(title);

        getSupportActionBar().setTitle(null);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pairs with the slide-in in onCreate and, unlike ListItemActivity, applies on every API
        // level.
        overridePendingTransition(R.transition.slide_in_left, R.transition.slide_out_right);
    }

}
