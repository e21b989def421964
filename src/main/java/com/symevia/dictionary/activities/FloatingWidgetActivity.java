/*
 * Shows a floating dictionary search window: typing lists matching words from WordDatabase, and
 * submitting a query or tapping a suggestion looks up the definition on a background AsyncTask.
 * The definition is shown by injecting it into a bundled HTML page in a WebView. onCreate sets
 * things up in order: preferences and databases, window size, views, WebView, then listeners. The
 * fields currentWord and selectedWord carry the chosen word from those listeners to the lookup,
 * the favorite toggle, speech and the recent list. The toolbar changes the stored text zoom,
 * toggles favorites, speaks the word and closes the window, and spans clicked in the page call
 * back through JsBridge.
 */
package com.symevia.dictionary.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ontouch.dictionary.premium.R;
import com.symevia.dictionary.storage.WordDatabase;
import com.symevia.dictionary.storage.RecentFavoriteDatabase;
import com.symevia.dictionary.storage.WordEntry;
import com.symevia.dictionary.utils.AppPreferences;
import com.symevia.dictionary.utils.DefaultValues;
import com.symevia.dictionary.utils.DeviceHelper;
import com.symevia.dictionary.utils.ShortGreenToast;

import java.util.ArrayList;
import java.util.List;

public class FloatingWidgetActivity extends AppCompatActivity{

    public int state = 0;
    /**
     * Set by the suggestion click listener just before ItemClickTask starts, and read by that
     * task's background lookup.
     */
    String selectedWord = null;
    SearchView searchView = null;
    private TextToSpeech textToSpeech = null;
    private int panelWidth = 0;
    private AppPreferences preferences = null;
    private WordDatabase dictionary = null;
    private RecentFavoriteDatabase recentFavoriteDatabase = null;
    private Context context = null;
    private ListView suggestionList = null;
    private WebView webView = null;
    private int theme = 1;
    private RelativeLayout controllerPanel = null;
    private ImageButton speakButton = null;
    private ImageButton favoriteButton = null;
    private FloatingActionButton closeButton = null;
    /**
     * Word now being shown: set on query submit or suggestion click, then read by the favorite
     * toggle, the speech button and the recent-list update in showDefinition.
     */
    private String currentWord = null;
    /**
     * Asset page chosen in setupWebView from the theme; showDefinition loads it, so setupWebView
     * must run first.
     */
    private String pageUrl;
    private InputMethodManager inputMethodManager = null;
    /**
     * Mirrors whether currentWord is a favorite; bindViews sets it from the database and the
     * favorite button flips it on each click.
     */
    private boolean isFavorite;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the engine created in onCreate through DeviceHelper.initTextToSpeech.
        textToSpeech.shutdown();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Object that setupWebView registers in the WebView under the name JSInterface, so scripts in
     * the definition page can call its annotated method.
     */
    public class JsBridge {
        private AppCompatActivity activity;
        private JsBridge(AppCompatActivity activity){
            this.activity = activity;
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
     * Called on the UI thread from the lookup tasks' onPostExecute with HTML that was found, never
     * with null, since both tasks check for null first.
     */
    private void showDefinition(String definition) {
        webView.setVisibility(View.VISIBLE);
        controllerPanel.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);

        // Run again so the favorite icon and isFavorite match the word that was just looked up,
        // not the one bound earlier.
        bindViews();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            // The replace call runs only after the page has loaded, since replace and the
            // container element come from the page at pageUrl; calling it earlier would find
            // nothing to fill.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The definition is escaped with MeaningPopUpActivity.escapeJsString because it is
                // placed inside a double-quoted JavaScript string literal.
                view.loadUrl("javascript:replace(\"container\", \"" + MeaningPopUpActivity.escapeJsString(definition) + "\")");
            }
        });
        webView.loadUrl(pageUrl);

        // A word already in the recent list goes through replaceRecent rather than being added a
        // second time.
        if (!recentFavoriteDatabase.isRecent(currentWord)) recentFavoriteDatabase.addRecent(currentWord);
        else recentFavoriteDatabase.replaceRecent(currentWord);
    }

    private void hideKeyboard(){
        // Both the focused view and its window token are checked, because hiding the keyboard
        // needs a token and there may be no focused view.
        if (getWindow().getCurrentFocus() != null && getWindow().getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Sizes the activity window as a panel that closes when touched outside. For example, 1080 by
     * 1920 pixels gives a width of 1080 * 0.95 = 1026 and a height of 1920 * 0.90 = 1728, while a
     * 480-pixel-wide screen keeps all 480 pixels.
     */
    private void setupWindowSize() {
        setFinishOnTouchOutside(true);
        int orientation = getResources().getConfiguration().orientation;
        final int MAX_PANEL_WIDTH = 480;

        int panelHeight;
        final double scaleFactorWidth = 0.95;
        final float scaleFactorHeight = 0.90f;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Small screens use the full width
        if (metrics.widthPixels <= MAX_PANEL_WIDTH) {
            panelWidth = metrics.widthPixels;
        } else {
            panelWidth = (int) (metrics.widthPixels * scaleFactorWidth);
        }
        panelHeight = (int) (metrics.heightPixels * scaleFactorHeight);
        params.width = panelWidth;
        params.height = panelHeight;
        getWindow().setAttributes(params);
    }

    private void setupWebView() {
        // The zoom counter lives in the shared DefaultValues.textZoom. The size buttons change it
        // and save it, so it and the WebView zoom must start from this same stored value.
        DefaultValues.textZoom = preferences.getWebViewTextSizePhone();
        webView.getSettings().setTextZoom(DefaultValues.textZoom);

        // Caching is off so each load of the asset page starts fresh before the definition is
        // injected.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Theme value 2 selects the dark page and background; any other value uses the light ones.
        boolean dark_theme = preferences.getSelectedTheme() == 2;
        if (dark_theme) {
            pageUrl = "file:///android_asset/html/definition-dark.html";
            // From API 23 getColor takes the theme; older releases use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                webView.setBackgroundColor(getResources().getColor(R.color.colorBGDarkTheme, getTheme()));
            else
                webView.setBackgroundColor(getResources().getColor(R.color.colorBGDarkTheme));
        }
        else {
            pageUrl = "file:///android_asset/html/definition-light.html";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                webView.setBackgroundColor(getResources().getColor(R.color.colorBGLightTheme, getTheme()));
            else
                webView.setBackgroundColor(getResources().getColor(R.color.colorBGLightTheme));
        }

        JsBridge jsBridge = new JsBridge(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(jsBridge, "JSInterface");
    }

    /**
     * Finds the views and attaches the search-clear, text-size, favorite, speak and close
     * listeners. It reads controllerPanel, webView, recentFavoriteDatabase and context, so
     * onCreate must set these, webView included, before calling it.
     */
    private void bindViews() {
        suggestionList = findViewById(R.id.listViewSearchFloating);
        searchView = findViewById(R.id.searchView);
        searchView.setIconifiedByDefault(false);
        final TextView searchText = searchView.findViewById(R.id.search_src_text);
        ImageView clearSearch = searchView.findViewById(R.id.search_close_btn);
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the search hides the definition and its toolbar as well as emptying the
                // text.
                controllerPanel.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                searchText.setText("");
            }
        });

        controllerPanel = findViewById(R.id.rl_controller_panel);
        ImageButton increaseSize = findViewById(R.id.ib_increase_size);
        ImageButton decreaseSize = findViewById(R.id.ib_decrease_size);
        speakButton = findViewById(R.id.ib_text_to_speech);
        favoriteButton = findViewById(R.id.ib_favorite);
        closeButton = findViewById(R.id.fab_close_search_widget);

        decreaseSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps of 5 apply only while the counter is at least 80, so starting from 100 the
                // smallest zoom reached is 75 (80 minus 5), after which the check stops further
                // steps.
                if (DefaultValues.textZoom >= 80) {
                    // The WebView zoom moves from its own current value while
                    // DefaultValues.textZoom moves separately; they stay equal because both began
                    // from the stored value.
                    webView.getSettings().setTextZoom(webView.getSettings().getTextZoom() - 5);
                    DefaultValues.textZoom -= 5;
                    // Saved at once so the next window opens at this zoom.
                    preferences.setWebViewTextSizePhone(DefaultValues.textZoom);
                }
            }
        });

        increaseSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps up only while the counter is at most 130, so from 100 the largest zoom
                // reached is 135.
                if (DefaultValues.textZoom <= 130) {
                    webView.getSettings().setTextZoom(webView.getSettings().getTextZoom() + 5);
                    DefaultValues.textZoom += 5;
                    preferences.setWebViewTextSizePhone(DefaultValues.textZoom);
                }
            }
        });

        // The icon and isFavorite are set from the database for currentWord; before any lookup
        // currentWord is still null.
        if (recentFavoriteDatabase.isFavorite(currentWord)) {
            // From API 21 getDrawable takes the theme; older releases use the one-argument form.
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

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon, the database entry and isFavorite all change together on each click,
                // so the next click undoes this one.
                if (isFavorite) {
                    Toast.makeText(context, "Word removed from Favorite", Toast.LENGTH_SHORT).show();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_outline_24dp, context.getTheme()));
                    } else {
                        favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_outline_24dp));
                    }
                    recentFavoriteDatabase.removeFavorite(currentWord);
                    isFavorite = false;
                } else {
                    Toast.makeText(context, "Word added to Favorite", Toast.LENGTH_SHORT).show();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_popup_24dp, context.getTheme()));
                    } else {
                        favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_popup_24dp));
                    }
                    recentFavoriteDatabase.addFavorite(currentWord);
                    isFavorite = true;
                }
            }
        });

        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speak();
            }

            private void speak() {
                // Up to API 21 the older speak signature is used; later releases pass an utterance
                // ID as well. QUEUE_FLUSH drops any speech still queued.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
                    textToSpeech.speak(currentWord, TextToSpeech.QUEUE_FLUSH, null);
                else
                    textToSpeech.speak(currentWord, TextToSpeech.QUEUE_FLUSH, null, "com.dictionary.SPEAK_UNIQUE_ID");
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Steps run in a required order: preferences exist before setupWebView reads the theme and
        // zoom, setContentView comes before any findViewById, and webView is found before
        // bindViews and setupWebView use it.
        super.onCreate(savedInstanceState);

        context = this;
        preferences = new AppPreferences(context);
        theme = preferences.getSelectedTheme();

        setContentView(R.layout.activity_floating_widget);

        dictionary = new WordDatabase(context);
        recentFavoriteDatabase = new RecentFavoriteDatabase(context);
        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        setupWindowSize();

        webView = findViewById(R.id.web_view_floating_widget_activity);

        bindViews();
        setupWebView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                try {
                    hideKeyboard();
                    // currentWord takes the typed query before the lookup, so favorites, speech
                    // and the recent list use the text as typed, even if only the plural form was
                    // found.
                    currentWord = query;

                    class SearchTask extends AsyncTask<Void, Void, String> {
                        @Override
                        protected String doInBackground(Void... params) {
                            String definition = dictionary.lookupMeaning(query);
                            // Fall back to the plural form
                            if (definition == null) {
                                String pluralWord = query + "s";
                                definition = dictionary.lookupMeaning(pluralWord);
                            }
                            return definition;
                        }

                        @Override
                        protected void onPostExecute(String definition) {
                            // Null means neither form was found, so the user gets a toast and no
                            // definition is shown.
                            if (definition == null) {
                                new ShortGreenToast(context,"Searched word doesn't exist").show();
                            } else {
                                showDefinition(definition);
                            }
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            // Runs on the UI thread before the background lookup: it hides the
                            // suggestions and blanks the WebView so the previous definition does
                            // not stay visible while the new one loads.
                            suggestionList.setVisibility(View.GONE);
                            webView.loadData("", "text/html; charset=UTF-8", null);
                        }
                    }
                    new SearchTask().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Returning true marks the submit as handled by this listener.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // The length check also keeps charAt(0) below safe, since an empty query never
                // reaches it.
                if (query.length() > 0) {
                    List<String> wordsTemp = new ArrayList<>();
                    List<String> idsTemp = new ArrayList<>();
                    try {
                        controllerPanel.setVisibility(View.GONE);
                        closeButton.setVisibility(View.GONE);
                        webView.setVisibility(View.GONE);
                        // The query's first character is passed to searchWords along with the full
                        // query.
                        List<WordEntry> wordsList = dictionary.searchWords(query, query.charAt(0));
                        // IDs and words are filled in the same order, so index i in both arrays
                        // refers to the same entry, which SuggestionAdapter relies on.
                        for (int i = 0; i < wordsList.size(); i++) {
                            idsTemp.add(String.valueOf(wordsList.get(i).getId()));
                            wordsTemp.add(String.valueOf(wordsList.get(i).getWord()));
                        }
                        SuggestionAdapter adapter = new SuggestionAdapter(context, wordsTemp
                                .toArray(new String[wordsList.size()]), idsTemp
                                .toArray(new String[wordsList.size()]));
                        suggestionList.setAdapter(adapter);
                        suggestionList.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // An empty query hides the suggestions and close button and blanks and hides
                    // the definition.
                    suggestionList.setVisibility(View.GONE);
                    closeButton.setVisibility(View.GONE);
                    webView.loadData("", "text/html; charset=UTF-8", null);
                    webView.setVisibility(View.GONE);
                }
                return true;
            }
        });

        suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                hideKeyboard();

                class ItemClickTask extends AsyncTask<Void, Void, String> {
                    @Override
                    protected String doInBackground(Void... params) {
                        // Unlike a submitted query, a tapped suggestion has no plural fallback,
                        // because it already came from the database.
                        return dictionary.lookupMeaning(selectedWord);
                    }

                    @Override
                    protected void onPostExecute(String html) {
                        if (html != null)
                            showDefinition(html);
                        else
                            new ShortGreenToast(context,"Searched word doesn't exists").show();
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        suggestionList.setVisibility(View.GONE);
                        webView.loadData("", "text/html; charset=UTF-8", null);
                    }
                }

                TextView rowId = view.findViewById(R.id.rowID);
                Integer.parseInt(rowId.getText().toString());
                // The adapter's item is the word string at that position, so the suggestion is
                // looked up by its exact text.
                selectedWord = (String) suggestionList.getItemAtPosition(position);
                currentWord = selectedWord;
                new ItemClickTask().execute();
            }

        });

        // Created after bindViews, so a speak tap is only possible once the views are bound; the
        // engine is shut down in onDestroy.
        textToSpeech = DeviceHelper.initTextToSpeech(context);

        // Sets the speak listener again from onCreate, replacing the one bindViews attached; both
        // speak currentWord.
        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speak();
            }

            private void speak() {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
                    textToSpeech.speak(currentWord, TextToSpeech.QUEUE_FLUSH, null);
                else
                    textToSpeech.speak(currentWord, TextToSpeech.QUEUE_FLUSH, null, "com.dictionary.SPEAK_UNIQUE_ID");
            }
        });
    }

    /**
     * Shows each suggestion row with its word and database ID, using two parallel arrays indexed
     * by list position.
     */
    public class SuggestionAdapter extends ArrayAdapter<String> {

        Context context;
        String words[];
        String rowIds[];

        SuggestionAdapter(Context context, String[] words, String[] ids) {
            // The row layout and word TextView are given to the base ArrayAdapter, which uses the
            // words array as its items, so getItemAtPosition returns the word string.
            super(context, R.layout.suggestion_list_row_inside, R.id.tv_suggestion_list_word, words);
            this.context = context;
            this.words = words;
            this.rowIds = ids;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.suggestion_list_row_inside, parent, false);
            TextView rowId = row.findViewById(R.id.rowID);
            ImageView downArrow = row.findViewById(R.id.listSuggestionDownAarrow);
            TextView name = row.findViewById(R.id.tv_suggestion_list_word);

            // The row ID is written into a TextView of the row, where the suggestion click
            // listener reads it back.
            rowId.setText(rowIds[position]);
            name.setText(words[position]);
            return row;
        }
    }
}
