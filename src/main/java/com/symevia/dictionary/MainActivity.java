package com.symevia.dictionary;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.LinearSnapHelper;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ontouch.dictionary.premium.R;
import com.symevia.dictionary.activities.AddOrDeleteActivity;
import com.symevia.dictionary.activities.FavoriteListActivity;
import com.symevia.dictionary.activities.MeaningPopUpActivity;
import com.symevia.dictionary.activities.RateUsActivity;
import com.symevia.dictionary.activities.RecentListActivity;
import com.symevia.dictionary.activities.WordOfTheDayActivity;
import com.symevia.dictionary.adapters.RecentWordAdapter;
import com.symevia.dictionary.adapters.WordItem;
import com.symevia.dictionary.utils.AnimationHelper;
import com.symevia.dictionary.utils.AppPreferences;
import com.symevia.dictionary.utils.DefaultValues;
import com.symevia.dictionary.utils.DeviceHelper;
import com.symevia.dictionary.utils.ShortGreenToast;
import com.symevia.dictionary.backup.GoogleDriveBackupActivity;
import com.symevia.dictionary.onboarding.PagerActivity;
import com.symevia.dictionary.service.ClipboardService;
import com.symevia.dictionary.settings.SettingsActivity;
import com.symevia.dictionary.storage.WordDatabase;
import com.symevia.dictionary.storage.RecentFavoriteDatabase;
import com.symevia.dictionary.storage.WordEntry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Main search screen. Search, suggestion, word-link and swipe navigation all re-launch this same
 * activity with an ACTION_SEARCH intent. The meaning is shown in a themed WebView, with a strip of
 * recent words below it.
 */
public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {
    private final int[] toViews = new int[]{android.R.id.text1};
    boolean exitPending = false;
    boolean exitConfirmed = false;
    private WordDatabase wordDatabase;
    private RecentFavoriteDatabase recentFavoriteDatabase;
    private boolean isTwoPane;
    private SearchView searchView;
    private SimpleCursorAdapter suggestionAdapter;
    private String wordColumn = "word";
    private final String[] fromColumns = new String[]{wordColumn};
    private String idColumn = "id";
    private String searchedWord;
    private WebView webView;
    private ProgressBar progressBar;
    private String htmlUrl;
    private String meaning;
    private RecyclerView meaningRecycler;
    private RecentWordAdapter meaningAdapter;
    private TextToSpeech tts;
    private FloatingActionButton favoriteFab;
    private FloatingActionButton speechFab;
    private boolean isFavorite;
    private int lastTheme = -1;
    private int resumeTheme;
    private Context context;
    private AppPreferences preferences;
    private boolean firstRunFlag;
    private boolean isDarkTheme;
    private String[] wordList;
    private TextView recentIndicator;

    /**
     * Only ACTION_SEARCH intents are acted on. The query becomes DefaultValues.currentWord, which
     * the swipe listener uses as its position in the recent list.
     */
    private void handleSearchIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            searchedWord = intent.getStringExtra(SearchManager.QUERY);
            DefaultValues.currentWord = searchedWord;

            // A "swipe" extra marks navigation through recents. Without it, swipeMode is false,
            // so showMeaning records the word as recent.
            if (intent.hasExtra("swipe")) {
                DefaultValues.swipeMode = intent.getBooleanExtra("swipe", true);
            } else {
                DefaultValues.swipeMode = false;
            }

            // Without "app_data" the meaning is looked up by word text. With it, it is loaded by
            // the id carried from a clicked suggestion.
            if (!intent.hasExtra("app_data")) {
                new AsyncTask<Void, Void, String>() {

                    @Override
                    protected void onPreExecute() {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected String doInBackground(Void... params) {
                        // This runs off the main thread. The returned value is assigned to the
                        // field again in onPostExecute, on the main thread.
                        meaning = wordDatabase.lookupMeaning(searchedWord);
                        return meaning;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        meaning = s;
                        progressBar.setVisibility(View.GONE);

                        // A null meaning counts as not found: a toast is shown and the previous
                        // meaning stays on screen.
                        if (meaning != null) {
                            // Show the word in the search field without submitting it
                            searchView.setQuery(searchedWord, false);
                            showMeaning();
                        } else {
                            new ShortGreenToast(context, "Searched word doesn't exists").show();
                        }
                    }
                }.execute();
            } else {
                // Holds the database id put there by onSuggestionClick. The default of 0 is never
                // used, because the extra was just checked for.
                final int appData = intent.getIntExtra("app_data", 0);

                new AsyncTask<Void, Void, String>() {

                    @Override
                    protected void onPreExecute() {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected String doInBackground(Void... params) {
                        meaning = wordDatabase.loadMeaning(appData, searchedWord);
                        return meaning;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        meaning = s;
                        progressBar.setVisibility(View.GONE);

                        if (meaning != null) {
                            // Show the word in the search field without submitting it
                            searchView.setQuery(searchedWord, false);
                            showMeaning();
                        } else {
                            new ShortGreenToast(context, "Searched word doesn't exists").show();
                        }
                    }
                }.execute();
            }
        }
    }

    /**
     * Runs on create and again for every shown meaning. It re-reads the favourite state before
     * wiring listeners, so the first tap toggles from the stored state.
     */
    private void setupFabs() {
        favoriteFab = findViewById(R.id.fab_favorite);
        speechFab = findViewById(R.id.fab_speech);

        updateFavoriteIcon();

        favoriteFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFavorite mirrors the stored favourite flag. Icon, database and flag are
                // changed together on each tap.
                if (isFavorite) {
                    Toast.makeText(context, "Word removed from Favorite", Toast.LENGTH_SHORT).show();
                    // The getDrawable overload taking a Theme exists only from API 21. Older
                    // devices use the deprecated single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        favoriteFab.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_outline_white_36dp, context.getTheme()));
                    } else {
                        favoriteFab.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_outline_white_36dp));
                    }
                    recentFavoriteDatabase.removeFavorite(searchedWord);
                    isFavorite = false;
                } else {
                    Toast.makeText(context, "Word added to Favorite", Toast.LENGTH_SHORT).show();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        favoriteFab.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_white_36dp, context.getTheme()));
                    } else {
                        favoriteFab.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_white_36dp));
                    }
                    recentFavoriteDatabase.addFavorite(searchedWord);
                    isFavorite = true;
                }
            }
        });

        speechFab.setOnClickListener(new View.OnClickListener() {

            private void speakWord() {
                // The four-argument speak with an utterance id exists from API 21. Up to and
                // including API 21 the older overload is used.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    tts.speak(searchedWord, TextToSpeech.QUEUE_FLUSH, null);
                } else {
                    // Every utterance shares this id. QUEUE_FLUSH drops whatever is still being
                    // spoken before the new word starts.
                    tts.speak(searchedWord, TextToSpeech.QUEUE_FLUSH, null, "com.symevia.SPEAK_UNIQUE_ID");
                }
            }

            @Override
            public void onClick(View v) {
                speakWord();
            }
        });
    }

    /**
     * Does nothing while no word has been searched. The icon and isFavorite keep their previous
     * values in that case.
     */
    private void updateFavoriteIcon() {

        if (searchedWord != null) {
            if (recentFavoriteDatabase.isFavorite(searchedWord)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    favoriteFab.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_white_36dp, context.getTheme()));
                } else {
                    favoriteFab.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_white_36dp));
                }
                isFavorite = true;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    favoriteFab.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_outline_white_36dp, context.getTheme()));
                } else {
                    favoriteFab.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_outline_white_36dp));
                }
                isFavorite = false;
            }
        }
    }

    private void setupWebView() {
        // Render the web view in a hardware layer
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Horizontal flings over the definition step through the recent words.
        webView.setOnTouchListener(new SwipeTouchListener(context));

        // Define theme and set background color of web view accordingly
        isDarkTheme = preferences.getSelectedTheme() == 2;

        if (isDarkTheme) {
            htmlUrl = "file:///android_asset/html/definition-dark.html";
            // getColor with a Theme argument needs API 23. Older devices use the deprecated form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                webView.setBackgroundColor(getResources().getColor(R.color.colorBGDarkTheme, getTheme()));
            } else {
                webView.setBackgroundColor(getResources().getColor(R.color.colorBGDarkTheme));
            }
        } else {
            htmlUrl = "file:///android_asset/html/definition-light.html";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                webView.setBackgroundColor(getResources().getColor(R.color.colorBGLightTheme, getTheme()));
            } else {
                webView.setBackgroundColor(getResources().getColor(R.color.colorBGLightTheme));
            }
        }

        JsBridge bridge = new JsBridge(MainActivity.this);

        webView.getSettings().setJavaScriptEnabled(true);
        // Script in the loaded page reaches the bridge under the name "JSInterface".
        webView.addJavascriptInterface(bridge, "JSInterface");
    }

    private void setupRecycler() {
        // Horizontal recycler view showing the recently searched words
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        meaningRecycler = findViewById(R.id.recycler_meaning_pop_up_activity);
        meaningRecycler.setLayoutManager(linearLayoutManager);

        // Snaps at most one item further per fling
        LinearSnapHelper snapHelper = new LinearSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                int centeredItem = -1;

                View v = findSnapView(layoutManager);

                if (v != null) {
                    int currentPosition = layoutManager.getPosition(v);

                    if (layoutManager.canScrollHorizontally()) {
                        if (velocityX < 0) {
                            centeredItem = currentPosition - 1;
                        } else {
                            centeredItem = currentPosition + 1;
                        }
                    }

                    if (layoutManager.canScrollVertically()) {
                        if (velocityY < 0) {
                            centeredItem = currentPosition - 1;
                        } else {
                            centeredItem = currentPosition + 1;
                        }
                    }

                    centeredItem = Math.min(layoutManager.getItemCount() - 1, Math.max(centeredItem, 0));
                }

                return centeredItem;
            }
        };
        snapHelper.attachToRecyclerView(meaningRecycler);

        // The adapter receives the current word and the swipe flag along with the recent list.
        meaningAdapter = new RecentWordAdapter(context, getRecentWords(), DefaultValues.swipeMode, searchedWord);
        // The "no recents" hint is visible only while the recent list is empty.
        if (meaningAdapter.getItemCount() != 0) {
            recentIndicator.setVisibility(View.GONE);
        } else {
            recentIndicator.setVisibility(View.VISIBLE);
        }
        meaningRecycler.setAdapter(meaningAdapter);
    }

    /**
     * With no meaning, only the two buttons are hidden. Otherwise the themed page is reloaded and
     * the meaning is injected into it.
     */
    private void showMeaning() {
        if (meaning == null) {
            favoriteFab.setVisibility(View.INVISIBLE);
            speechFab.setVisibility(View.INVISIBLE);
        } else {
            setupFabs();
            favoriteFab.setVisibility(View.VISIBLE);
            speechFab.setVisibility(View.VISIBLE);
            webView.getSettings().setJavaScriptEnabled(true);
            progressBar.setVisibility(View.VISIBLE);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    progressBar.setVisibility(View.INVISIBLE);
                    // The meaning is injected only after the page finishes loading, because
                    // replace() is defined by that page. escapeJsString makes the meaning the
                    // text of the double-quoted script string.
                    view.loadUrl("javascript:replace(\"container\", \"" + MeaningPopUpActivity.escapeJsString(meaning) + "\")");
                }
            });
            webView.loadUrl(htmlUrl);

            // Words reached by swiping are not recorded, so stepping through recents does not add
            // entries to them.
            if (!DefaultValues.swipeMode) {
                // Manage recents
                if (!recentFavoriteDatabase.isRecent(searchedWord)) {
                    recentFavoriteDatabase.addRecent(searchedWord);
                } else {
                    recentFavoriteDatabase.replaceRecent(searchedWord);
                }

                Cursor recentTop = recentFavoriteDatabase.getRecentTop();
                int recentCount = recentTop.getCount();
                recentTop.close();
                if (recentCount != 0) {
                    recentIndicator.setVisibility(View.GONE);
                } else {
                    recentIndicator.setVisibility(View.VISIBLE);
                }
                // Set the recycler again to update the current adapter to show latest recent words(if any)
            }
            // The adapter is rebuilt on every shown meaning, so it always holds the current word
            // and swipe flag.
            meaningAdapter = new RecentWordAdapter(context, getRecentWords(), DefaultValues.swipeMode, searchedWord);
            if (DefaultValues.swipeMode) {
                meaningRecycler.smoothScrollToPosition(DefaultValues.highlightedPosition);
            }
            meaningRecycler.setAdapter(meaningAdapter);
        }
    }

    /**
     * Wires the toolbar, the drawer toggle and this activity as the navigation item listener.
     */
    private void setupDrawer() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    private void shareApp() {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sharing URL");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_ontouch));
        startActivity(Intent.createChooser(sharingIntent, "Sharing onTouch Dictionary"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView must run before any findViewById below.
        isTwoPane = getResources().getBoolean(R.bool.isTwoPane);
        setContentView(R.layout.activity_main);

        context = this;
        preferences = new AppPreferences(context);

        recentIndicator = findViewById(R.id.tv_recent_list_indicator);
        wordDatabase = new WordDatabase(context);
        recentFavoriteDatabase = new RecentFavoriteDatabase(context);

        // A restored word is needed before setupFabs, so the favourite icon matches it on
        // recreation.
        if (savedInstanceState != null) {
            searchedWord = savedInstanceState.getString("word");
            meaning = savedInstanceState.getString("meaning");
        }

        setupDrawer();
        setupFabs();
        // setupRecycler needs recentIndicator and recentFavoriteDatabase, which are assigned above.
        setupRecycler();

        // Starts with no cursor; onQueryTextChange supplies one per keystroke.
        suggestionAdapter = new SimpleCursorAdapter(context, android.R.layout.simple_list_item_1,
                null, fromColumns, toViews, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        webView = findViewById(R.id.web_view_main_activity);
        progressBar = findViewById(R.id.progress_bar_main_activity);
        // setupWebView reads preferences, so it must come after that field is set.
        setupWebView();

        // Text to speech to speak searched words
        tts = DeviceHelper.initTextToSpeech(context);

        firstRunFlag = preferences.isFirstRun();

        // The launching intent is replayed only when state was restored.
        if (searchedWord != null) {
            handleSearchIntent(getIntent());
        }

        // After 700 ms, the clipboard service is started or stopped to match the stored boot
        // setting.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (preferences.getBootingStatus()) {
                    startService(new Intent(context, ClipboardService.class));
                } else {
                    stopService(new Intent(context, ClipboardService.class));
                }
            }
        }, 700);
    }

    private class JsBridge {

        private AppCompatActivity hostActivity;

        private JsBridge(final AppCompatActivity activity) {
            hostActivity = activity;
        }

        @JavascriptInterface
        public void showMeaningWhenSpanClicked(String meaning) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setAction(Intent.ACTION_SEARCH);
            intent.putExtra(SearchManager.QUERY, meaning);
            startActivity(intent);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_view, menu);

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) searchMenuItem.getActionView();

        // On the light theme the cursor drawable is swapped through reflection on the private
        // TextView field. If that fails, the error is printed and the default cursor is kept.
        if (!isDarkTheme) {
            AutoCompleteTextView searchTextView = searchView.findViewById(R.id.search_src_text);
            try {
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                mCursorDrawableRes.set(searchTextView, R.drawable.cursor_light);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Assumes current activity is the searchable activity
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Keeps the search field expanded rather than collapsed to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setOnSuggestionListener(this);
        searchView.setSuggestionsAdapter(suggestionAdapter);

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleSearchIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tts.shutdown();
    }

    /**
     * Builds the adapter items and also refreshes wordList, which the swipe listener walks. When
     * there are no recents, wordList keeps its previous value. Each row is read before the cursor
     * is moved, so the cursor must already sit on its first row.
     */
    public List<WordItem> getRecentWords() {
        List<WordItem> wordItems = new ArrayList<>();
        Cursor recent = recentFavoriteDatabase.getRecentTop();

        if (recent.getCount() != 0) {
            wordList = new String[recent.getCount()];
            for (int i = 0; i < recent.getCount(); i++) {
                WordItem w = new WordItem();
                wordList[i] = recent.getString(recent.getColumnIndex("c1_word"));
                w.id = recent.getString(recent.getColumnIndex("_id"));
                w.word = recent.getString(recent.getColumnIndex("c1_word"));

                wordItems.add(w);
                recent.moveToNext();
            }
        }
        recent.close();
        return wordItems;
    }

    /**
     * The theme at pause is recorded so onResume can detect a change made on another screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Save the existing theme when activity is closed for any purpose
        lastTheme = preferences.getSelectedTheme();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_add_or_delete) {
            startActivity(new Intent(getApplicationContext(), AddOrDeleteActivity.class));
        } else if (id == R.id.nav_word_of_the_day) {
            startActivity(new Intent(getApplicationContext(), WordOfTheDayActivity.class));
        } else if (id == R.id.nav_favorite) {
            startActivity(new Intent(getApplicationContext(), FavoriteListActivity.class));
        } else if (id == R.id.nav_recent) {
            startActivity(new Intent(getApplicationContext(), RecentListActivity.class));
        } else if (id == R.id.nav_rate_us) {
            startActivity(new Intent(getApplicationContext(), RateUsActivity.class));
        } else if (id == R.id.nav_share_app) {
            shareApp();
        } else if (id == R.id.nav_backup) {
            startActivity(new Intent(getApplicationContext(), GoogleDriveBackupActivity.class));
        } else if (id == R.id.nav_settings) {
            startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
        } else if (id == R.id.nav_help) {
            startActivity(new Intent(getApplicationContext(), PagerActivity.class));
        } else {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        }

        // Every item is reported as handled.
        return true;
    }

    /**
     * Redisplays the saved meaning. This also runs showMeaning's recent-list bookkeeping for the
     * saved word.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        meaning = savedInstanceState.getString("meaning");
        searchedWord = savedInstanceState.getString("word");
        showMeaning();
    }

    /**
     * The first back press only shows a toast and sets exitPending. exitPending stays true once
     * set, so every later press goes straight to the default back handling. exitConfirmed is only
     * ever set to false.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (!exitPending && !exitConfirmed) {
            new ShortGreenToast(context, "Press back button again to exit").show();
            exitPending = true;
        } else if (exitPending && !exitConfirmed) {
            super.onBackPressed();
            exitConfirmed = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        exitConfirmed = false;

        Cursor recentTop = recentFavoriteDatabase.getRecentTop();
        int recentCount = recentTop.getCount();
        recentTop.close();
        if (recentCount != 0) {
            recentIndicator.setVisibility(View.GONE);
        }

        // Check any changes in theme and restart the activity
        resumeTheme = preferences.getSelectedTheme();
        // Restarts with the same intent and no animation when the theme changed since the last
        // pause. For example, paused with 1 and resumed with 2 triggers a restart. lastTheme is -1
        // until the first pause, so the first resume never restarts.
        if (lastTheme != resumeTheme && lastTheme != -1) {
            Intent i = getIntent();
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            startActivity(i);
        }

        updateFavoriteIcon();
        // Outside swipe mode, the recent strip is rebuilt to reflect changes made on other
        // screens.
        if (!DefaultValues.swipeMode) {
            meaningAdapter = new RecentWordAdapter(context, getRecentWords(), DefaultValues.swipeMode, searchedWord);
            meaningRecycler.setAdapter(meaningAdapter);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Close the keyboard
        searchView.clearFocus();

        // Returning false lets SearchView carry out its default submit, which delivers an
        // ACTION_SEARCH intent to this searchable activity.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Empty text leaves the previous suggestions in place.
        if (newText.length() != 0) {
            try {
                List<WordEntry> list = wordDatabase.searchWords(newText, newText.charAt(0));

                String[] words = new String[list.size()];
                int[] ids = new int[list.size()];

                for (int i = 0; i < list.size(); i++) {
                    words[i] = list.get(i).getWord();
                    ids[i] = list.get(i).getId();
                }

                // _id is the row index, 0 to n-1, as CursorAdapter requires. The database id
                // travels in the separate id column.
                MatrixCursor matrixCursor = new MatrixCursor(new String[]{BaseColumns._ID, idColumn, wordColumn});

                for (int i = 0; i < words.length; i++) {
                    matrixCursor.addRow(new Object[]{i, ids[i], words[i]});
                }

                // Hand the new cursor to the adapter
                suggestionAdapter.changeCursor(matrixCursor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        // False keeps SearchView's default handling of suggestion selection.
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        // Close the keyboard
        searchView.clearFocus();
        // The word and id are read at the chosen suggestion's row.
        MatrixCursor cursor = (MatrixCursor) suggestionAdapter.getCursor();
        cursor.moveToPosition(position);

        // Extract column from matrix cursor
        String query = cursor.getString(cursor.getColumnIndex(wordColumn));
        int id = cursor.getInt(cursor.getColumnIndex(idColumn));

        Intent searchIntent = new Intent(context, MainActivity.class);
        searchIntent.setAction(Intent.ACTION_SEARCH);
        searchIntent.putExtra(SearchManager.QUERY, query);
        // The id makes handleSearchIntent load the meaning by id instead of by word text.
        searchIntent.putExtra("app_data", id);
        startActivity(searchIntent);

        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("word", searchedWord);
        outState.putString("meaning", meaning);
        super.onSaveInstanceState(outState);
    }

    /**
     * Steps through wordList, the recents from the last getRecentWords call. Its position is taken
     * from DefaultValues.currentWord.
     */
    private class SwipeTouchListener implements View.OnTouchListener {
        private final GestureDetector gestureDetector;
        Intent i;
        String str;
        int index;

        SwipeTouchListener(Context ctx) {
            gestureDetector = new GestureDetector(ctx, new SwipeGestureListener());
        }

        void showNextWord() {
            // No recent words to swipe through yet
            if (wordList == null) {
                return;
            }

            str = DefaultValues.currentWord;

            if (str == null) {
                index = 0;
                DefaultValues.recentIndex = 0;
            } else {
                // A word not in the list gives -1, so "next" goes to the first word. A null
                // current word counts as index 0, so "next" goes to the second word.
                index = Arrays.asList(wordList).indexOf(str);
                DefaultValues.recentIndex = index;
            }


            // For the list [a, b, c]: current b moves to c, and current c (the last word) does
            // nothing.
            if (index < wordList.length && index != wordList.length - 1) {
                DefaultValues.recentIndex += 1;
                index += 1;
                DefaultValues.currentWord = wordList[index];

                i = new Intent(context, MainActivity.class);
                i.putExtra(SearchManager.QUERY, wordList[index]);
                // The "swipe" extra keeps the shown word out of recents.
                i.putExtra("swipe", true);
                i.setAction(Intent.ACTION_SEARCH);
                context.startActivity(i);
                AnimationHelper.slideInFromRight(context, webView);
            }
        }

        void showPreviousWord() {
            // No recent words to swipe through yet
            if (wordList == null) {
                return;
            }

            str = DefaultValues.currentWord;

            if (str == null) {
                index = 0;
                DefaultValues.recentIndex = 0;
            } else {
                index = Arrays.asList(wordList).indexOf(str);
                DefaultValues.recentIndex = index;
            }

            // Index 0, and a word not in the list (-1), both do nothing.
            if (index > -1 && index != 0) {
                DefaultValues.recentIndex -= 1;
                index -= 1;
                DefaultValues.currentWord = wordList[index];

                i = new Intent(context, MainActivity.class);
                i.putExtra(SearchManager.QUERY, wordList[index]);
                i.putExtra("swipe", true);
                i.setAction(Intent.ACTION_SEARCH);
                context.startActivity(i);
                AnimationHelper.slideInFromLeft(context, webView);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }

        private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onDown(MotionEvent motionEvent) {
                // Returning false leaves the down event to the WebView, so scrolling and taps on
                // the page keep working.
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float diffX = e2.getX() - e1.getX();
                float diffY = e2.getY() - e1.getY();

                boolean result = false;

                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // A swipe must be mostly horizontal, travel more than 100 px and move faster
                    // than 100 px/s. A rightward swipe goes to the previous word; a leftward one
                    // goes to the next.
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                        if (diffX > 0) {
                            showPreviousWord();
                        } else {
                            showNextWord();
                        }
                        result = true;
                    }
                }

                return result;
            }
        }
    }
}
