/*
 * Shows a dictionary definition in a popup window anchored to the bottom of the screen. A word
 * arrives in one of four ways: a search intent, text selected in another app, a word tapped inside
 * the definition page, or a horizontal swipe. Each path ends in a search intent that handleIntent
 * processes. The meaning is either passed in or looked up in WordDatabase on a background task,
 * then injected into a bundled light or dark HTML page once that page finishes loading. Swipe
 * position is shared with the recent-word strip and with later popups through
 * DefaultValues.currentWord, recentIndex and swipeMode, and onCreate prepares the buttons, strip
 * and web view before the intent is handled.
 */
package com.symevia.dictionary.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ontouch.dictionary.premium.R;
import com.symevia.dictionary.BaseActivity;
import com.symevia.dictionary.adapters.RecentWordAdapter;
import com.symevia.dictionary.adapters.WordItem;
import com.symevia.dictionary.service.TextNormalizer;
import com.symevia.dictionary.storage.RecentFavoriteDatabase;
import com.symevia.dictionary.storage.WordDatabase;
import com.symevia.dictionary.utils.AnimationHelper;
import com.symevia.dictionary.utils.AppPreferences;
import com.symevia.dictionary.utils.DefaultValues;
import com.symevia.dictionary.utils.DeviceHelper;
import com.symevia.dictionary.utils.ShortGreenToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MeaningPopUpActivity extends BaseActivity {

    private Context context;
    private TextToSpeech tts = null;
    private WebView webView = null;
    private ImageButton favoriteButton;
    private String word = null;
    private String meaning = null;
    private boolean isFavorite;
    /**
     * Chosen by setupWebView from the theme and loaded by loadMeaning, so setupWebView has to run
     * before any meaning is shown.
     */
    private String pageUrl;
    private boolean isTwoPane;
    private CharSequence selectedText;
    private AppPreferences preferences;
    private WordDatabase meaningRepository;
    private RecentFavoriteDatabase recentFavoriteDatabase;
    private RecyclerView recyclerView;
    /**
     * The recent words in strip order, filled by getRecentWords and stepped through by the swipe
     * listener.
     */
    private String[] words;
    private RecentWordAdapter adapter;

    /**
     * Handles the two actions the popup accepts; any other action is ignored and leaves the popup
     * as it was.
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            word = intent.getStringExtra("word");
            // The swipe listener starts its search for the current position from this static, so
            // it has to follow every word shown.
            DefaultValues.currentWord = word;
            // Swipe mode is on only when the sender adds a swipe extra whose value is true; a
            // plain search leaves it false, so the recent list gets updated in loadMeaning.
            DefaultValues.swipeMode = intent.hasExtra("swipe") && intent.getBooleanExtra("swipe", true);
            // A caller that already has the definition skips the database lookup.
            if (intent.hasExtra("meaning")) {
                meaning = intent.getStringExtra("meaning");
                loadMeaning();
            } else {
                // The lookup runs on a background thread, while onPostExecute runs on the UI
                // thread, where loadMeaning can touch the views.
                class LookupTask extends AsyncTask<Void, Void, String> {
                    @Override
                    protected String doInBackground(Void... params) {
                        meaning = meaningRepository.lookupMeaning(word);
                        return meaning;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        meaning = result;
                        if (meaning != null) {
                            loadMeaning();
                        } else {
                            new ShortGreenToast(context, "Searched word doesn't exists").show();
                        }
                    }
                }

                new LookupTask().execute();
            }
        } else if (Intent.ACTION_PROCESS_TEXT.equals(intent.getAction())) {
            // EXTRA_PROCESS_TEXT exists only from API 23; below that selectedText is not read
            // here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                selectedText = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
            }
            if (selectedText != null) {
                String text = selectedText.toString();
                // Only one leading space is dropped. " run" becomes "run", but "  run" becomes "
                // run", which splits into an empty string and "run" and is refused below.
                if (text.startsWith(" ")) {
                    text = text.substring(1, text.length());
                }
                String[] strings = text.split("\\s+");
                // A selection of several words is refused and the popup closes. Trailing
                // whitespace alone does not count, because split drops trailing empty strings, so
                // "run " passes as one word.
                if (strings.length != 1) {
                    new ShortGreenToast(context, getString(R.string.define_feature_condition)).show();
                    finish();
                    return;
                }
                // The cleaned word is sent back to this activity as a search intent, so it takes
                // the same path as a typed search.
                word = TextNormalizer.normalize(text, true);
                Intent searchIntent = new Intent(context, MeaningPopUpActivity.class);
                searchIntent.setAction(Intent.ACTION_SEARCH);
                searchIntent.putExtra("word", word);
                startActivity(searchIntent);
            }
        }
    }

    /**
     * Makes the popup close on a tap outside and sizes it against the display height: 90% when the
     * network is available, 95% otherwise. For a 2000 px display that is 1800 or 1900 px.
     */
    private void configureWindow() {
        setFinishOnTouchOutside(true);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

        if (new AppPreferences(context).isNetworkAvailable()) {
            layoutParams.height = (int) (displayMetrics.heightPixels * 0.90f);
        } else {
            layoutParams.height = (int) (displayMetrics.heightPixels * 0.95f);
        }

        getWindow().setAttributes(layoutParams);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    /**
     * Binds the five popup buttons and sets the favorite icon for the current word. It runs in
     * onCreate and again in loadMeaning, so each loaded word gets a fresh favorite check and fresh
     * listeners.
     */
    private void setupButtons() {
        final ImageButton increaseButton = findViewById(R.id.ib_increase_size);
        final ImageButton decreaseButton = findViewById(R.id.ib_decrease_size);
        final ImageButton speakButton = findViewById(R.id.ib_text_to_speech);
        favoriteButton = findViewById(R.id.ib_favorite);
        final ImageButton closeButton = findViewById(R.id.ib_close);

        decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zoom moves in steps of 5, and the WebView setting and DefaultValues.textZoom
                // change together. Starting from 100, the last allowed step goes from 80 to 75,
                // and 75 then fails this test.
                if (DefaultValues.textZoom >= 80) {
                    webView.getSettings().setTextZoom(webView.getSettings().getTextZoom() - 5);
                    DefaultValues.textZoom -= 5;
                    // The new size is saved so the next popup opens at it.
                    preferences.setWebViewTextSizePhone(DefaultValues.textZoom);
                }
            }
        });

        increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ceiling works the same way: 130 passes and becomes 135, which then fails the
                // test.
                if (DefaultValues.textZoom <= 130) {
                    webView.getSettings().setTextZoom(webView.getSettings().getTextZoom() + 5);
                    DefaultValues.textZoom += 5;
                    preferences.setWebViewTextSizePhone(DefaultValues.textZoom);
                }
            }
        });

        // The icon and isFavorite start from the stored state; the click handler below then flips
        // the icon, the database row and the flag together.
        if (recentFavoriteDatabase.isFavorite(word)) {
            // The getDrawable overload that takes a theme exists from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_popup_24dp, context.getTheme()));
            } else {
                favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_popup_24dp));
            }
            isFavorite = true;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_outline_24dp, context.getTheme()));
            } else {
                favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_outline_24dp));
            }
            isFavorite = false;
        }

        // The toast, icon, database row and flag change in one step, so the next click undoes this
        // one.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFavorite) {
                    Toast.makeText(context, "Word removed from Favorite", Toast.LENGTH_SHORT).show();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_outline_24dp, context.getTheme()));
                    } else {
                        favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_outline_24dp));
                    }
                    recentFavoriteDatabase.removeFavorite(word);
                    isFavorite = false;
                } else {
                    Toast.makeText(context, "Word added to Favorite", Toast.LENGTH_SHORT).show();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_popup_24dp, context.getTheme()));
                    } else {
                        favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_popup_24dp));
                    }
                    recentFavoriteDatabase.addFavorite(word);
                    isFavorite = true;
                }
            }
        });

        speakButton.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            private void speak() {
                // Up to API 21 the three-argument speak is used; later versions pass an utterance
                // id. QUEUE_FLUSH drops anything still being spoken.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    tts.speak(word, TextToSpeech.QUEUE_FLUSH, null);
                } else {
                    tts.speak(word, TextToSpeech.QUEUE_FLUSH, null, "com.symevia.SPEAK_UNIQUE_ID");
                }
            }

            @Override
            public void onClick(View v) {
                speak();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Applies the saved zoom, the themed page and background, swipe handling and the script
     * bridge. It must run before any meaning loads because it sets pageUrl.
     */
    private void setupWebView() {
        DefaultValues.textZoom = preferences.getWebViewTextSizePhone();
        webView.getSettings().setTextZoom(DefaultValues.textZoom);
        // LOAD_NO_CACHE makes each load of the bundled page fresh.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Swipes over the definition move through the recent words.
        webView.setOnTouchListener(new SwipeTouchListener(context));

        // Theme value 2 selects the dark page and background; any other value gives the light
        // ones.
        final boolean isNightModeEnabled = preferences.getSelectedTheme() == 2;
        if (isNightModeEnabled) {
            pageUrl = "file:///android_asset/html/definition-dark.html";
            // The getColor overload that takes a theme exists from API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                webView.setBackgroundColor(getResources().getColor(R.color.colorBGDarkTheme, getTheme()));
            } else {
                webView.setBackgroundColor(getResources().getColor(R.color.colorBGDarkTheme));
            }
        } else {
            pageUrl = "file:///android_asset/html/definition-light.html";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                webView.setBackgroundColor(getResources().getColor(R.color.colorBGLightTheme, getTheme()));
            } else {
                webView.setBackgroundColor(getResources().getColor(R.color.colorBGLightTheme));
            }
        }

        // The page reaches this bridge under the name JSInterface; scripts must be enabled for
        // that and for the meaning injection in loadMeaning.
        final JsBridge jsBridge = new JsBridge(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(jsBridge, "JSInterface");
    }

    /**
     * Shows the current meaning and refreshes the recent list and strip. The bare page loads first
     * and is filled only in onPageFinished, since the page's container exists only after loading.
     */
    private void loadMeaning() {
        setupButtons();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The meaning sits inside a double-quoted script string in a javascript: URL,
                // which is why it goes through escapeJsString.
                view.loadUrl("javascript:replace(\"container\", \"" + escapeJsString(meaning) + "\")");
            }
        });

        webView.loadUrl(pageUrl);

        // Words reached by swiping are not recorded again, so swiping does not reorder the recent
        // list. A fresh search adds the word, or calls replaceRecent when it is already recent.
        if (!DefaultValues.swipeMode) {
            if (!recentFavoriteDatabase.isRecent(word)) {
                recentFavoriteDatabase.addRecent(word);
            } else {
                recentFavoriteDatabase.replaceRecent(word);
            }
        }

        // The strip is rebuilt after the recent update, so it includes this word.
        adapter = new RecentWordAdapter(context, getRecentWords(), DefaultValues.swipeMode, word);
        if (DefaultValues.swipeMode) {
            // In swipe mode the strip scrolls one item before recentIndex; for example, index 3
            // scrolls to position 2.
            recyclerView.scrollToPosition(DefaultValues.recentIndex - 1);
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * A meaning from WordDatabase, its double quotes already escaped (\"), as the text of a
     * double-quoted script string: the stored escapes are undone and every character escaped once.
     */
    public static String escapeJsString(String value) {
        // The stored escapes are undone first so they are not doubled. For example, a stored say
        // \"hi\" becomes say "hi", and the loop writes it back as say \"hi\". String.valueOf turns
        // null into the text null.
        String text = String.valueOf(value).replace("\\\"", "\"");
        StringBuilder builder = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Backslashes, quotes and line breaks would end or break the string literal, and
            // U+2028/U+2029 end a line in older script engines. The %, < and > characters are
            // written as Unicode escapes, which the script reads back as the same characters, so
            // none of them appears literally in the URL.
            switch (c) {
                case '\\': builder.append("\\\\"); break;
                case '"': builder.append("\\\""); break;
                case '\'': builder.append("\\'"); break;
                case '\n': builder.append("\\n"); break;
                case '\r': builder.append("\\r"); break;
                case '%': builder.append("\\u0025"); break;
                case '<': builder.append("\\u003c"); break;
                case '>': builder.append("\\u003e"); break;
                case '\u2028': builder.append("\\u2028"); break;
                case '\u2029': builder.append("\\u2029"); break;
                default: builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Sets up the horizontal strip of recent words before any word loads; loadMeaning later
     * replaces its adapter.
     */
    private void setupRecyclerView() {
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView = findViewById(R.id.recycler_meaning_pop_up_activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new RecentWordAdapter(context, getRecentWords(), DefaultValues.swipeMode, word);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reads the top recent rows into WordItems and fills words in the same order, which is the
     * list the swipe listener steps through. On an empty cursor, words keeps its earlier value
     * (null at first), and swipes then do nothing.
     */
    public List<WordItem> getRecentWords() {
        final List<WordItem> itemList = new ArrayList<>();
        final Cursor cursor = recentFavoriteDatabase.getRecentTop();

        if (cursor.getCount() != 0) {
            words = new String[cursor.getCount()];

            for (int i = 0; i < cursor.getCount(); i++) {
                final WordItem item = new WordItem();
                words[i] = cursor.getString(cursor.getColumnIndex("c1_word"));
                item.id = cursor.getString(cursor.getColumnIndex("_id"));
                item.word = cursor.getString(cursor.getColumnIndex("c1_word"));
                itemList.add(item);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return itemList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        isTwoPane = context.getResources().getBoolean(R.bool.isTwoPane);
        setContentView(R.layout.actitvity_meaning_pop_up);
        preferences = new AppPreferences(context);
        meaningRepository = new WordDatabase(context);
        recentFavoriteDatabase = new RecentFavoriteDatabase(context);

        // A restored word and meaning are in place before setupButtons checks the favorite state;
        // handleIntent below still reads the intent again.
        if (savedInstanceState != null) {
            word = savedInstanceState.getString("word");
            meaning = savedInstanceState.getString("meaning");
        }

        // setupButtons runs before webView is found, which works because the zoom listeners read
        // the field only on click. setupWebView needs webView and sets pageUrl. handleIntent comes
        // last because loading a meaning uses the web view, page, strip and speech engine.
        setupButtons();
        setupRecyclerView();
        webView = findViewById(R.id.web_view_meaning_pop_up_activity);

        configureWindow();
        setupWebView();
        // The speech engine made here is shut down in onDestroy.
        tts = DeviceHelper.initTextToSpeech(context);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new search delivered to this instance reuses the same views and loads the new word
        // into them.
        handleIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the speech engine created in onCreate.
        tts.shutdown();
    }

    public class JsBridge {
        private AppCompatActivity activity;

        private JsBridge(AppCompatActivity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void showMeaningWhenSpanClicked(String word) {
            Intent intent = new Intent(context, MeaningPopUpActivity.class);
            intent.setAction(Intent.ACTION_SEARCH);
            intent.putExtra("word", word);
            startActivity(intent);
        }
    }

    /**
     * Turns horizontal flings over the web view into moves to the next or previous entry of words,
     * each launched as a search intent flagged as a swipe.
     */
    private class SwipeTouchListener implements View.OnTouchListener {
        private final GestureDetector gestureDetector;
        String currentWord;
        int wordIndex;

        Intent navIntent;

        SwipeTouchListener(Context context) {
            gestureDetector = new GestureDetector(context, new SwipeGestureListener());
        }

        /**
         * With words [a, b, c] and current word b, the index 1 is not last, so it becomes 2 and c
         * opens with recentIndex 2. On c nothing happens. A current word missing from words gives
         * indexOf -1, which moves to index 0, the first word. A null current word counts as index
         * 0, so the second word opens.
         */
        void openNextWord() {
            // No recent words to swipe through yet
            if (words == null) {
                return;
            }

            currentWord = DefaultValues.currentWord;
            if (currentWord == null) {
                wordIndex = 0;
                DefaultValues.recentIndex = 0;
            } else {
                wordIndex = Arrays.asList(words).indexOf(currentWord);
                DefaultValues.recentIndex = wordIndex;
            }

            if (wordIndex < words.length) {
                if (wordIndex != words.length - 1) {
                    DefaultValues.recentIndex += 1;
                    wordIndex += 1;
                    DefaultValues.currentWord = words[wordIndex];

                    navIntent = new Intent(context, MeaningPopUpActivity.class);
                    navIntent.putExtra("word", words[wordIndex]);
                    navIntent.putExtra("swipe", true);
                    navIntent.setAction(Intent.ACTION_SEARCH);

                    context.startActivity(navIntent);
                    AnimationHelper.slideInFromRight(context, webView);
                }
            }
        }

        /**
         * This mirrors openNextWord: from b at index 1 it opens a at 0, and at index 0 nothing
         * happens. A word not found (-1) fails the test below, so nothing opens.
         */
        void openPreviousWord() {
            // No recent words to swipe through yet
            if (words == null) {
                return;
            }

            currentWord = DefaultValues.currentWord;
            if (currentWord == null) {
                wordIndex = 0;
                DefaultValues.recentIndex = 0;
            } else {
                wordIndex = Arrays.asList(words).indexOf(currentWord);
                DefaultValues.recentIndex = wordIndex;
            }

            if (wordIndex > -1) {
                if (wordIndex != 0) {
                    DefaultValues.recentIndex -= 1;
                    wordIndex -= 1;
                    DefaultValues.currentWord = words[wordIndex];

                    navIntent = new Intent(context, MeaningPopUpActivity.class);
                    navIntent.putExtra("word", words[wordIndex]);
                    navIntent.putExtra("swipe", true);
                    navIntent.setAction(Intent.ACTION_SEARCH);

                    context.startActivity(navIntent);
                    AnimationHelper.slideInFromLeft(context, webView);
                }
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Since onDown returns false, plain touches are not consumed and the WebView still
            // scrolls and handles taps.
            return gestureDetector.onTouchEvent(event);
        }

        private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                float distanceX = e2.getX() - e1.getX();
                float distanceY = e2.getY() - e1.getY();

                // A fling counts only when it is mostly horizontal, longer than 100 px and faster
                // than 100 px per second. A finger moving right (positive distance) goes back to
                // the previous word; moving left goes forward.
                if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > 100.0F && Math.abs(velocityX) > 100.0F) {
                    if (distanceX > 0) {
                        openPreviousWord();
                    } else {
                        openNextWord();
                    }
                    // Returning true consumes the fling so the WebView does not act on it.
                    return true;
                }

                return false;
            }
        }
    }

}
