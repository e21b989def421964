/*
 * Robolectric checks that copying text to the system clipboard makes a running ClipboardService
 * look it up: a known word, or the base form of a plural or possessive, starts
 * MeaningPopUpActivity with ACTION_SEARCH and the word and meaning as extras. An unknown word
 * gives a toast and a two-word sentence gives nothing. Each test prepares the dictionary, creates
 * and starts the service, and then writes to the clipboard through copy. popupFor waits for the
 * started activity, checks it and hands it back. The last test checks that the main screen and a
 * boot broadcast each start the service.
 */
package com.symevia.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;

import com.ontouch.dictionary.premium.R;
import com.symevia.dictionary.activities.MeaningPopUpActivity;
import com.symevia.dictionary.service.ClipboardService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 15: copied words are looked up by ClipboardService. */
public class ClipboardTest extends AppTestCase {
    private ClipboardManager clipboard;

    @Before
    public void startService() {
        prepareDictionary();
        // Creates the service and starts it with no flags and start id 1 before the clipboard is
        // fetched, so every copy in a test is made while the service is running.
        Robolectric.buildService(ClipboardService.class).create().startCommand(0, 1);
        clipboard = app.getSystemService(ClipboardManager.class);
    }

    private void copy(String text) {
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", text));
    }

    /** Copies the text and returns the popup that the lookup starts. */
    private Intent popupFor(String text) {
        copy(text);
        // The lookup is not assumed to finish on this call, so this polls until a started activity
        // is recorded; peek leaves it queued for nextStarted to take.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent popup = nextStarted();
        assertEquals(MeaningPopUpActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEARCH, popup.getAction());
        return popup;
    }

    @Test
    public void aCopiedWordOpensThePopupWithItsMeaning() {
        Intent popup = popupFor("apple");
        assertEquals("apple", popup.getStringExtra("word"));
        assertTrue(popup.getStringExtra("meaning").startsWith("<div class='wd'>apple</div>"));
    }

    @Test
    public void aPluralOrAPossessiveIsLookedUpAsItsBaseWord() {
        // Capitals and a plural ending are both dropped: "Dogs" is expected back as "dog", and
        // "teacher's" as "teacher".
        Intent dog = popupFor("Dogs");
        assertEquals("dog", dog.getStringExtra("word"));
        assertTrue(dog.getStringExtra("meaning").startsWith("<div class='wd'>dog</div>"));
        Intent teacher = popupFor("teacher's");
        assertEquals("teacher", teacher.getStringExtra("word"));
        assertTrue(teacher.getStringExtra("meaning").startsWith("<div class='wd'>teacher</div>"));
    }

    @Test
    public void anUnknownWordGivesTheToastAndASentenceNothing() {
        // The space makes this text a sentence, which is expected to start nothing and show no
        // toast.
        copy("two words");
        copy("qwertyz");
        // Lookups run one after another, so those of the first two have shown once apple's popup starts.
        assertEquals("apple", popupFor("apple").getStringExtra("word"));
        // Only "qwertyz" accounts for this single toast, so the sentence must have shown none.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.word_not_exists), lastToast());
        // No activity is left queued after apple's popup, so neither earlier copy started a popup
        // of its own.
        assertNull(nextStarted());
    }

    @Test
    public void theMainScreenAndABootStartTheService() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The main screen may start the service after setup returns, so this waits until the start
        // is recorded.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(ClipboardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper runs the boot receiver; the main screen's start was consumed
        // above, so the next recorded service comes from the broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ClipboardService.class.getName(), started.getComponent().getClassName());
    }
}
