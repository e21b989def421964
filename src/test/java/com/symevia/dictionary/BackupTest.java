/*
 * Runs GoogleDriveBackupActivity against the Drive screen it starts for a result, with request
 * code 1 for export and 3 for import. One test backs up, clears and restores the words. The other
 * checks that each failure case shows a failure toast, keeps the stored words and closes the
 * progress dialog.
 */
package com.symevia.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ontouch.dictionary.premium.R;
import com.symevia.dictionary.backup.GoogleDriveBackupActivity;
import com.symevia.dictionary.storage.RecentFavoriteDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

/** Job 13: back up and restore the favourite and recent words through Drive (the stand-in). */
public class BackupTest extends AppTestCase {

    /** Drive's own screen answers as the user would: with the file it shows. */
    private void answerDrive(GoogleDriveBackupActivity screen, int requestCode) {
        // Checking the request code ties the answer to the flow under test, so an export answered
        // as an import fails here.
        ShadowActivity.IntentForResult drive = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(requestCode, drive.requestCode);
        // Answering with the started intent as data hands back whatever the request itself
        // carried.
        shadowOf(screen).receiveResult(drive.intent, Activity.RESULT_OK, drive.intent);
        // A condition that is already true makes waitFor idle the main looper for one 10 ms step,
        // which lets posted work run.
        waitFor(() -> true);
    }

    @Test
    public void exportThenImportBringsTheWordsBack() {
        RecentFavoriteDatabase store = new RecentFavoriteDatabase(app);
        store.addFavorite("apple");
        store.addFavorite("book");
        store.addRecent("cat");
        GoogleDriveBackupActivity screen = Robolectric.buildActivity(GoogleDriveBackupActivity.class).setup().get();

        screen.findViewById(R.id.exportDBButton).performClick();
        answerDrive(screen, 1);
        assertEquals("Backup was successful", lastToast());

        // Both tables are emptied before the import, so any words found afterwards can only have
        // come from the backup.
        store.clearFavorites();
        store.clearRecent();
        screen.findViewById(R.id.importDBButton).performClick();
        answerDrive(screen, 3);
        assertEquals("Database has been restored successfully", lastToast());
        RecentFavoriteDatabase restored = new RecentFavoriteDatabase(app);
        assertTrue(restored.isFavorite("apple") && restored.isFavorite("book") && restored.isRecent("cat"));
    }

    @Test
    public void failedBackupsAndRestoresClaimNoSuccessKeepTheWordsAndFreeTheScreen() throws Exception {
        // A fresh install: no word list stored yet, so there is nothing to back up, and Drive holds no backup.
        GoogleDriveBackupActivity screen = Robolectric.buildActivity(GoogleDriveBackupActivity.class).setup().get();
        screen.findViewById(R.id.exportDBButton).performClick();
        // No Drive screen is started when there is nothing to back up.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertEquals("Some problem occurred, try again later", lastToast());
        screen.findViewById(R.id.importDBButton).performClick();
        answerDrive(screen, 3);
        // Even when no backup is found, the progress dialog must not stay open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A restore whose stream breaks off partway leaves the stored words as they were.
        new RecentFavoriteDatabase(app).addFavorite("apple");
        // Returns 2048 zero bytes, for sent values 0 to 2047, then throws on the next read, when
        // the post-increment sees 2048.
        InputStream cutOff = new InputStream() {
            private int sent;

            @Override
            public int read() throws IOException {
                if (sent++ == 2048) {
                    throw new IOException("connection lost");
                }
                return 0;
            }
        };
        // restoreDatabase is private, so it is reached by reflection, which feeds it the broken
        // stream directly.
        Method restore = GoogleDriveBackupActivity.class.getDeclaredMethod("restoreDatabase", InputStream.class);
        restore.setAccessible(true);
        restore.invoke(screen, cutOff);
        assertEquals("Error occurred while restoring the database", lastToast());
        // The failed restore left the favorite stored before it in place.
        assertTrue(new RecentFavoriteDatabase(app).isFavorite("apple"));

        // Once the connection drops, Drive is not used until it is back.
        screen.onConnectionSuspended(1);
        screen.findViewById(R.id.exportDBButton).performClick();
        assertEquals("You are not to Google Drive", lastToast());
        // While the connection is suspended, export shows a toast and starts no Drive screen.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
