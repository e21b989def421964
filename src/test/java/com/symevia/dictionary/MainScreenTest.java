/*
 * Robolectric checks of MainActivity's main screen: search suggestions, submitted lookups and
 * their formatted page script, the recent-word strip, fling navigation through recent words, the
 * favourite and speech buttons, word taps inside a definition, the navigation drawer, and
 * back-button handling. The activity is singleTop, so lookups are fed in through
 * controller.newIntent instead of launching new activities. Robolectric only records the intents
 * the screen starts; those that target the main screen are taken with nextStarted and delivered
 * back the same way. The rendered result is read from the web view through shownPage.
 */
package com.symevia.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ontouch.dictionary.premium.R;
import com.symevia.dictionary.activities.AddOrDeleteActivity;
import com.symevia.dictionary.activities.FavoriteListActivity;
import com.symevia.dictionary.activities.RateUsActivity;
import com.symevia.dictionary.activities.RecentListActivity;
import com.symevia.dictionary.activities.WordOfTheDayActivity;
import com.symevia.dictionary.backup.GoogleDriveBackupActivity;
import com.symevia.dictionary.onboarding.PagerActivity;
import com.symevia.dictionary.settings.SettingsActivity;
import com.symevia.dictionary.storage.WordDatabase;
import com.symevia.dictionary.storage.RecentFavoriteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Method;

/** Jobs 3 to 6, 12 and 18: the main screen. */
public class MainScreenTest extends AppTestCase {
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private WebView web;

    @Before
    public void openMainScreen() {
        prepareDictionary();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        web = main.findViewById(R.id.web_view_main_activity);
        // The toolbar menu that holds the SearchView may be filled in after setup, so this waits
        // until searchView stops returning null.
        waitFor(() -> searchView() != null);
    }

    private SearchView searchView() {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Returns null while the toolbar menu is still empty; otherwise it returns the action view
        // of the search menu item.
        return toolbar.getMenu().size() == 0 ? null : (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
    }

    /** The search framework delivers a submitted query as ACTION_SEARCH to this singleTop screen. */
    private String search(String word) {
        // Sends ACTION_SEARCH with the query into the open activity and returns the script that
        // the web view was given.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, word));
        return shownPage(web);
    }

    private void deliverStarted() {
        // Takes the next recorded activity start, checks that it targets the main screen, and
        // delivers it as a new intent, standing in for the singleTop relaunch.
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        controller.newIntent(next);
    }

    private RecyclerView recentStrip() {
        RecyclerView strip = main.findViewById(R.id.recycler_meaning_pop_up_activity);
        // Waits until row 1 is laid out, so at least two rows can be read.
        waitFor(() -> strip.findViewHolderForAdapterPosition(1) != null);
        return strip;
    }

    @Test
    public void typingSuggestsWordsAndAChosenSuggestionShowsItsMeaning() {
        searchView().setQuery("cat", false);
        Cursor suggestions = searchView().getSuggestionsAdapter().getCursor();
        assertEquals(2, suggestions.getCount());

        // Position 1 of the suggestions cursor is "catalyst"; the click starts a search intent for
        // it, which is then delivered back to the screen.
        assertTrue(main.onSuggestionClick(1));
        Intent chosen = nextStarted();
        assertEquals("catalyst", chosen.getStringExtra(SearchManager.QUERY));
        controller.newIntent(chosen);
        assertTrue(shownPage(web).contains(heading("catalyst")));
    }

    @Test
    public void submittedWordShowsItsFormattedMeaningAndAnUnknownOneTheToast() {
        String page = search("happy");
        // The page script replaces the "container" element, and its content starts with the word's
        // heading.
        assertTrue(page.startsWith("javascript:replace(\"container\", \"" + heading("happy")));
        assertTrue(page.contains("\\u003cb\\u003esynonyms\\u003c/b\\u003e : glad, joyful, cheerful"));
        assertEquals("happy", searchView().getQuery().toString());

        // Sent directly rather than through search, because an unknown word gives a toast instead
        // of a page.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "qwertyz"));
        waitFor(() -> "Searched word doesn't exists".equals(lastToast()));
        // A failed lookup leaves the query of the last word found in the search view.
        assertEquals("happy", searchView().getQuery().toString());

        // A line break and a percent sign in your own definition reach the page's script escaped.
        new WordDatabase(main).addWord("zest", "noun", "keen enjoyment\nof 100% effort", "", 'z');
        assertTrue(search("zest").contains("keen enjoyment\\nof 100\\u0025 effort"));
    }

    @Test
    public void recentStripHoldsTheLastFiveAndATapLooksOneUp() {
        // Six lookups are made; the strip keeps only the five newest, newest first, so "apple"
        // drops out, "tree" is row 0 and "river" is row 1.
        for (String word : new String[]{"apple", "book", "cat", "dog", "river", "tree"}) {
            search(word);
        }
        RecyclerView strip = recentStrip();
        assertEquals(5, strip.getAdapter().getItemCount());
        TextView first = strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_word_recent);
        assertEquals("tree", first.getText().toString());
        // The row for the word on screen, row 0, is bold.
        assertEquals(Typeface.BOLD, first.getTypeface().getStyle());
        // The bold row, recycled for another word, shows it plain.
        strip.getAdapter().bindViewHolder(strip.findViewHolderForAdapterPosition(0), 1);
        assertEquals("river", first.getText().toString());
        assertEquals(Typeface.NORMAL, first.getTypeface().getStyle());
        // The recycled row also uses 14sp text, that is 14 times the scaled density in pixels.
        assertEquals(14 * main.getResources().getDisplayMetrics().scaledDensity, first.getTextSize(), 0.01);

        // Tapping row 1 starts a search for "river"; once delivered, the word moves back to the
        // top of recent history.
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent tapped = nextStarted();
        assertEquals("river", tapped.getStringExtra(SearchManager.QUERY));
        controller.newIntent(tapped);
        assertTrue(shownPage(web).contains(heading("river")));
        assertEquals("river", new RecentFavoriteDatabase(main).getRecentTop().getString(1));
    }

    @Test
    public void flingsStepToTheNextAndPreviousRecentWord() {
        search("apple");
        search("book");
        search("cat");
        // After apple, book and cat, this fling from 600 to 100 steps back to "book", marked with
        // swipe set to true; the next fling reaches "apple".
        fling(web, 600, 100);
        Intent next = nextStarted();
        assertEquals("book", next.getStringExtra(SearchManager.QUERY));
        assertTrue(next.getBooleanExtra("swipe", false));
        controller.newIntent(next);
        shownPage(web);
        fling(web, 600, 100);
        controller.newIntent(nextStarted());
        assertTrue(shownPage(web).contains(heading("apple")));
        fling(web, 600, 100);
        // At the oldest word, "apple", a further fling in that direction starts nothing.
        assertNull(nextStarted());

        // The opposite fling steps forward again to "book".
        fling(web, 100, 600);
        assertEquals("book", nextStarted().getStringExtra(SearchManager.QUERY));
        // Stepping through words by fling adds no recent rows: three lookups leave three rows.
        assertEquals(3, new RecentFavoriteDatabase(main).getAllRecent().getCount());
    }

    @Test
    public void favouriteAndSpeakTheShownWord() {
        // The favourite and speech buttons stay invisible until a word is shown.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.fab_favorite).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.fab_speech).getVisibility());
        search("catalyst");
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab_favorite).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab_speech).getVisibility());
        RecentFavoriteDatabase store = new RecentFavoriteDatabase(main);
        main.findViewById(R.id.fab_favorite).performClick();
        assertEquals("Word added to Favorite", lastToast());
        assertTrue(store.isFavorite("catalyst"));
        // Adding a favourite switches the button to the filled icon; removing it restores the
        // outline icon.
        assertEquals(R.drawable.ic_favorite_white_36dp, shadowOf(((android.widget.ImageView) main.findViewById(R.id.fab_favorite)).getDrawable()).getCreatedFromResId());
        main.findViewById(R.id.fab_favorite).performClick();
        assertEquals("Word removed from Favorite", lastToast());
        assertFalse(store.isFavorite("catalyst"));
        assertEquals(R.drawable.ic_favorite_outline_white_36dp, shadowOf(((android.widget.ImageView) main.findViewById(R.id.fab_favorite)).getDrawable()).getCreatedFromResId());

        main.findViewById(R.id.fab_speech).performClick();
        assertEquals("catalyst", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void aTappedWordInTheDefinitionIsLookedUp() throws Exception {
        search("happy");
        // The definition's page calls back through the object registered as "JSInterface"; the
        // method is reached by reflection and made accessible, as a word tap would reach it.
        Object bridge = shadowOf(web).getJavascriptInterface("JSInterface");
        Method tapped = bridge.getClass().getDeclaredMethod("showMeaningWhenSpanClicked", String.class);
        tapped.setAccessible(true);
        tapped.invoke(bridge, "sad");
        // The tap starts a search for "sad", which is delivered back to the screen.
        deliverStarted();
        assertTrue(shownPage(web).contains(heading("sad")));
    }

    @Test
    public void drawerOpensEachScreenAndSharesTheApp() {
        NavigationView navigation = main.findViewById(R.id.nav_view);
        // items and screens are parallel arrays: selecting items[i] must start screens[i], so a
        // new drawer entry needs a matching entry in both at the same index.
        int[] items = {R.id.nav_add_or_delete, R.id.nav_word_of_the_day, R.id.nav_favorite, R.id.nav_recent,
                R.id.nav_rate_us, R.id.nav_backup, R.id.nav_settings, R.id.nav_help};
        Class<?>[] screens = {AddOrDeleteActivity.class, WordOfTheDayActivity.class, FavoriteListActivity.class,
                RecentListActivity.class, RateUsActivity.class, GoogleDriveBackupActivity.class, SettingsActivity.class,
                PagerActivity.class};
        for (int i = 0; i < items.length; i++) {
            main.onNavigationItemSelected(navigation.getMenu().findItem(items[i]));
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }

        // Sharing wraps an ACTION_SEND intent carrying the share text in a chooser.
        main.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_share_app));
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.share_ontouch), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backClosesTheDrawerThenAsksOnceBeforeExit() {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opens the drawer without animation, so the first back press finds it already open.
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back closes it and leaves the activity running.
        main.onBackPressed();
        // The drawer slides shut as frames are drawn.
        waitFor(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        assertFalse(main.isFinishing());

        // The first back press with the drawer closed only shows the toast; the second one
        // finishes the activity.
        main.onBackPressed();
        assertEquals("Press back button again to exit", lastToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
