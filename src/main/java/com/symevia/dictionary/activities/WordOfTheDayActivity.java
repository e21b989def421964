/*
 * Shows the stored word of the day with its HTML definition in a themed WebView, and offers
 * floating buttons to toggle it as a favorite and to speak it. onCreate creates the preferences
 * and the two databases. It schedules a daily repeating alarm for a service only once, guarded by
 * a preference flag. It then reads the word and its definition before setting up the buttons,
 * text-to-speech and the WebView. The page receives the definition after it loads and calls back
 * through JsBridge when a word in it is clicked. isFavorite mirrors the favorite store so that
 * each tap reverses the previous one.
 */
package com.symevia.dictionary.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ontouch.dictionary.premium.R;
import com.symevia.dictionary.BaseActivity;
import com.symevia.dictionary.utils.AppPreferences;
import com.symevia.dictionary.utils.DeviceHelper;
import com.symevia.dictionary.service.GetWordOfTheDayIntentService;
import com.symevia.dictionary.storage.WordDatabase;
import com.symevia.dictionary.storage.RecentFavoriteDatabase;

import java.util.Calendar;

public class WordOfTheDayActivity extends BaseActivity {

    private Context context;
    private WebView webView;
    private AppPreferences prefs;
    private String word;
    private WordDatabase definitionRepository;
    private String definitionHtml;
    private String url;
    private FloatingActionButton favoriteButton, speechButton;
    private boolean isFavorite;
    private RecentFavoriteDatabase favoriteStore;
    private TextToSpeech textToSpeech;

    public class JsBridge {
        private AppCompatActivity host;

        private JsBridge(AppCompatActivity aHost) {
            host = aHost;
        }

        @JavascriptInterface
        public void showMeaningWhenSpanClicked(String selectedWord) {
            Intent intent = new Intent(context, MeaningPopUpActivity.class);
            intent.setAction(Intent.ACTION_SEARCH);
            intent.putExtra("word", selectedWord);
            startActivity(intent);
        }
    }

    /**
     * The id becomes the PendingIntent request code. With FLAG_UPDATE_CURRENT, the same id and
     * intent yield the same PendingIntent, and setRepeating with it replaces any earlier alarm
     * instead of adding a second one.
     */
    private void scheduleDailyAlarm(int id) {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, GetWordOfTheDayIntentService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Set the alarm to start at 00:01.
        Calendar calendar = Calendar.getInstance();
        // Only hour and minute are reset, so seconds and milliseconds keep the current time's
        // values; after 00:01 the computed time is already past today.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 1);

        // RTC uses wall-clock time without waking the device; a trigger time in the past fires at
        // once, and it then repeats every INTERVAL_DAY.
        alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Must run after favoriteStore and word are set, since updateFavoriteIcon reads both to show
     * the right icon before any tap.
     */
    private void setupFabs() {
        favoriteButton = findViewById(R.id.fab_favorite);
        speechButton = findViewById(R.id.fab_speech);
        updateFavoriteIcon();
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon, the store and isFavorite flip together, so the next tap takes the
                // other branch.
                if (isFavorite) {
                    Toast.makeText(context, "Word removed from Favorite", Toast.LENGTH_SHORT).show();
                    // The getDrawable overload that takes a theme exists only from API 21, so
                    // older devices use the one-argument form.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_outline_white_36dp,context.getTheme()));
                    }
                    else
                    {
                        favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_outline_white_36dp));
                    }

                    favoriteStore.removeFavorite(word);
                    isFavorite = false;
                } else {
                    Toast.makeText(context, "Word added to Favorite", Toast.LENGTH_SHORT).show();
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_white_36dp,context.getTheme()));
                    }
                    else
                    {
                        favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_white_36dp));
                    }

                    favoriteStore.addFavorite(word);
                    isFavorite = true;
                }
            }
        });
        speechButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakWord();
            }

            private void speakWord() {
                // The four-argument speak with an utterance id exists from API 21; because the
                // test is <=, API 21 itself still uses the older form. QUEUE_FLUSH drops anything
                // still being spoken.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    textToSpeech.speak(word, TextToSpeech.QUEUE_FLUSH, null);
                } else {
                    textToSpeech.speak(word, TextToSpeech.QUEUE_FLUSH, null, "com.lexicon.SPEAK_UNIQUE_ID");
                }
            }
        });
    }

    /**
     * Reads the favorite state from the store rather than trusting isFavorite, then sets
     * isFavorite to match the icon shown.
     */
    private void updateFavoriteIcon() {
        if (favoriteStore.isFavorite(word)) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_white_36dp,context.getTheme()));
            }
            else
            {
                favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_white_36dp));
            }
            isFavorite = true;
        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_outline_white_36dp,context.getTheme()));
            }
            else
            {
                favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_outline_white_36dp));
            }
            isFavorite = false;
        }
    }

    private void setupWebView() {
        boolean isDarkTheme = false;
        // Only theme value 2 selects the dark page and background; any other value gets the light
        // ones.
        if (prefs.getSelectedTheme() == 2) {
            isDarkTheme = true;
        }
        if (isDarkTheme) {
            url = "file:///android_asset/html/definition-dark.html";
            // getColor with a theme argument exists from API 23, hence the M check.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                webView.setBackgroundColor(getResources().getColor(R.color.colorBGDarkTheme,getTheme()));
            }
            else
            {
                webView.setBackgroundColor(getResources().getColor(R.color.colorBGDarkTheme));
            }
        } else {
            url = "file:///android_asset/html/definition-light.html";
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                webView.setBackgroundColor(getResources().getColor(R.color.colorBGLightTheme,getTheme()));
            }
            else
            {
                webView.setBackgroundColor(getResources().getColor(R.color.colorBGLightTheme));

            }
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // replace is defined by the loaded asset page, so the definition can only be injected
        // after the page finishes. escapeJsString makes definitionHtml the text of the
        // double-quoted JavaScript string.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.loadUrl("javascript:replace(\"container\", \"" + MeaningPopUpActivity.escapeJsString(definitionHtml) + "\")");
            }
        });
        webView.loadUrl(url);
        JsBridge jsBridge = new JsBridge(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(jsBridge, "JSInterface");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_of_the_day);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // context must be assigned before the helpers below and before setupFabs, which all use
        // it.
        context = this;
        webView = findViewById(R.id.web_view_word_of_the_day_activity);
        prefs = new AppPreferences(context);
        definitionRepository = new WordDatabase(context);
        favoriteStore = new RecentFavoriteDatabase(context);

        // Calling AlarmManager only at the first instance. After that repeat it every 24 hours.
        if (!prefs.getHasStartedWordOfTheDayIntent()) {
            scheduleDailyAlarm(102);
            prefs.setHasStartedWordOfTheDayIntent(true);
        }

        // The definition must be looked up before setupWebView, because onPageFinished injects
        // definitionHtml once the page loads.
        word = prefs.getWordOfTheDay();
        definitionHtml = definitionRepository.lookupMeaning(word);
        setupFabs();
        textToSpeech = DeviceHelper.initTextToSpeech(context);
        setupWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the speech engine; DeviceHelper's static field still refers to this same
        // instance afterwards.
        textToSpeech.shutdown();
    }
}
