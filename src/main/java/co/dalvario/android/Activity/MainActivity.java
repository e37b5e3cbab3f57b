package co.dalvario.android.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import co.dalvario.android.Fragment.categoryFragment;
import co.dalvario.android.Fragment.drawItFragment;
import co.dalvario.android.R;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.List;

/**
 * Main screen: the categories (page 0) and the drawing page (page 1). On the first open it first
 * copies the content from the server into the local datastore and hands on to DownloadActivity.
 */
public class MainActivity extends AppCompatActivity {

    String TAG = "MainActivity";
    String FIRST_OPEN = "firstOpen";
    String firstOpenKey = "firstOpen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // DownloadActivity writes false here once the content is on the device.
        SharedPreferences settings = getSharedPreferences(FIRST_OPEN, MODE_PRIVATE);
        if (settings.getBoolean(firstOpenKey, true)) {
            setContentView(R.layout.activity_download);
            pinFromServer("Categories");
            return;
        }

        setContentView(R.layout.activity_main);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? categoryFragment.newInstance() : drawItFragment.newInstance();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        // The page is passed as a string, "1" being the drawing page.
        if ("1".equals(getIntent().getStringExtra("EXTRA_PAGE"))) {
            pager.setCurrentItem(1);
        }
    }

    /**
     * Fetches every object of the class from the server and pins it into the local datastore:
     * Categories first, then Pictures, then DownloadActivity caches their images.
     */
    public void pinFromServer(final String className) {
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(className);
        query.setLimit(1000);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e != null) {
                    Log.e(TAG, "Unable to fetch " + className, e);
                    return;
                }
                ParseObject.pinAllInBackground(objects, new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (className.equals("Categories")) {
                            pinFromServer("Pictures");
                        } else {
                            startActivity(new Intent(MainActivity.this, DownloadActivity.class));
                            finish();
                        }
                    }
                });
            }
        });
    }
}
