/*
 * Lists every recent word vertically and lets the user clear them all from the menu after a
 * confirmation. loadItems turns the recent rows into WordItems and is rerun whenever the list must
 * change: on create, on every resume, and after clearing. The theme read once in onCreate picks
 * the confirmation dialog style.
 */
package com.symevia.dictionary.activities;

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
import com.symevia.dictionary.storage.RecentFavoriteDatabase;
import com.symevia.dictionary.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class RecentListActivity extends BaseActivity {

    /**
     * Read once in onCreate; 1 selects the light dialog style and any other value the dark one.
     */
    private int theme;
    /**
     * Reassigned and closed by every loadItems call.
     */
    private Cursor cursor;
    private RecentListActivity activity;
    private AppPreferences preferences;
    private RecentFavoriteDatabase recentFavoriteDatabase;
    private RecyclerView recyclerView;
    private RecentFavoriteAdapter adapter;

    /**
     * Builds one WordItem per row from the _id and c1_word columns. An empty cursor gives an empty
     * list, and the cursor is closed either way.
     */
    public List<WordItem> loadItems() {
        final List<WordItem> itemList = new ArrayList<>();
        cursor = recentFavoriteDatabase.getAllRecent();
        if (cursor.getCount() != 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                final WordItem item = new WordItem();
                item.id = cursor.getString(cursor.getColumnIndex("_id"));
                item.word = cursor.getString(cursor.getColumnIndex("c1_word"));
                itemList.add(item);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return itemList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_list);
        activity = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        preferences = new AppPreferences(activity);
        theme = preferences.getSelectedTheme();


        recentFavoriteDatabase = new RecentFavoriteDatabase(activity);
        recyclerView = findViewById(R.id.recycler_view_favorite_and_recent_listlist);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // onResume follows onCreate and loads the list again, so it is read twice on first start.
        RecentFavoriteAdapter adapter = new RecentFavoriteAdapter(activity, loadItems());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_favorite_recent_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        AlertDialog.Builder builder;
        if (id == R.id.menu_delete) {
            // Recents are counted with a short-lived cursor; when there are none, the method
            // returns false and no dialog is shown.
            Cursor recent = recentFavoriteDatabase.getAllRecent();
            int count = recent.getCount();
            recent.close();
            if (count == 0) {
                return false;
            } else {
                // The styled builders are used only from API 21; older versions get the default
                // dialog.
                if (theme == 1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(activity, R.style.RemoveWordDialogLight);
                    } else {
                        builder = new AlertDialog.Builder(activity);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(activity, R.style.RemoveWordDialogDark);
                    } else {
                        builder = new AlertDialog.Builder(activity);
                    }
                }

                builder.setTitle(R.string.delete);
                builder.setMessage(R.string.deleteAll);
                // Choosing no leaves the list as it is and just closes the dialog.
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the rows and reloads, so the list shows empty at once.
                        recentFavoriteDatabase.clearRecent();
                        adapter = new RecentFavoriteAdapter(activity, loadItems());
                        recyclerView.setAdapter(adapter);
                    }
                });

                final AlertDialog dialog = builder.create();
                // Button colors are set once the dialog shows, because getButton returns the
                // buttons only then. Both use the dark-theme accent whatever the theme.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                    .setTextColor(activity.getResources().getColor(R.color.colorAccentDarkTheme, activity.getTheme()));
                            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                                    .setTextColor(activity.getResources().getColor(R.color.colorAccentDarkTheme, activity.getTheme()));
                        } else {
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                    .setTextColor(activity.getResources().getColor(R.color.colorAccentDarkTheme));
                            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                                    .setTextColor(activity.getResources().getColor(R.color.colorAccentDarkTheme));
                        }
                    }
                });

                dialog.show();
            }
            // The delete item counts as handled whether or not the user confirms.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so the list matches the database each time the screen returns.
        adapter = new RecentFavoriteAdapter(activity, loadItems());
        recyclerView.setAdapter(adapter);
    }

}
