/*
 * Lists the pictures of one category in a two-column staggered grid and opens the detail screen
 * for a chosen picture. The category name and id come from the launching intent's extras, or from
 * the saved state when the activity is re-created, and onSaveInstanceState stores them again. The
 * name titles the toolbar, and the id drives a local datastore query. When that query returns, its
 * results become both the adapter's data and picturesListParse, so click positions index the same
 * list. A click raises the picture's Usage count, records an analytics event and starts
 * ShowPicActivity with the picture's name and file URL.
 */
package co.dalvario.android.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListItemActivity extends AppCompatActivity{

    private String categoryName;
    private String categoryId;

    private Toolbar toolbar;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    RecyclerView recyclerView;


    // PARSE
    List<ParseObject> picturesListParse;

    /**
     * Holds the sourceLanguage resource string, which is used as the column name each picture's
     * display name is read from.
     */
    String language;

    // Mixpanel
    String projectToken = "YOUR_MIXPANEL_PROJECT_TOKEN";
    /**
     * Created in onCreate from projectToken; used only to record an event when a picture is
     * opened.
     */
    MixpanelAPI mixpanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom slide-in applies only up to API 21 (LOLLIPOP); onBackPressed uses the same
        // bound for its slide-out.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(R.transition.slide_in_right, R.transition.slide_out_left);
        }
        setContentView(R.layout.activity_list_item);

        mixpanel = MixpanelAPI.getInstance(this,projectToken);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        language = getResources().getString(R.string.sourceLanguage);

        // A null bundle means a fresh start, so the values come from the intent; with neither
        // extras nor saved state, both stay null and are passed on as null.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                categoryName= null;
                categoryId = null;
            } else {
                categoryName= extras.getString("categoryName");
                categoryId = extras.getString("categoryId");
            }
        } else {
            categoryName= savedInstanceState.getString("categoryName");
            categoryId = savedInstanceState.getString("categoryId");
        }


        initToolbar(categoryName);
        // The query runs in the background, so the adapter is attached later in its callback, not
        // by the lines below.
        getListItemData(categoryName, categoryId);


        recyclerView.setHasFixedSize(true);
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);




    }



    public void getListItemData(String categoryName, String categoryId){

        // Reset to an empty list on each call; it is replaced by the query result only on success
        // and stays empty on error.
        picturesListParse = new ArrayList<>();

        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Pictures");
        query.setLimit(1000);
        // Matches on the CategoryId pointer by building an unfetched Categories reference from the
        // id; results are ordered by Usage, highest first.
        query.whereEqualTo("CategoryId", ParseObject.createWithoutData("Categories",categoryId));
        query.orderByDescending("Usage");
        query.fromLocalDatastore();
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                // On error no adapter is set, so the grid stays empty.
                if (e != null) {
                    return;
                }
                Log.d("Dev", "There is " + objects.size() + " pictures in this category.");
                picturesListParse = objects;

                setUpAdapter(objects);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_button_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean success;

        // The home arrow behaves like back, so it gets the same slide-out; search opens
        // SearchActivity and slides left on every API level.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                success = true;
                break;
            case R.id.action_search:
                goToSearchActivity();
                success = true;
                overridePendingTransition(R.transition.slide_in_left, R.transition.slide_out_right);
                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("categoryName", categoryName);
        outState.putString("categoryId", categoryId);
    }

    /**
     * The custom toolbar_title view shows the category, so the action bar's own title is cleared
     * to keep it from appearing twice.
     */
    public void initToolbar(String catName) {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        setSupportActionBar(toolbar);

        mTitle.setText(catName);

        getSupportActionBar().setTitle(null);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(R.transition.slide_in_left, R.transition.slide_out_right);
        }
    }

    /**
     * Used below API 21 and starts the detail screen with a plain transition; only the name and
     * URL travel in the intent.
     */
    public void goToItemDetail(String picName, String picUrl, ParseObject picUsed){
        Intent intent = new Intent(this, ShowPicActivity.class);
        intent.putExtra("picName", picName);
        intent.putExtra("picUrl", picUrl);
        startActivity(intent);
    }

    public void goToSearchActivity (){
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
    }

    /**
     * Builds a new adapter on each call. The listener reads picturesListParse rather than
     * parseObjects, and the query callback has set both to the same list.
     */
    public void setUpAdapter(List<ParseObject> parseObjects){
        final SolventRecyclerViewAdapter rcAdapter = new SolventRecyclerViewAdapter(ListItemActivity.this, parseObjects, false);
        recyclerView.setAdapter(rcAdapter);
        rcAdapter.setOnItemClickListener(new SolventRecyclerViewAdapter.ClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                String picName = picturesListParse.get(position).getString(language);
                ParseFile picture=  picturesListParse.get(position).getParseFile("picture");
                final String picUrl = picture.getUrl();
                final ParseObject picUsed = picturesListParse.get(position);
                // increment changes the local object first; saveInBackground then persists it and
                // only logs the outcome, so navigation does not wait for it.
                picUsed.increment("Usage");
                picUsed.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            Log.d("Utilisation d'une image", "Saved successfuly");
                        } else {
                            Log.d("Utilisation d'une image", "Problem to save in background");
                        }
                    }
                });


                try {
                    // A JSONException while building the properties skips the tracking call but
                    // not the navigation below.
                    JSONObject props = new JSONObject();
                    props.put("Picture Name" , picName);
                    mixpanel.track("Go to PicutreDetailActivity - ListItemActivity",props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("TAG", Integer.toString(position));

                // From API 21, the tapped cell's pic_photo view is shared with the detail screen
                // under the transition name Picture.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation(ListItemActivity.this,
                                    v.findViewById(R.id.pic_photo),
                                    "Picture");
                    // Same extras that goToItemDetail sends.
                    Intent intent = new Intent(ListItemActivity.this, ShowPicActivity.class);
                    intent.putExtra("picName", picName);
                    intent.putExtra("picUrl", picUrl);
                    ActivityCompat.startActivity(ListItemActivity.this, intent, options.toBundle());
                }
                else
                {
                    goToItemDetail(picName,picUrl, picUsed);
                }

            }
        });

    }





}
