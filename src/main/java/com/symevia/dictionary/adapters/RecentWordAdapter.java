/*
 * Lists recent words, shows one row in bold at a larger size, and starts a search for a tapped
 * word. createHolder inflates a row and attaches a tap listener. The listener stores the word in
 * DefaultValues and sends an ACTION_SEARCH intent to MainActivity when the context is a
 * MainActivity, otherwise to MeaningPopUpActivity. bindHolder fills each row and picks the
 * highlighted one: the first row when highlightCurrent is false, or a row whose word equals query
 * ignoring case when it is true. The highlighted position goes to
 * DefaultValues.highlightedPosition and DefaultValues.swipeMode is cleared, both static fields.
 */
package com.symevia.dictionary.adapters;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ontouch.dictionary.premium.R;
import com.symevia.dictionary.MainActivity;
import com.symevia.dictionary.activities.MeaningPopUpActivity;
import com.symevia.dictionary.utils.DefaultValues;

import java.util.Collections;
import java.util.List;

/*
RecentWordAdapter lists the recent words and opens
a search for the word that is clicked
 */
public class RecentWordAdapter extends RecyclerView.Adapter<RecentWordAdapter.RecentWordHolder> {

    private LayoutInflater inflater;
    private List<WordItem> words= Collections.emptyList();

    /**
     * Compared only when highlightCurrent is true; equalsIgnoreCase returns false for a null
     * query, so in that case no row is highlighted.
     */
    private String query;
    /**
     * False highlights the first row; true highlights the row or rows matching query.
     */
    private boolean highlightCurrent = false;
    private Context context;

    /**
     * The list is kept by reference, so later changes the caller makes to it show up after the
     * next notify call.
     */
    public RecentWordAdapter(Context context, List<WordItem> words, boolean highlightCurrent, String query){

        this.context = context;
        inflater = LayoutInflater.from(context);
        this.words = words;
        this.highlightCurrent = highlightCurrent;
        this.query = query;
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    public RecentWordHolder createHolder(ViewGroup parent, int viewType){
        View v = inflater.inflate(R.layout.row_main_activity, parent, false);
        RecentWordHolder holder = new RecentWordHolder(v);
        // Attached once per holder and reading the word from the row at click time, so recycled
        // rows search for the word they currently show.
        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView tv = view.findViewById(R.id.tv_word_recent);
                String word = tv.getText().toString();
                // The clicked word and a reset of highlightedPosition are written to shared static fields
                // before the search starts.
                DefaultValues.currentWord = word;
                DefaultValues.highlightedPosition = 0;
                Intent i = null;
                // To check whether it was previously clicked from the MainActivity or MeaningPopUp window activity
                if (context instanceof MainActivity) {
                    // MainActivity receives the word under SearchManager.QUERY, the standard
                    // search extra, while MeaningPopUpActivity receives it under "word".
                    i = new Intent(context, MainActivity.class);
                    i.putExtra(SearchManager.QUERY, word);
                } else {
                    i = new Intent(context, MeaningPopUpActivity.class);
                    i.putExtra("word", word);
                }
                i.setAction(Intent.ACTION_SEARCH);
                context.startActivity(i);
            }
        });
        return holder;
    }


    @Override
    public void onBindViewHolder(RecentWordHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(RecentWordHolder holder, int position){
        WordItem row = words.get(position);
        holder.idText.setText(row.id);
        holder.wordText.setText(row.word);
        // A recycled row may still be bold, so each row starts plain at the layout's 14sp.
        holder.wordText.setTypeface(Typeface.DEFAULT);
        holder.wordText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Example: with highlightCurrent false and rows [a, b, c], only row 0 becomes bold at 16sp
        // and highlightedPosition is 0. With highlightCurrent true and query "B", row 1 is bolded
        // and highlightedPosition becomes 1. The static fields are written whenever such a row is
        // bound, including when it is rebound after scrolling.
        if (position == 0 && !highlightCurrent){
            holder.wordText.setTypeface(Typeface.DEFAULT_BOLD);
            holder.wordText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Records the highlighted row's position in highlightedPosition and clears swipeMode; with
            // highlightCurrent false the position is always 0.
            DefaultValues.highlightedPosition = position;
            DefaultValues.swipeMode = false;
        }
        else if (highlightCurrent) {
            // Matching ignores case, so a query in different letter case still marks its row.
            if (row.word.equalsIgnoreCase(query)) {
                holder.wordText.setTypeface(Typeface.DEFAULT_BOLD);
                holder.wordText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                DefaultValues.highlightedPosition = position;
                DefaultValues.swipeMode = false;
            }
        }
    }

    @Override
    public RecentWordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class RecentWordHolder extends RecyclerView.ViewHolder{

        View rowView;
        TextView idText;
        TextView wordText;

        /**
         * Both TextViews are looked up once here, so bindHolder does not search the view tree on
         * each bind.
         */
        RecentWordHolder(View v) {
            super(v);
            this.rowView = v;
            idText = v.findViewById(R.id.tv_row_id_hidden);
            wordText = v.findViewById(R.id.tv_word_recent);
        }
    }
}
