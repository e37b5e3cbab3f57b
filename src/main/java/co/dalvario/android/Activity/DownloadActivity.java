/*
 * Shows a progress bar while the pictures in the local Pictures store (up to 1000) are fetched
 * into the image loader's memory and disk caches, then asks the user to continue. onCreate starts
 * the CacheImages task. Its background step queries the local datastore, counts files that are
 * already cached straight away, queues loads for the rest, then sleeps in a loop until every
 * queued load has reported back. Progress values reach the bar through publishProgress, and when
 * the task ends premiumDialog's button stores false for the first-open key and opens MainActivity.
 */
package co.dalvario.android.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import co.dalvario.android.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadActivity extends AppCompatActivity {

    ProgressBar downloadBar;
    String TAG = "Download Activity";
    /**
     * Key written inside the preferences file named by FIRST_OPEN; both strings hold the same text
     * but one names the file and the other the entry.
     */
    String firstOpenKey = "firstOpen";
    String FIRST_OPEN = "firstOpen";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        downloadBar = (ProgressBar) findViewById(R.id.progressBar);
        // Caching starts only after the layout is set, because the task's callbacks write to
        // downloadBar, which must be found first.
        new CacheImages().execute();


    }

    public void goToMain ()
    {
        Intent goToMain = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(goToMain);
    }

    /**
     * setCancelable(false) stops back presses and outside taps from dismissing the dialog, so the
     * button is the only way forward.
     */
    public void premiumDialog()
    {
        String upgradePremiumMessage = getResources().getString(R.string.upgradePremiumMessage);
        String positivePremiumButton = getResources().getString(R.string.positivePremiumButton);

        AlertDialog.Builder upgrade = new AlertDialog.Builder(this);
        upgrade.setMessage(upgradePremiumMessage);
        upgrade.setCancelable(false);

        upgrade.setPositiveButton(positivePremiumButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences settings = getApplicationContext().getSharedPreferences(FIRST_OPEN, MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean(firstOpenKey, false);
                Log.d("ok","false");
                // commit writes synchronously, so the value is stored before goToMain starts the
                // next screen.
                editor.commit();
                goToMain();
            }
        });

        upgrade.show();

    }

    /**
     * doInBackground returns true whatever the query or the loads do, so onPostExecute always
     * shows the dialog.
     */
    public class CacheImages extends AsyncTask<Void, Integer, Boolean> {
        ProgressDialog mProgressDialog;
        private DisplayImageOptions options;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            downloadBar.setProgress(0);
            // Loads go into both the memory and disk caches, which is what lets later
            // DiskCacheUtils lookups find these files; RGB_565 uses two bytes per pixel.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_loading).showImageForEmptyUri(0)
                    .showImageOnFail(0).cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            Log.d("Test", "Dans la tache");

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            List<ParseObject> listData = new ArrayList<>();
            ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Pictures");
            // Reads at most 1000 rows, most recently updated first, and only from the on-device
            // datastore, not the network.
            query.setLimit(1000);
            query.orderByDescending("updatedAt");
            query.fromLocalDatastore();
            // If the query throws, listData stays the empty list, the loop runs zero times, urls
            // stays empty and the wait loop exits at once.
            try {
                listData = query.find();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The loader's listeners run on its own threads: a one-element array lets them change
            // the progress count, and the counter that this thread waits on is atomic.
            final int[] loaded = {0};
            // Counts only the images queued for download, to know when they are all done
            final AtomicInteger downloaded = new AtomicInteger();
            final List<String> urls = Collections.synchronizedList(new ArrayList<String>());

            for (int i = 0; i < listData.size(); i++) {


                ParseObject currentPicture = listData.get(i);
                ParseFile pictureImage = currentPicture.getParseFile("picture");


                Log.d(TAG, "Name: " + currentPicture.getString("fr") + " ! Url: " + pictureImage.getUrl());

                // A non-null file means the image is already on disk, so it counts as loaded with
                // no request made.
                File imageFile = DiskCacheUtils.findInCache(pictureImage.getUrl(), ImageLoader.getInstance().getDiskCache());

                if (imageFile == null) {
                    // A URL shared by several rows is queued only once; later rows with that URL
                    // are neither queued again nor added to loaded.
                    if (!urls.contains(pictureImage.getUrl())) {
                        urls.add(pictureImage.getUrl());
                        ImageLoader.getInstance().loadImage(pictureImage.getUrl(), options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                loaded[0]++;
                                downloaded.incrementAndGet();
                                Log.d(TAG, "Picture cached ! Count : " + Integer.toString(loaded[0]));
                                int progress;
                                if(loaded[0]>0) {
                                    // The divisor is the queued count only when more than 600 URLs
                                    // are queued, otherwise a fixed 600. The division is done on
                                    // integers before Math.round sees it, so with 150 loaded and
                                    // 200 queued the result is 150*100/600 = 25.
                                    if (urls.size() > 600) {
                                        progress = Math.round(loaded[0] * 100 / urls.size());
                                    } else {
                                        progress = Math.round(loaded[0] * 100 / 600);
                                    }
                                    publishProgress(progress);
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // Failures and cancellations still advance downloaded so the wait
                                // loop can end, but they leave loaded and the bar unchanged.
                                downloaded.incrementAndGet();
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                downloaded.incrementAndGet();
                            }
                        });
                    }

                } else {
                    // Cached images add to loaded but not to urls, so they are measured against
                    // the queued count or 600, like downloaded ones.
                    loaded[0]++;
                    Log.d(TAG, "Picture already cached !" + Integer.toString(loaded[0]));
                    int progress;

                    if (urls.size() > 600) {
                        progress = Math.round(loaded[0] * 100 / urls.size());
                    } else {
                        progress = Math.round(loaded[0] * 100 / 600);
                    }
                    publishProgress( progress);
                }
            }

            // Blocks this background thread, checking every 200 ms, until every queued URL has
            // completed, failed or been cancelled.
            while (downloaded.get() != urls.size()) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }


            Log.d(TAG, "Size : " + Integer.toString(urls.size()));


            return true;

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // The first update switches the bar out of indeterminate mode so that it shows the
            // value, out of a maximum of 100.
            downloadBar.setIndeterminate(false);
            downloadBar.setProgress(progress[0]);
            downloadBar.setMax(100);

        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Runs on the UI thread once the wait loop has seen every queued load report back.
            premiumDialog();

        }

    }
}
