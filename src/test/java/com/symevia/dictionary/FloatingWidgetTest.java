/*
 * Robolectric checks of the floating search widget. Typing without submitting fills a suggestion
 * list, and picking a row shows that word's meaning in the WebView and hides the list. A submitted
 * word that is not an entry falls back to its plural, and recent history records the typed form.
 * An unknown word gives a toast. The clear button hides the meaning panel. The text size,
 * favourite, speech and close buttons update stored preferences, the favourites database, the
 * text-to-speech engine and the activity state. Setup prepares the dictionary and keeps the search
 * view and web view for every test.
 */
package com.symevia.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ontouch.dictionary.premium.R;
import com.symevia.dictionary.activities.FloatingWidgetActivity;
import com.symevia.dictionary.storage.WordDatabase;
import com.symevia.dictionary.storage.RecentFavoriteDatabase;
import com.symevia.dictionary.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Job 17: the floating search widget. */
public class FloatingWidgetTest extends AppTestCase {
    private FloatingWidgetActivity widget;
    private SearchView search;
    private WebView web;

    @Before
    public void openWidget() {
        prepareDictionary();
        widget = Robolectric.buildActivity(FloatingWidgetActivity.class).setup().get();
        search = widget.findViewById(R.id.searchView);
        web = widget.findViewById(R.id.web_view_floating_widget_activity);
    }

    @Test
    public void typingSuggestsWordsAndAPickedOneShowsItsMeaning() {
        // Passing false only changes the query, without submitting it: "ca" is expected to match
        // exactly "cat" and then "catalyst" in the prepared data.
        search.setQuery("ca", false);
        ListView list = widget.findViewById(R.id.listViewSearchFloating);
        ListAdapter suggestions = list.getAdapter();
        assertEquals(2, suggestions.getCount());
        assertEquals("cat", suggestions.getItem(0));
        assertEquals("catalyst", suggestions.getItem(1));
        assertEquals(View.VISIBLE, list.getVisibility());

        // Clicks row 1, which is "catalyst", so that word's heading must appear and the list must
        // hide.
        list.performItemClick(suggestions.getView(1, null, list), 1, suggestions.getItemId(1));
        assertTrue(shownPage(web).contains(heading("catalyst")));
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void aSubmittedWordFallsBackToItsPluralAndAnUnknownOneGivesTheToast() {
        search.setQuery("scissor", true);
        assertTrue(shownPage(web).contains(heading("scissors")));
        // Column 1 of the newest recent row holds the word as typed, "scissor", even though the
        // page shown is for "scissors".
        assertEquals("scissor", new RecentFavoriteDatabase(app).getRecentTop().getString(1));

        search.setQuery("qwertyz", true);
        // The toast may come after this call returns, so the check polls for it.
        waitFor(() -> "Searched word doesn't exist".equals(lastToast()));

        new WordDatabase(app).addWord("zest", "noun", "keen enjoyment\nof 100% effort", "", 'z');
        search.setQuery("zest", true);
        assertTrue(shownPage(web).contains("keen enjoyment\\nof 100\\u0025 effort"));
    }

    @Test
    public void clearHidesTheMeaningAndEmptiesTheQuery() {
        search.setQuery("apple", true);
        shownPage(web);
        View panel = widget.findViewById(R.id.rl_controller_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // The search view's own close button empties the query and hides both the control panel
        // and the page.
        search.findViewById(R.id.search_close_btn).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        assertEquals("", search.getQuery().toString());
    }

    @Test
    public void textSizeFavouriteSpeakAndClose() {
        search.setQuery("apple", true);
        shownPage(web);
        // Six clicks go past the top: at 5 per step the size stops at 135, and the web view's zoom
        // must match the stored value.
        click(widget, R.id.ib_increase_size, 6);
        assertEquals(135, new AppPreferences(app).getWebViewTextSizePhone());
        assertEquals(135, web.getSettings().getTextZoom());
        // Thirteen steps down from 135 would reach 70, so the size stops at the 75 floor; twelve
        // steps reach it.
        click(widget, R.id.ib_decrease_size, 13);
        assertEquals(75, new AppPreferences(app).getWebViewTextSizePhone());
        assertEquals(75, web.getSettings().getTextZoom());

        click(widget, R.id.ib_favorite, 1);
        assertEquals("Word added to Favorite", lastToast());
        assertTrue(new RecentFavoriteDatabase(app).isFavorite("apple"));
        ImageButton favourite = widget.findViewById(R.id.ib_favorite);
        // Once the word is a favourite, the button shows the filled popup drawable.
        assertEquals(R.drawable.ic_favorite_popup_24dp, shadowOf(favourite.getDrawable()).getCreatedFromResId());

        click(widget, R.id.ib_text_to_speech, 1);
        assertEquals("apple", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        // The speech button says the word shown, and the close button finishes the widget.
        click(widget, R.id.fab_close_search_widget, 1);
        assertTrue(widget.isFinishing());
    }
}
