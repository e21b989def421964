/*
 * Drives AddOrDeleteActivity through its form. Each step fills the fields, presses a button, and
 * checks both the toast and what WordDatabase.lookupMeaning then returns. One test takes a word
 * through rejection, adding, appending, replacing and deleting; the other deletes with an empty
 * word field.
 */
package com.symevia.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import com.ontouch.dictionary.premium.R;
import com.symevia.dictionary.activities.AddOrDeleteActivity;
import com.symevia.dictionary.storage.WordDatabase;
import com.symevia.dictionary.storage.RecentFavoriteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 7: your own words. */
public class AddOrDeleteTest extends AppTestCase {
    private AddOrDeleteActivity screen;
    private WordDatabase dictionary;

    @Before
    public void openScreen() {
        // The shipped dictionary is copied before the screen is built, so the activity opens
        // against a ready database. AppTestCase's freshInstall runs before this, because JUnit
        // runs superclass @Before methods first.
        prepareDictionary();
        screen = Robolectric.buildActivity(AddOrDeleteActivity.class).setup().get();
        dictionary = new WordDatabase(app);
    }

    /**
     * Sets all four fields, then presses add. The steps below show that an empty part of speech is
     * rejected while an empty example is accepted.
     */
    private void fill(String word, String pos, String definition, String example) {
        ((EditText) screen.findViewById(R.id.wordEditText)).setText(word);
        ((EditText) screen.findViewById(R.id.posEditText)).setText(pos);
        ((EditText) screen.findViewById(R.id.definitionEditText)).setText(definition);
        ((EditText) screen.findViewById(R.id.exampleEditText)).setText(example);
        screen.findViewById(R.id.addWordButton).performClick();
    }

    @Test
    public void addUpdateReplaceAndDeleteAWord() {
        // Empty part of speech: the add is refused and nothing reaches the dictionary.
        fill("zephyr", "", "a gentle breeze", "");
        assertEquals(screen.getString(R.string.fill_non_optional_enteries), lastToast());
        assertNull(dictionary.lookupMeaning("zephyr"));

        fill("zephyr", "noun", "a gentle breeze", "a zephyr stirred the leaves");
        assertEquals(screen.getString(R.string.definition_added), lastToast());
        assertEquals("", ((EditText) screen.findViewById(R.id.wordEditText)).getText().toString());
        String added = dictionary.lookupMeaning("zephyr");
        // The example is stored inside a span with class ex, next to the definition.
        assertTrue(added.contains("a gentle breeze") && added.contains("<span class='ex'>a zephyr stirred the leaves</span>"));

        fill("zephyr", "noun", "a west wind", "");
        // The word already exists, so a dialog asks what to do; the negative button appends the
        // new definition after an <hr>.
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(screen.getString(R.string.definition_updated), lastToast());
        String updated = dictionary.lookupMeaning("zephyr");
        assertTrue(updated.indexOf("a gentle breeze") < updated.indexOf("<hr>") && updated.indexOf("<hr>") < updated.indexOf("a west wind"));

        fill("zephyr", "noun", "a soft wind", "");
        // The positive button replaces every earlier definition, so no "breeze" text survives.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(screen.getString(R.string.definition_replaced), lastToast());
        String replaced = dictionary.lookupMeaning("zephyr");
        assertTrue(replaced.contains("a soft wind") && !replaced.contains("breeze"));

        RecentFavoriteDatabase recent = new RecentFavoriteDatabase(app);
        // A recent entry is added here so that the check below shows deleting the word also
        // removes it from the recent list.
        recent.addRecent("zephyr");
        ((EditText) screen.findViewById(R.id.wordEditText)).setText("zephyr");
        screen.findViewById(R.id.deleteWordButton).performClick();
        assertEquals(screen.getString(R.string.word_successfully_deleted), lastToast());
        assertNull(dictionary.lookupMeaning("zephyr"));
        assertFalse(recent.isRecent("zephyr"));

        ((EditText) screen.findViewById(R.id.wordEditText)).setText("zephyr");
        screen.findViewById(R.id.deleteWordButton).performClick();
        assertEquals(screen.getString(R.string.word_not_exist), lastToast());
    }

    @Test
    public void deletingNeedsAWord() {
        screen.findViewById(R.id.deleteWordButton).performClick();
        assertEquals(screen.getString(R.string.enter_word_to_delete), lastToast());
    }
}
