/*
 * Shows the app's categories in a list and sends taps on to other screens. onCreateView builds the
 * layout, shows an offline banner when Network reports no connection, and starts getListData. That
 * method runs a background query on the Parse local datastore for "Categories" rows ordered by
 * Rank; its callback stores them in categoriesObject and swaps in a new CategoryAdapter wrapped in
 * a QuickReturnAdapter. The item click handler reads categoriesObject, logs the choice to Mixpanel
 * and opens ListItemActivity with the category's name and id, while the search bar attached to the
 * list opens SearchActivity.
 */
package co.dalvario.android.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.dalvario.android.Activity.ListItemActivity;
import co.dalvario.android.Activity.SearchActivity;
import co.dalvario.android.Adapter.CategoryAdapter;
import co.dalvario.android.Class.Network;
import co.dalvario.android.R;

import com.felipecsl.quickreturn.library.QuickReturnAttacher;
import com.felipecsl.quickreturn.library.widget.QuickReturnAdapter;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * categoryFragment - a fragment (drop-in replacement of an activity)
 */
public class categoryFragment extends Fragment {
    Context context = null;

    /**
     * Token handed to MixpanelAPI.getInstance in onCreate; the instance it returns is used for
     * every track call in this fragment.
     */
    String projectToken = "YOUR_MIXPANEL_PROJECT_TOKEN";
    MixpanelAPI mixpanel;

    CategoryAdapter adapter;
    ListView listView;

    /**
     * Rows from the last finished category query; it stays null until the getListData callback
     * runs, and the click handler indexes into it.
     */
    List<ParseObject> categoriesObject = null;
    TextView error_text;

    private QuickReturnAttacher quickReturnAttacher;
    private RelativeLayout quickReturnTarget;

    private LinearLayout offlineLayout;
    private FloatingActionButton chat;

    /**
     * Name of the Parse field that holds a category's display name, read from the sourceLanguage
     * string resource and used both for the intent extra and the tracked property.
     */
    String language;

    /**
     * Method to create a category fragment view
     */
    public static categoryFragment newInstance() {
        return new categoryFragment();
    }

    /**
     * Declare the attributes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept here so the click handlers below can start activities from it.
        context = getActivity();
        mixpanel = MixpanelAPI.getInstance(getActivity(), projectToken);
    }

    /**
     * Create view for category fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_category, container, false);
        error_text = (TextView) rootView.findViewById(R.id.error_text);
        language = getResources().getString(R.string.sourceLanguage);

        // get content for offline and online
        offlineLayout = (LinearLayout) rootView.findViewById(R.id.offline_layout);
        // Connectivity is checked only here, when the view is built, so the banner shows the state
        // at that moment.
        if (Network.getInstance(getActivity()).isOnline()) {
            offlineLayout.setVisibility(View.GONE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
        }

        quickReturnTarget = (RelativeLayout) rootView.findViewById(R.id.search_widget_layout);
        quickReturnTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mixpanel.track("Go to Search Activity - CategoryActivity", null);
                goToSearchActivity(context);
            }
        });

        // Starts the background query; when it finishes, its callback replaces the empty adapter
        // set a few lines below with one holding the loaded categories.
        getListData(getActivity());
        listView = (ListView) rootView.findViewById(R.id.listView1);
        List<ParseObject> item = new ArrayList<ParseObject>();
        adapter = new CategoryAdapter(getActivity(), item);
        listView.setAdapter(new QuickReturnAdapter(adapter));

        // Registers the search bar as the quick return target of listView, with an offset of 0.
        quickReturnAttacher = QuickReturnAttacher.forView(listView);
        quickReturnAttacher.addTargetView(quickReturnTarget, 0);


        // What happens when you click on the categories
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is reduced by one before indexing, so position 1 selects entry
                // 0 of categoriesObject.
                ParseObject category = categoriesObject.get(position - 1);
                String categoryName = category.getString(language);
                String categoryId = category.getObjectId();

                // The JSONException catch only logs, so the category is still opened below whether
                // or not the tracking call was made.
                JSONObject props = null;
                try {
                    props = new JSONObject();
                    props.put("Category Name", category.get(language));
                    mixpanel.track("Click on a category - Category Activity", props);
                } catch (JSONException e) {
                    Log.e("MYAPP", "Unable to add properties to JSONObject", e);
                }

                //Start next activity
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On API 21 and newer the intent is started from the fragment, otherwise
                    // goToListItemActivity starts it from the stored context; both pass the same
                    // categoryName and categoryId extras.
                    Intent listItemDetail = new Intent(getActivity(), ListItemActivity.class);
                    listItemDetail.putExtra("categoryName", categoryName);
                    listItemDetail.putExtra("categoryId", categoryId);
                    startActivity(listItemDetail);
                } else {
                    goToListItemActivity(categoryName, categoryId, context);
                }
            }
        });

        return rootView;
    }

    /**
     * Method used to get the category data from the local datastore
     * @param context related context
     */
    public void getListData(final Context context) {

        // The query reads only the device's local datastore, not the server, so the list holds
        // only rows already stored on the device.
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Categories");
        query.orderByAscending("Rank");
        query.fromLocalDatastore().findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> categories, ParseException e) {
                categoriesObject = categories;

                adapter = new CategoryAdapter(getActivity(), categories);
                listView.setAdapter(new QuickReturnAdapter(adapter));
            }
        });
    }

    /**
     * help function to go to (opens) a certain list item
     */
    public void goToListItemActivity(String catName, String catId, Context context){
        // Uses the same extra keys as the API 21+ path in the click handler, so the opened
        // activity receives the same data either way.
        Intent listItemActivity = new Intent(context, ListItemActivity.class);
        listItemActivity.putExtra("categoryName", catName);
        listItemActivity.putExtra("categoryId", catId);
        context.startActivity(listItemActivity);
    }

    /**
     * help function to open the search activity
     */
    public void goToSearchActivity(Context context){
        Intent searchActivity = new Intent(context, SearchActivity.class);
        context.startActivity(searchActivity);
    }
}
