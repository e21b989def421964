/*
 * Robolectric checks of MeaningPopUpActivity. A text selection is cut to one lowercase word and
 * relaunched as ACTION_SEARCH, while a selection of two words is refused. A meaning sent as an
 * extra is shown unchanged, and stored quotes are escaped only once. Text size moves between
 * limits, and the favourite, speech and close buttons are checked along with the recent strip,
 * flings and word taps in a definition. open builds the activity for a test, and show either opens
 * it or sends a new intent to the open one. Starts are read through startedPopup, which checks
 * that each started intent targets the popup as a search.
 */
package com.symevia.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ontouch.dictionary.premium.R;
import com.symevia.dictionary.activities.MeaningPopUpActivity;
import com.symevia.dictionary.storage.RecentFavoriteDatabase;
import com.symevia.dictionary.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Method;

/** Job 16: the meaning popup. */
public class MeaningPopUpTest extends AppTestCase {
    private ActivityController<MeaningPopUpActivity> controller;
    private MeaningPopUpActivity popup;
    private WebView web;

    @Before
    public void prepare() {
        prepareDictionary();
    }

    private void open(Intent intent) {
        // setClass points any given intent, whatever its action, at the popup before the activity
        // is built and set up.
        controller = Robolectric.buildActivity(MeaningPopUpActivity.class, intent.setClass(app, MeaningPopUpActivity.class)).setup();
        popup = controller.get();
        web = popup.findViewById(R.id.web_view_meaning_pop_up_activity);
    }

    private static Intent lookUp(String word) {
        return new Intent(Intent.ACTION_SEARCH).putExtra("word", word);
    }

    /** Opens the popup for the word, or re-launches the open one (singleTop), and returns the page script. */
    private String show(String word) {
        // JUnit makes a new instance for each test, so controller starts null; the first show
        // opens the popup and later calls re-deliver to it.
        if (controller == null) {
            open(lookUp(word));
        } else {
            controller.newIntent(lookUp(word));
        }
        return shownPage(web);
    }

    private Intent startedPopup() {
        Intent next = nextStarted();
        assertEquals(MeaningPopUpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEARCH, next.getAction());
        return next;
    }

    private void assertTextSize(int size) {
        assertEquals(size, new AppPreferences(app).getWebViewTextSizePhone());
        assertEquals(size, web.getSettings().getTextZoom());
    }

    private int favouriteIcon() {
        return shadowOf(((ImageButton) popup.findViewById(R.id.ib_favorite)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aSelectedWordIsDefined() {
        // " Apple," has its space, comma and capital removed, giving "apple", and the popup starts
        // itself again with a search for that word.
        open(new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, " Apple,"));
        Intent search = startedPopup();
        assertEquals("apple", search.getStringExtra("word"));
        controller.newIntent(search);
        assertTrue(shownPage(web).contains(heading("apple")));
    }

    @Test
    public void aSelectionOfTwoWordsIsRefused() {
        // The selection holds two words, so the popup shows the condition message, finishes, and
        // starts nothing.
        open(new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, "two words"));
        assertEquals(app.getString(R.string.define_feature_condition), lastToast());
        assertTrue(popup.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void aMeaningSentAlongIsShownAsIs() {
        open(lookUp("dog").putExtra("meaning", "a loyal friend"));
        // A meaning passed with the intent is used as given, so the whole script can be compared
        // exactly.
        assertEquals("javascript:replace(\"container\", \"a loyal friend\")", shownPage(web));
    }

    @Test
    public void quotesInAStoredMeaningAreEscapedOnceForThePage() {
        // The dictionary's meanings come with their double quotes already escaped (\").
        assertTrue(show("happy").contains("\\u003cspan class=\\\"mix_in\\\"\\u003e\\u003cb\\u003esynonyms"));
    }

    @Test
    public void textSizeStepsByFiveBetween75And135() {
        show("apple");
        // The size starts at 110 and moves by 5: one click gives 115, five more give 135, and
        // thirteen down stop at the 75 floor, which twelve already reach.
        assertTextSize(110);
        click(popup, R.id.ib_increase_size, 1);
        assertTextSize(115);
        click(popup, R.id.ib_increase_size, 5);
        assertTextSize(135);
        click(popup, R.id.ib_decrease_size, 13);
        assertTextSize(75);
    }

    @Test
    public void favouriteSpeakAndClose() {
        show("catalyst");
        RecentFavoriteDatabase store = new RecentFavoriteDatabase(app);
        // A word not yet a favourite shows the outline icon.
        assertEquals(R.drawable.ic_favorite_outline_24dp, favouriteIcon());
        click(popup, R.id.ib_favorite, 1);
        assertEquals("Word added to Favorite", lastToast());
        assertTrue(store.isFavorite("catalyst"));
        assertEquals(R.drawable.ic_favorite_popup_24dp, favouriteIcon());
        click(popup, R.id.ib_favorite, 1);
        assertEquals("Word removed from Favorite", lastToast());
        assertFalse(store.isFavorite("catalyst"));
        assertEquals(R.drawable.ic_favorite_outline_24dp, favouriteIcon());

        click(popup, R.id.ib_text_to_speech, 1);
        assertEquals("catalyst", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        click(popup, R.id.ib_close, 1);
        assertTrue(popup.isFinishing());
    }

    @Test
    public void recentStripShowsTheRecentWordsAndATapOpensOne() {
        show("apple");
        show("book");
        show("cat");
        RecyclerView strip = popup.findViewById(R.id.recycler_meaning_pop_up_activity);
        // Waits until row 2 exists, so all three recent words are laid out.
        waitFor(() -> strip.findViewHolderForAdapterPosition(2) != null);
        assertEquals(3, strip.getAdapter().getItemCount());
        TextView first = strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_word_recent);
        assertEquals("cat", first.getText().toString());

        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("book", startedPopup().getStringExtra("word"));
    }

    @Test
    public void flingsStepToTheNextAndPreviousRecentWord() {
        // An unknown word with no recent words yet: a fling has nothing to step to.
        open(lookUp("qwertyz"));
        fling(web, 600, 100);
        fling(web, 100, 600);
        assertNull(nextStarted());

        show("apple");
        show("book");
        show("cat");
        fling(web, 600, 100);
        Intent next = startedPopup();
        assertEquals("book", next.getStringExtra("word"));
        assertTrue(next.getBooleanExtra("swipe", false));
        controller.newIntent(next);
        shownPage(web);
        fling(web, 600, 100);
        controller.newIntent(startedPopup());
        assertTrue(shownPage(web).contains("\\u003eapple\\u003c"));
        fling(web, 600, 100);
        assertNull(nextStarted());

        fling(web, 100, 600);
        assertEquals("book", startedPopup().getStringExtra("word"));
        assertEquals(3, new RecentFavoriteDatabase(app).getAllRecent().getCount());
    }

    @Test
    public void aTappedWordInTheDefinitionOpensItsPopup() throws Exception {
        show("happy");
        Object bridge = shadowOf(web).getJavascriptInterface("JSInterface");
        Method tapped = bridge.getClass().getDeclaredMethod("showMeaningWhenSpanClicked", String.class);
        // The tapped word starts a new popup search for it.
        tapped.invoke(bridge, "sad");
        assertEquals("sad", startedPopup().getStringExtra("word"));
    }
}
