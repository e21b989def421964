/*
 * Lists the favorite words from RecentFavoriteDatabase in a RecyclerView and offers a menu action
 * that deletes them all after a yes/no dialog. loadItems copies the cursor rows into WordItem
 * objects. A new RecentFavoriteAdapter built from that list is set in onCreate, in onResume and
 * after clearing, so the list matches the table each time. The theme read from AppPreferences
 * picks the dialog style.
 */
package com.symevia.dictionary.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.ontouch.dictionary.premium.R;
import com.symevia.dictionary.BaseActivity;
import com.symevia.dictionary.adapters.RecentFavoriteAdapter;
import com.symevia.dictionary.adapters.WordItem;
import com.symevia.dictionary.utils.AppPreferences;
import com.symevia.dictionary.storage.RecentFavoriteDatabase;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListActivity extends BaseActivity {


    private Context context;
    private RecentFavoriteAdapter adapter;
    private RecyclerView recyclerView;
    private RecentFavoriteDatabase favoriteDatabase;
    private AppPreferences prefs;
    /**
     * Read once in onCreate. The value 1 selects the light dialog style and any other value
     * selects the dark one.
     */
    private int selectedTheme;

    /**
     * Relies on getFavorites having already moved the cursor to its first row, so each pass reads
     * a row and then advances. Rows come newest first; for stored rows _id 3 "apple" and _id 7
     * "pear", the list is [pear, apple]. An empty table yields an empty list.
     */
    public List<WordItem> loadItems() {
        List<WordItem> items = new ArrayList<>();
        WordItem item;
        Cursor cursor = favoriteDatabase.getFavorites();

        if (cursor.getCount() != 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                item = new WordItem();
                item.id = cursor.getString(cursor.getColumnIndex("_id"));
                item.word = cursor.getString(cursor.getColumnIndex("c1_word"));
                items.add(item);
                cursor.moveToNext();
            }
        }
        // The cursor is closed here because callers receive only the copied WordItem objects.
        cursor.close();
        return items;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_list);

        context = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        prefs = new AppPreferences(context);
        selectedTheme = prefs.getSelectedTheme();

        favoriteDatabase = new RecentFavoriteDatabase(context);
        recyclerView = findViewById(R.id.recycler_view_favorite_and_recent_listlist);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // onResume runs right after onCreate and replaces this adapter with one stored in the
        // adapter field.
        RecentFavoriteAdapter initialAdapter = new RecentFavoriteAdapter(context, loadItems());
        recyclerView.setAdapter(initialAdapter);

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite_recent_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        AlertDialog.Builder builder;
        int id = item.getItemId();
        // Only the delete item is handled here, and every other item goes to the superclass.
        if (id == R.id.menu_delete) {
            // The styled builder is used from Lollipop on, and older versions get the default
            // dialog theme.
            if (selectedTheme == 1) {
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
                    builder = new AlertDialog.Builder(context,R.style.RemoveWordDialogLight);
                else
                    builder = new AlertDialog.Builder(context);
            } else {
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
                    builder = new AlertDialog.Builder(context,R.style.RemoveWordDialogDark);
                else
                    builder = new AlertDialog.Builder(context);
            }

            // Counting first means an empty favorite list shows no dialog and the method returns
            // false.
            Cursor favorites = favoriteDatabase.getFavorites();
            int count = favorites.getCount();
            favorites.close();
            if (count == 0) {
                return false;
            }
            builder.setTitle(R.string.delete);
            builder.setMessage(R.string.deleteAll);
            // The listener does nothing, so "no" just closes the dialog.
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }

            });
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // After all rows are deleted, the list is reloaded (now empty) and shown
                    // through a fresh adapter.
                    favoriteDatabase.clearFavorites();
                    adapter = new RecentFavoriteAdapter(context, loadItems());
                    recyclerView.setAdapter(adapter);
                }
            });
            final AlertDialog dialog = builder.create();
            // AlertDialog buttons can only be fetched once the dialog is shown, so the colors are
            // applied in onShow. Both buttons get the dark-theme accent whichever theme is
            // selected.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog1) {

                    // From Marshmallow on, getColor takes the theme argument, and older versions
                    // use the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorAccentDarkTheme, context.getTheme()));
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.colorAccentDarkTheme, context.getTheme()));
                    }else{
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorAccentDarkTheme));
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.colorAccentDarkTheme));
                    }
                }
            });

            dialog.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume shows favorites added or removed on other screens.
        adapter = new RecentFavoriteAdapter(context, loadItems());
        recyclerView.setAdapter(adapter);
    }

}
