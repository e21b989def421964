/*
 * Takes a word, part of speech, definition and optional example from four text fields and stores
 * them in WordDatabase, always passing the word together with its first character. The add button
 * requires the first three fields. An existing word opens a dialog where the user picks how to
 * overwrite it, and a new word is inserted directly. The delete button needs only the word, and it
 * also clears the word from the recent table. Every outcome is reported with a LongGreenToast.
 */
package com.symevia.dictionary.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ontouch.dictionary.premium.R;
import com.symevia.dictionary.BaseActivity;
import com.symevia.dictionary.utils.LongGreenToast;
import com.symevia.dictionary.storage.WordDatabase;
import com.symevia.dictionary.storage.RecentFavoriteDatabase;

/**
 * Screen for adding, updating, replacing or deleting a word in WordDatabase. Deleting also drops
 * the word from the recent list in RecentFavoriteDatabase.
 */
public class AddOrDeleteActivity extends BaseActivity {

    private EditText wordInput;
    private EditText posInput;
    private EditText definitionInput;
    private EditText exampleInput;
    private Button addButton;
    private Button deleteButton;
    private Context context;
    private WordDatabase wordDatabase;
    private RecentFavoriteDatabase recentFavoriteDatabase;

    /**
     * Called only after a successful add, update or replace, so a failed write leaves the typed
     * text in place for a retry.
     */
    private void clearInputs() {
        definitionInput.setText("");
        wordInput.setText("");
        posInput.setText("");
        exampleInput.setText("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_delete);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Kept in a field so the anonymous click listeners and dialog builders below can use the
        // activity as their Context.
        context = this;

        // getSupportActionBar can return null, so the Up arrow is enabled only when an action bar
        // exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        wordInput = findViewById(R.id.wordEditText);                  // to input the word
        posInput = findViewById(R.id.posEditText);                    // to input parts of speech
        definitionInput = findViewById(R.id.definitionEditText);      // to input definition of the word
        exampleInput = findViewById(R.id.exampleEditText);
        addButton = findViewById(R.id.addWordButton);                // Button to add new word
        deleteButton = findViewById(R.id.deleteWordButton);          // Button to delete a Word

        // Both database wrappers are created once here and shared by the add and delete listeners
        // for the life of the activity.
        wordDatabase = new WordDatabase(context);
        recentFavoriteDatabase=new RecentFavoriteDatabase(context);

        addButton.setOnClickListener(new View.OnClickListener() {

            // These belong to the listener object and are overwritten on every click, so they only
            // hold the lengths measured at the last click.
            private int posLength = 0;
            private int wordLength = 0;
            private int definitionLength = 0;


            @Override
            public void onClick(View v) {
                posLength = posInput.getText().toString().length();
                wordLength = wordInput.getText().toString().length();
                definitionLength = definitionInput.getText().toString().length();

                // The example field is not checked, so it may be blank. Only a zero length counts
                // as empty, so a field holding just spaces passes this check.
                if (posLength == 0 || wordLength == 0 || definitionLength == 0) {
                    new LongGreenToast(context, getString(R.string.fill_non_optional_enteries)).show();
                } else {
                    final String word = wordInput.getText().toString();
                    final String pos = posInput.getText().toString();
                    final String definition = definitionInput.getText().toString();
                    final String example = exampleInput.getText().toString();
                    // Safe because the check above guarantees at least one character. For "apple"
                    // this is 'a', which every WordDatabase call below receives with the word.
                    final char firstChar = word.charAt(0);

                    // When the word exists, nothing is written until a dialog button is pressed.
                    // If the dialog is dismissed any other way, neither listener runs and the
                    // database is unchanged.
                    if (wordDatabase.wordExists(word, firstChar)) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                        dialog.setMessage("Word already exists !!");
                        // The "Update" choice calls saveWord, and a negative return is treated as
                        // failure.
                        dialog.setNegativeButton("Update", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (wordDatabase.saveWord(word, pos, definition, example, firstChar) < 0) {
                                    new LongGreenToast(context, getString(R.string.definition_not_updated)).show();
                                } else {
                                    new LongGreenToast(context, getString(R.string.definition_updated)).show();
                                    clearInputs();
                                }
                            }
                        });

                        // The "Replace" choice calls replaceWord, using the same
                        // negative-means-failure rule as the update path.
                        dialog.setPositiveButton("Replace", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (wordDatabase.replaceWord(word, pos, definition, example, firstChar) < 0) {
                                    new LongGreenToast(context, getString(R.string.definition_not_replaced)).show();
                                } else {
                                    new LongGreenToast(context, getString(R.string.definition_replaced)).show();
                                    clearInputs();
                                }
                            }
                        });
                        dialog.create().show();

                    } else {
                        // A negative result from addWord shows the failure toast and keeps the
                        // inputs. Any other value counts as success.
                        if (wordDatabase.addWord(word, pos, definition, example, firstChar) < 0) {
                            new LongGreenToast(context, getString(R.string.definition_not_added)).show();
                        } else {
                            new LongGreenToast(context, getString(R.string.definition_added)).show();
                            clearInputs();
                        }
                    }
                }
            }


        });


        // Unlike the add button, deletion looks only at the word field and ignores the other
        // three.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            int wordLength;

            @Override
            public void onClick(View v) {
                wordLength = wordInput.getText().toString().length();
                if (wordLength == 0) {
                    new LongGreenToast(context, getString(R.string.enter_word_to_delete)).show();
                } else {
                    String word = wordInput.getText().toString();
                    char firstChar = word.charAt(0);
                    if (wordDatabase.wordExists(word, firstChar)) {
                        // The return value of deleteWord is not checked. Once wordExists reported
                        // the word, the success toast is shown.
                        wordDatabase.deleteWord(word, firstChar);
                        // Only the recent table is touched, and a favorite entry for the same word
                        // stays in place.
                        if(recentFavoriteDatabase.isRecent(word))
                            recentFavoriteDatabase.removeRecent(word);
                        new LongGreenToast(context, getString(R.string.word_successfully_deleted)).show();
                        // Only the word field is cleared, and the other fields keep their text.
                        wordInput.setText("");
                    } else {
                        new LongGreenToast(context, getString(R.string.word_not_exist)).show();
                    }
                }
            }


        });

    }


}
