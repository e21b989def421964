/*
 * Shows a list of word rows, each with a hidden id and a visible word, and lets the user open a
 * word's meaning or delete it. onCreateViewHolder hands off to createHolder, which inflates a row
 * and attaches two listeners: a tap starts MeaningPopUpActivity with the word, and a long press
 * asks for confirmation in a themed AlertDialog. A confirmed delete removes the word from the
 * favorites table when the constructor's context is a FavoriteListActivity and from the recent
 * table otherwise, then drops it from the in-memory list. onBindViewHolder hands off to
 * bindHolder, which copies the item's id and word into the row.
 */
package com.symevia.dictionary.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ontouch.dictionary.premium.R;
import com.symevia.dictionary.activities.FavoriteListActivity;
import com.symevia.dictionary.activities.MeaningPopUpActivity;
import com.symevia.dictionary.utils.AppPreferences;
import com.symevia.dictionary.storage.RecentFavoriteDatabase;

import java.util.Collections;
import java.util.List;

// RecentFavoriteAdapter is the multi-purpose adapter
// declared for making changes in both the recent and the
// favorite table.
public class RecentFavoriteAdapter extends RecyclerView.Adapter<RecentFavoriteAdapter.WordRowHolder> {

    private LayoutInflater inflater;
    /**
     * Opened once per adapter and used only by the delete confirmation to remove a word from the
     * favorite or recent table.
     */
    private RecentFavoriteDatabase database;
    /**
     * Read once in the constructor, so a theme change after the adapter is built does not restyle
     * its dialogs; the value 1 selects the light dialog style and any other value the dark one.
     */
    private final int themeMode;
    /**
     * The constructor replaces this empty default with the caller's list by reference, and
     * removeAt calls remove on it, so the caller's list shrinks too and must support removal.
     */
    private List<WordItem> words = Collections.emptyList();
    /**
     * Used to start activities, build dialogs and read colors; its runtime type also decides which
     * table a delete touches.
     */
    private Context context;

    /**
     * A null list would make getItemCount throw on the first layout pass, since the list is stored
     * without a check.
     */
    public RecentFavoriteAdapter(Context context, List<WordItem> words) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        database = new RecentFavoriteDatabase(context);
        this.words = words;

        themeMode = new AppPreferences(this.context).getSelectedTheme();
    }

    /**
     * Removes the entry from the backing list and reports only that one position, so later rows
     * shift up by one with an animation instead of a full rebind. A position of
     * RecyclerView.NO_POSITION (-1) would make words.remove throw IndexOutOfBoundsException.
     */
    private void removeAt(int position) {
        words.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    /**
     * Listeners are attached once per holder here, not in bindHolder, and they read the word from
     * the clicked row at click time, so they stay correct when the row is recycled for another
     * item.
     */
    public WordRowHolder createHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.row_recent_and_favorite_list, parent, false);
        final WordRowHolder holder = new WordRowHolder(v);

        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The word comes from the displayed text, not from the list, so it is whatever
                // bindHolder last wrote into this row.
                TextView tv = view.findViewById(R.id.tv_recent_list_word);
                String word = tv.getText().toString();
                Intent i = new Intent(context, MeaningPopUpActivity.class);
                i.setAction(Intent.ACTION_SEARCH);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when context is not an
                // Activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("word", word);
                context.startActivity(i);
            }
        });

        holder.rowView.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        TextView tv = view.findViewById(R.id.tv_recent_list_word);
                        // Declared final so the Yes handler below can use the word after the long
                        // press has returned.
                        final String word = tv.getText().toString();
                        AlertDialog.Builder builder;
                        // With themeMode 1 the dialog uses RemoveWordDialogLight, and with any
                        // other value RemoveWordDialogDark; below Lollipop no style is passed, so
                        // the dialog takes the context's default dialog theme.
                        if (themeMode == 1){
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder = new AlertDialog.Builder(context,
                                        R.style.RemoveWordDialogLight);
                            }
                            else{
                                builder = new AlertDialog.Builder(context);
                            }
                        }
                        else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder = new AlertDialog.Builder(context,
                                        R.style.RemoveWordDialogDark);
                            }
                            else{
                                builder = new AlertDialog.Builder(context);
                            }
                        }
                        builder.setTitle(R.string.delete);
                        builder.setMessage("Do you want to delete '" + word + "' ?");
                        // The No handler is empty because an AlertDialog button closes the dialog
                        // on its own.
                        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // A FavoriteListActivity context deletes from the favorites table;
                                // any other context deletes from the recent table.
                                if (context instanceof FavoriteListActivity) {
                                    database.removeFavorite(word);
                                } else {
                                    database.removeRecent(word);
                                }
                                // The position is read when Yes is pressed, not when the dialog
                                // opened, so earlier removals that shifted this row are taken into
                                // account.
                                removeAt(holder.getAdapterPosition());
                            }
                        });
                        final AlertDialog dialog = builder.create();
                        // The button colors are set in onShow because getButton returns the
                        // buttons only once the dialog exists. Both buttons get
                        // colorAccentDarkTheme in either theme, and from Marshmallow the
                        // theme-aware getColor overload is used.
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.
                                            getResources().getColor(R.color.colorAccentDarkTheme,
                                                    context.getTheme()));
                                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.
                                            getResources().getColor(R.color.colorAccentDarkTheme,
                                                    context.getTheme()));
                                } else {
                                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.
                                            getResources().getColor(R.color.colorAccentDarkTheme));
                                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.
                                            getResources().getColor(R.color.colorAccentDarkTheme));
                                }
                            }
                        });
                        dialog.show();
                        // Returning true consumes the long press, so the tap listener does not
                        // also open the meaning.
                        return true;
                    }
                }
        );
        return holder;
    }

    @Override
    public void onBindViewHolder(WordRowHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(WordRowHolder holder, int position){
        // Both the hidden id and the word are rewritten on every bind, so a recycled row keeps
        // nothing from its previous item.
        WordItem row = words.get(position);
        holder.idText.setText(row.id);
        holder.wordText.setText(row.word);
    }

    @Override
    public WordRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    // Holds the views of one row of the recent and favorite lists
    class WordRowHolder extends RecyclerView.ViewHolder {

        View rowView;
        TextView idText;
        TextView wordText;

        /**
         * The two TextViews are looked up once here, so binding does not search the view tree each
         * time.
         */
        WordRowHolder(View v) {
            super(v);
            this.rowView = v;
            idText = v.findViewById(R.id.tv_row_id_hidden);
            wordText = v.findViewById(R.id.tv_recent_list_word);
        }
    }
}
