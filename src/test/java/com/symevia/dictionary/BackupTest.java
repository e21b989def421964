package com.symevia.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ontouch.dictionary.premium.R;
import com.symevia.dictionary.backup.GoogleDriveBackupActivity;
import com.symevia.dictionary.storage.WordDatabase2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Job 13: back up and restore the favourite and recent words through Drive (the stand-in). */
public class BackupTest extends AppTestCase {

    /** Drive's own screen answers as the user would: with the file it shows. */
    private void answerDrive(GoogleDriveBackupActivity screen, int requestCode) {
        ShadowActivity.IntentForResult drive = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(requestCode, drive.requestCode);
        shadowOf(screen).receiveResult(drive.intent, Activity.RESULT_OK, drive.intent);
        waitFor(() -> true);
    }

    @Test
    public void exportThenImportBringsTheWordsBack() {
        WordDatabase2 store = new WordDatabase2(app);
        store.addFavorite("apple");
        store.addFavorite("book");
        store.addRecent("cat");
        GoogleDriveBackupActivity screen = Robolectric.buildActivity(GoogleDriveBackupActivity.class).setup().get();

        screen.findViewById(R.id.exportDBButton).performClick();
        answerDrive(screen, 1);
        assertEquals("Backup was successful", lastToast());

        store.clearFavorites();
        store.clearRecent();
        screen.findViewById(R.id.importDBButton).performClick();
        answerDrive(screen, 3);
        assertEquals("Database has been restored successfully", lastToast());
        WordDatabase2 restored = new WordDatabase2(app);
        assertTrue(restored.isFavorite("apple") && restored.isFavorite("book") && restored.isRecent("cat"));
    }
}
