/*
 * Runs one scenario on both the favourite and the recent list screens. With three words stored,
 * cat, stored last, shows as row 0, and tapping it sends a search intent for it to
 * MeaningPopUpActivity. A long press on row 1 and confirming the dialog delete that word, and the
 * delete menu item with confirmation empties the list. Each test also stores book in the other
 * list and checks that deleting from one list leaves it in the other.
 */
package com.symevia.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ontouch.dictionary.premium.R;
import com.symevia.dictionary.activities.FavoriteListActivity;
import com.symevia.dictionary.activities.MeaningPopUpActivity;
import com.symevia.dictionary.activities.RecentListActivity;
import com.symevia.dictionary.storage.RecentFavoriteDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 9 and 10: the favourite and recent lists. */
public class WordListsTest extends AppTestCase {

    /**
     * Waits until the RecyclerView has a child view for every adapter item, so rows can be read by
     * position. This only works while all the rows fit on screen.
     */
    private RecyclerView list(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view_favorite_and_recent_listlist);
        waitFor(() -> list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    /**
     * getChildAt counts laid-out children, which equal adapter positions here only because the
     * list has just been shown unscrolled.
     */
    private String word(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_recent_list_word)).getText().toString();
    }

    /** Opens the first word in the popup, deletes the second with a long press, then all. */
    private void openDeleteOneAndAll(Activity screen) {
        RecyclerView list = list(screen);
        assertEquals("cat", word(list, 0));
        list.getChildAt(0).performClick();
        Intent open = nextStarted();
        assertEquals(MeaningPopUpActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEARCH, open.getAction());
        assertEquals("cat", open.getStringExtra("word"));

        // performLongClick returns true only when a listener consumed the press, so this checks
        // that the row handles long presses.
        assertTrue(list.getChildAt(1).performLongClick());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Three rows drop to two once the deletion is confirmed.
        assertEquals(2, list.getAdapter().getItemCount());

        assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_delete));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Reads the list again through list(), whose wait passes at once when both the child count
        // and the item count are zero.
        assertEquals(0, list(screen).getAdapter().getItemCount());
        // The shadow returns whether the activity handled the item, so false means the empty list
        // no longer handles delete.
        assertFalse(shadowOf(screen).clickMenuItem(R.id.menu_delete));
    }

    @Test
    public void favouritesOpenAWordDeleteOneAndDeleteAll() {
        RecentFavoriteDatabase store = new RecentFavoriteDatabase(app);
        store.addFavorite("apple");
        store.addFavorite("book");
        store.addFavorite("cat");
        // book is also stored as a recent word so the test can show that deleting favourites does
        // not touch the recent list.
        store.addRecent("book");
        openDeleteOneAndAll(Robolectric.buildActivity(FavoriteListActivity.class).setup().get());
        assertFalse(store.isFavorite("book"));
        // getFavorites returns something with a row count, and zero confirms that delete-all
        // cleared the stored favourites, not just the screen.
        assertEquals(0, store.getFavorites().getCount());
        assertTrue(store.isRecent("book"));
    }

    @Test
    public void recentWordsOpenAWordDeleteOneAndDeleteAll() {
        RecentFavoriteDatabase store = new RecentFavoriteDatabase(app);
        store.addRecent("apple");
        store.addRecent("book");
        store.addRecent("cat");
        store.addFavorite("book");
        openDeleteOneAndAll(Robolectric.buildActivity(RecentListActivity.class).setup().get());
        assertFalse(store.isRecent("book"));
        assertEquals(0, store.getAllRecent().getCount());
        assertTrue(store.isFavorite("book"));
    }
}
