/*
 * Shows one picture, loaded from the URL passed in the intent, with its source-language name as
 * the toolbar title. It also shows the picture's translation into the language stored in shared
 * preferences. The translation comes from the local-datastore Pictures object whose
 * source-language column equals that name, and a text-to-speech engine reads it aloud in a locale
 * set in onInit from the same language code. Tapping the translation opens PickLanguageActivity;
 * onResume then rereads the choice, refreshes the text and flag, and recreates the speech engine
 * so the new locale applies. onStop writes the choice back.
 */
package co.dalvario.android.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.dalvario.android.Class.SquareImageView;
import co.dalvario.android.R;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;
import java.util.Locale;

public class ShowPicActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {

    private Toolbar toolbar;
    String picName;
    String picUrl;
    private TextToSpeech tts;
    private DisplayImageOptions options;
    SquareImageView picImage;
    RelativeLayout search_bar;
    private RelativeLayout translationLayout;
    private SquareImageView button_tts;
    ImageView countryFlag;
    TextView textViewTranslated;
    String projectToken = "YOUR_MIXPANEL_PROJECT_TOKEN";
    public static final String PREFS_NAME = "MyPrefsFile";
    /**
     * One language code is used three ways: as the Pictures column to read, as the drawable name
     * of the flag, and as the speech locale.
     */
    String targetTranslationLanguage = "";
    String language;

    /**
     * Null until the lookup finishes with a match; onResume refreshes the translation only after
     * that.
     */
    ParseObject pictureToDisplay = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(R.transition.slide_in_right, R.transition.slide_out_left);
        }
        setContentView(R.layout.activity_show_pic);

        //*************** Assigning all views *******************************************
        picImage = (SquareImageView) findViewById(R.id.picImage);
        search_bar = (RelativeLayout) findViewById(R.id.search_widget);
        button_tts = (SquareImageView) findViewById(R.id.tts_button);
        countryFlag = (ImageView) findViewById(R.id.countryFlag);
        translationLayout = (RelativeLayout) findViewById(R.id.translationLayout);
        textViewTranslated = (TextView) findViewById(R.id.textTranslated);

        //************ Initialize the language ******************************************
        language = getResources().getString(R.string.sourceLanguage);

        // The activity is its own init listener, so onInit sets the speech locale once the engine
        // is ready.
        tts = new TextToSpeech(this, this);

        //****************** Get the value (language) to show translation only if available**********************************
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        targetTranslationLanguage = settings.getString("targetLanguage", "ar");   //Set arabic by default
        // The flag is found by using the language code as a drawable name; getIdentifier returns 0
        // when no such drawable exists.
        countryFlag.setImageResource(getResources().getIdentifier(targetTranslationLanguage, "drawable", getPackageName()));

        //************ Init Mixpanel ******************************************
        final MixpanelAPI mixpanel =
                MixpanelAPI.getInstance(this, projectToken);

        search_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Put a Mixpanel points at each click on the searchBar
                mixpanel.track("Go to Search Activity - ShowPicActivity", null);
                goToSearchActivity();
            }
        });

        // A recreated activity takes picName and picUrl from the bundle filled in
        // onSaveInstanceState rather than from the launch intent. With no extras at all, both stay
        // null.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                picName = null;
                picUrl = null;
            } else {
                picName = extras.getString("picName");
                picUrl = extras.getString("picUrl");
            }
        } else {
            picName = savedInstanceState.getString("picName");
            picUrl = savedInstanceState.getString("picUrl");
        }
        initToolbar(picName);

        // Images are cached in memory only and decoded as RGB_565, two bytes per pixel instead of
        // four.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_loading)
                .showImageForEmptyUri(0)
                .showImageOnFail(0)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        if (picImage != null) {
            ImageLoader.getInstance().displayImage(picUrl, picImage, options);
        }

        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Pictures");
        // The lookup is by name in the source language, and the first Pictures object with that
        // name supplies the translation.
        query.whereEqualTo(language, picName);
        query.fromLocalDatastore();
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                // Without a match the translation stays empty.
                if (e != null || objects.isEmpty()) {
                    return;
                }
                pictureToDisplay = objects.get(0);

                // The code "id" is read from the column "ind"; every other code is read from the
                // column named after the code itself.
                if (targetTranslationLanguage.equals("id")) {   //Indonesia translation
                    textViewTranslated.setText(pictureToDisplay.getString("ind"));
                } else {
                    textViewTranslated.setText(pictureToDisplay.getString(targetTranslationLanguage));
                }
            }
        });

        button_tts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // We will do speak the text when button will be click
                speakOut();
            }
        });

        translationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Go to PickLanguageActivity to choose which language the user want as translation target
                Intent countryList = new Intent(ShowPicActivity.this, PickLanguageActivity.class);
                startActivity(countryList);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(R.transition.slide_in_left, R.transition.slide_out_right);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home goes through onBackPressed so it plays the same closing transition as the
                // back key.
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public void initToolbar(String title) {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        mTitle.setText(title);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    public void goToSearchActivity() {
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
        overridePendingTransition(R.transition.slide_in_right, R.transition.slide_out_left);
    }

    @Override
    public void onResume() {
        // Keeps the keyboard hidden whenever this screen comes to the front.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // When coming back from pickLanguage screen
        if (pictureToDisplay != null) {

            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            targetTranslationLanguage = settings.getString("targetLanguage", "ar");
            countryFlag.setImageResource(getResources().getIdentifier(targetTranslationLanguage, "drawable", getPackageName()));

            if (targetTranslationLanguage.equals("id")) {
                textViewTranslated.setText(pictureToDisplay.getString("ind"));
            } else {
                textViewTranslated.setText(pictureToDisplay.getString(targetTranslationLanguage));

            }

            // The speech locale is set only in onInit, so the old engine is stopped and shut down
            // and a new one is created to pick up a changed language.
            if (tts != null) {
                tts.stop();
                tts.shutdown();
            }
            tts = new TextToSpeech(this, this);

        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Close the tts engine.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("picName", picName);
        outState.putString("picUrl", picUrl);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The code is saved even when it is unchanged; commit writes synchronously before
        // returning.
        editor.putString("targetLanguage", targetTranslationLanguage);
        //commit to storage
        editor.commit();
    }

    //********************** When clicking on the tts button *************************
    private void speakOut() {

        String text = textViewTranslated.getText().toString();
        // Lollipop added the four-argument speak, which takes an utterance id; both forms flush
        // any queued speech first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
        } else {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    //************ When starting tts *********************************************************
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // forLanguageTag parses a language tag; older versions use the Locale constructor
                // with the code as the language.
                result = tts.setLanguage(Locale.forLanguageTag(targetTranslationLanguage));
            } else {
                result = tts.setLanguage(new Locale(targetTranslationLanguage));
            }
            // The speak button is hidden when the engine lacks data for the language or does not
            // support it, and shown otherwise.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                button_tts.setVisibility(View.INVISIBLE);
                Log.e("TTS", "This Language is not supported");
            } else {
                button_tts.setVisibility(View.VISIBLE);
            }
        } else {
            // A failed engine start also hides the speak button.
            button_tts.setVisibility(View.INVISIBLE);
            Log.e("TTS", "Initilization Failed!");
        }
    }
}
