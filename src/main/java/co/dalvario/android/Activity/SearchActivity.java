/*
 * Lets the user search pictures by words in the source language and shows the matches in a
 * two-column staggered grid. While text is typed, a suggestion list is filtered. That list is
 * built from every picture name in the local Parse datastore. Picking a suggestion or submitting
 * the query sends an ACTION_SEARCH intent. onNewIntent splits its query into words, turns each
 * into a case-insensitive whole-word regex query, and passes the results to displaySearch. A
 * search with no results is logged to Mixpanel and Parse, and buttons leading to MainActivity are
 * offered. The picture-name cache is a static list shared by every instance and filled page by
 * page.
 */
package co.dalvario.android.Activity;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.dalvario.android.Adapter.PreviewSearchAdapter;
import co.dalvario.android.Adapter.SolventRecyclerViewAdapter;
import co.dalvario.android.R;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    private SolventRecyclerViewAdapter rcAdapter;
    /**
     * Backing list handed to rcAdapter when it is created; later result sets reach the adapter
     * through rcAdapter.swap.
     */
    List<ParseObject> picturesToDisplay;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private SearchView searchView;
    private ImageButton drawItButton;
    private LinearLayout drawItLayout;
    ListView preSearch;
    /**
     * Stays null until setUpPreSearch or the getAllObjects callback builds it from the cached
     * names, which is why the query listener checks the ListView's adapter before filtering.
     */
    ArrayAdapter<String> preSearchAdapter;
    /**
     * Last query received in onNewIntent; reused when the grid's last cell is clicked, so that
     * query is logged as a failed search.
     */
    String searchQuery;
    MixpanelAPI mixpanel;
    /**
     * Name of the Pictures column holding each picture's name in the source language, read from
     * resources; suggestions and searches both use it.
     */
    String language;
    String projectToken = "YOUR_MIXPANEL_PROJECT_TOKEN";
    String TAG = "SearchActivity";
    /**
     * Static, so names loaded once outlive this instance; setUpPreSearch reuses the list when it
     * is non-empty instead of querying again.
     */
    private static List<ParseObject> allObjects = new ArrayList<ParseObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Versions up to and including Lollipop get the slide-in animation on entry; the reverse
        // slide is applied on back and home.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(R.transition.slide_in_right, R.transition.slide_out_left);
        }
        setContentView(R.layout.activity_search);

        //************* Init the toolbar *****************************************
        initToolbar();

        //************ Init Mixpanel ******************************************
        mixpanel = MixpanelAPI.getInstance(this, projectToken);

        //************ Initialize the language ******************************************
        language = getResources().getString(R.string.sourceLanguage);

        //************* Pre-search list ********************************
        preSearch = (ListView) findViewById(R.id.presearchView);
        Log.d(TAG, "Start setting up search");

        // Either starts an asynchronous load or builds the adapter at once from the cache, so
        // preSearch may have no adapter for a while after onCreate.
        setUpPreSearch();

        //**************** Set setItemClickListener **************************
        preSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                TextView txt1 = (TextView) view.findViewById(R.id.text1);
                CharSequence item = txt1.getText();
                // Passing true submits the query, so picking a suggestion runs the same search as
                // pressing enter.
                searchView.setQuery(item, true);
            }
        });

        //************** Set keyboard open automatically **************************
        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open on arrival, so typing can begin without tapping the search
        // field first.
        keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        drawItLayout = (LinearLayout) findViewById(R.id.drawItLayout);
        drawItButton = (ImageButton) findViewById(R.id.drawButton);
        Button drawItTextBtn = (Button) findViewById(R.id.drawItText);
        View.OnClickListener drawClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDrawActivity();          //go to drawActivity if the user search has no results
            }
        };
        // The icon and the text button in the draw-it layout share one listener and lead to the
        // same screen.
        drawItButton.setOnClickListener(drawClick);
        drawItTextBtn.setOnClickListener(drawClick);

        //************** Set RecyclerView *************************

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_search);
        recyclerView.setHasFixedSize(true);
        // Two columns, laid out vertically.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        // Hidden until displaySearch receives the first result set.
        recyclerView.setVisibility(View.INVISIBLE);

        //************* Inflate RecyclerListView with pictures *******************************
        inflateRecyclerListView();
    }

    //************* Methods to set the search bar **********************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_menu, menu);
        // The SearchView exists only once the menu is inflated, so it is set up here rather than
        // in onCreate; preSearch and recyclerView, which its listener uses, were already assigned
        // in onCreate.
        initSearchView(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Calling overridePendingTransition right after finish plays the reverse slide
                // while leaving.
                finish();
                overridePendingTransition(R.transition.slide_in_left, R.transition.slide_out_right);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.transition.slide_in_left, R.transition.slide_out_right);
    }

    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Binds the SearchView to this activity's searchable configuration so submitted queries come
     * back as ACTION_SEARCH intents. It also keeps the view expanded and connects text changes to
     * the suggestion list.
     */
    public void initSearchView(Menu menu) {
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo info = searchManager.getSearchableInfo(new ComponentName(this, SearchActivity.class));
        if (searchManager != null) {
            searchView.setSearchableInfo(info);
        }
        searchView.setIconifiedByDefault(false);
        searchView.requestFocus();

        TextView searchTextView = (TextView) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        // Makes the hint white; the hint's TextView is reached through the AppCompat id of the
        // SearchView's text field.
        searchTextView.setHintTextColor(Color.WHITE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the SearchView itself, which sends the
                // search intent that onNewIntent handles.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing into an empty field hides the results grid and the draw-it views and
                // shows the suggestion list; clearing the field hides the list again. For example,
                // typing "c" while results are shown brings the list back over them.
                if (preSearch.getVisibility() == View.INVISIBLE && !searchView.getQuery().toString().contentEquals(""))  {
                    preSearch.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                    drawItLayout.setVisibility(View.INVISIBLE);
                } else if (preSearch.getVisibility() == View.VISIBLE && searchView.getQuery().toString().contentEquals("")){
                    preSearch.setVisibility(View.INVISIBLE);
                }
                Log.d("Test","Test sur l'adapteur : " + Boolean.toString(preSearch.getAdapter() == null));
                // Suggestions load asynchronously, so filtering runs only once an adapter is
                // attached; keystrokes made before that are not filtered.
                if (!(preSearch.getAdapter() == null)) {
                    preSearchAdapter.getFilter().filter(newText);
                }
                return false;
            }
        });
    }
    //************* Methods to handle the search query text ****************************
    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent keeps getIntent consistent with the latest search.
        setIntent(intent);
        searchQuery = handleIntent(intent);
        getPictureToDisplay(searchQuery);
    }

    private String handleIntent(Intent intent) {
        String query = null;
        // Any action other than ACTION_SEARCH yields null.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
        }
        return query;
    }

    //**************** Set the RcListAdapter **************************************
    public void inflateRecyclerListView() {
        picturesToDisplay = new ArrayList<>();      //init an empty array
        rcAdapter = new SolventRecyclerViewAdapter(this, picturesToDisplay, true);
        recyclerView.setAdapter(rcAdapter);

        //************** Set the onClickListener for the recyclerList *****************
        rcAdapter.setOnItemClickListener(new SolventRecyclerViewAdapter.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter's last position is not treated as a picture. Clicking it logs the
                // current query as a failed search and opens MainActivity instead.
                if (position != (rcAdapter.getItemCount() - 1)) {
                    String picName = rcAdapter.getList().get(position).getString(language);
                    final ParseFile picture = rcAdapter.getList().get(position).getParseFile("picture");
                    final String picUrl = picture.getUrl();
                    ParseObject picUsed = rcAdapter.getList().get(position);

                    // Usage is incremented locally and the save is queued with saveEventually, so
                    // it is stored once a connection is available; the callback only logs the
                    // outcome.
                    picUsed.increment("Usage");

                    picUsed.saveEventually(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                Log.d("Utilisation d'une image", "Saved successfuly");
                            } else {
                                Log.d("Utilisation d'une image", "Problem to save in background");
                            }
                        }
                    });
                    // From Lollipop on, the clicked thumbnail is shared with ShowPicActivity under
                    // the transition name "Picture". Older versions start the same screen plainly
                    // through goToItemDetail, with the same extras.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptionsCompat options =
                                ActivityOptionsCompat.makeSceneTransitionAnimation(SearchActivity.this,
                                        view.findViewById(R.id.pic_photo), "Picture");
                        Intent intent = new Intent(SearchActivity.this, ShowPicActivity.class);
                        intent.putExtra("picName", picName);
                        intent.putExtra("picUrl", picUrl);
                        ActivityCompat.startActivity(SearchActivity.this, intent, options.toBundle());
                    } else {
                        goToItemDetail(picName, picUrl);
                    }
                } else {
                    searchFail(searchQuery);
                    goToDrawActivity();
                }
            }
        });
    }
    //******** Search matching picture    *************************************

    public void getPictureToDisplay(String textQuery) {
        // Words of two letters or fewer are dropped. "the red car" becomes THE, RED and CAR, three
        // queries combined with OR; "a to" gives no query and goes straight to the empty-result
        // path. Splitting on single spaces turns doubled spaces into empty words, which the length
        // check also drops.
        String[] searchWords = textQuery.toUpperCase().split(" ");
        List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
        Log.d(TAG, "Début de la recherche");
        for (int t = 0; t < searchWords.length; t++) {
            String item = searchWords[t];
            if (item.length() > 2) {
                // Pattern.quote keeps regex characters in the word literal, and the \b anchors
                // require a whole word, so CAR matches "red car" but not "carrot". The "i" flag
                // makes the match ignore case.
                item = "(\\b" + Pattern.quote(item) + "\\b)";
                ParseQuery<ParseObject> wordQuery = ParseQuery.getQuery("Pictures");
                wordQuery.whereMatches(language, item, "i");
                wordQuery.fromLocalDatastore();
                queries.add(wordQuery);
            }
        }
        Log.d(TAG, "Nombre de query : " + Integer.toString(queries.size()));
        // One query runs directly; ParseQuery.or is used only when there are two or more.
        if (queries.size() > 1) {
            // ParseQuery.or does not carry fromLocalDatastore over from the queries it combines.
            ParseQuery<ParseObject> mainQuery = ParseQuery.or(queries);
            mainQuery.fromLocalDatastore();
            mainQuery.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> results, ParseException e) {
                    if (e != null) {
                        // On a query error nothing is displayed and the current view stays as it
                        // was.
                        return;
                    }
                    Log.d(TAG, Integer.toString(results.size()) + " images found");
                    displaySearch(results, textQuery);
                }
            });
        } else if (queries.size() == 1) {
            queries.get(0).findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> results, ParseException e) {
                    if (e != null) {
                        return;
                    }
                    Log.d(TAG, Integer.toString(results.size()) + " images found");
                    displaySearch(results, textQuery);
                }
            });
        } else {
            // No usable words, so the empty result is shown at once without querying.
            displaySearch(new ArrayList<ParseObject>(), textQuery);
        }
    }


    //**************** To display or not the "draw it" button ********************
    public void displaySearch(List<ParseObject> list, String text) {       //display search result only if there is some
        // An empty list records the failed search and reveals the draw-it option. Otherwise the
        // option is set to GONE so it takes no space.
        if (list.size() == 0) {
            searchFail(text);
            drawItLayout.setVisibility(View.VISIBLE);
        } else {
            drawItLayout.setVisibility(View.GONE);
        }
        preSearch.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        // The adapter gets the new list even when it is empty, which replaces earlier results.
        rcAdapter.swap(list);
    }

    //***************** When search fail to have results ***********************************
    public void searchFail(String query) {

        // Records the query twice: as a Mixpanel event, and as a searchFail Parse object queued
        // with saveEventually. Only JSONObject.put can throw the caught JSONException, and in that
        // case neither record is made.
        try {
            JSONObject props = new JSONObject();
            props.put("Search_query", query);
            mixpanel.track("Search without result - SearchActivity", props);

            //**************** Save in Parse  ************************************************

            ParseObject searchFail = new ParseObject("searchFail");
            searchFail.put("search_query", query);
            searchFail.put("Langage", getString(R.string.sourceLanguage));
            searchFail.put("platform", "Android");
            searchFail.saveEventually(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        Log.e("searchFail", " SUCCESS");
                    } else {
                        Log.e("searchFail", String.valueOf(e));
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //************************ Go to ShowPicActivity ***********************************************
    public void goToItemDetail(String picName, String picUrl) {
        Intent intent = new Intent(this, ShowPicActivity.class);
        intent.putExtra("picName", picName);
        intent.putExtra("picUrl", picUrl);
        startActivity(intent);
    }

    //******************** Redirect to DrawActivity *************************************************
    public void goToDrawActivity() {
        // The page is passed as a String, not an int, so the receiver has to read it with
        // getStringExtra.
        Intent goToDraw = new Intent(getBaseContext(), MainActivity.class);
        goToDraw.putExtra("EXTRA_PAGE", "1");
        startActivity(goToDraw);
    }

    //*************** Methods to get all Parse objects and save in a list
    int skip = 0;

    public void setUpPreSearch() {
        if (allObjects.size() == 0) {
            ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Pictures");
            // Only the name column is fetched, 1000 rows at a time; getAllObjects keeps requesting
            // pages while a page comes back full.
            query.setLimit(1000);
            query.selectKeys(Arrays.asList(language));
            query.fromLocalDatastore();

            query.findInBackground(getAllObjects());
        } else {

            List<String> objectName = new ArrayList<String>();
            for (ParseObject object : allObjects) {
                objectName.add(object.getString(language));
            }
            // The adapter used with the ListView to display all Objects
            preSearchAdapter = new PreviewSearchAdapter(getApplicationContext(), R.layout.presearch_item, objectName);
            preSearch.setAdapter(preSearchAdapter);
        }

    }

    // The callback for objects searching and affecting to adapter
    FindCallback<ParseObject> getAllObjects() {
        return new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    // A load started by an earlier screen may have filled the list already.
                    if (skip == 0) {
                        // Clearing only on the first page keeps the pages already added during
                        // this load.
                        allObjects.clear();
                    }
                    //Add the parse object list at each iteration
                    allObjects.addAll(objects);
                    int limit = 1000;
                    if (objects.size() == limit) {
                        skip = skip + limit;
                        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Pictures");
                        query.selectKeys(Arrays.asList(language));
                        query.fromLocalDatastore();
                        query.setSkip(skip);
                        query.setLimit(limit);
                        query.findInBackground(getAllObjects());
                    } else {
                        // Number of objects retrieved
                        Log.d(TAG, "Ok " + allObjects.size() + " pictures retrieved !");
                        List<String> objectName = new ArrayList<String>();

                        // Reading the list of all objects and adding the translated string to another list
                        for (ParseObject post : allObjects) {
                            // Names are listed in the order the pages arrived, matching
                            // allObjects.
                            objectName.add(post.getString(language));
                        }
                        Log.d(TAG, "Ok, name to set in the adapter !");
                        // The adapter used with the ListView to display all Objects

                        preSearchAdapter = new PreviewSearchAdapter(getApplicationContext(),
                                R.layout.presearch_item, objectName);
                        preSearch.setAdapter(preSearchAdapter);
                        // Update the list adapter
                        Log.d(TAG, "Ok, c'est bon !");
                    }
                }
            }
        };
    }
}
