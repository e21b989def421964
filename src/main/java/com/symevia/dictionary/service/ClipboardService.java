/*
 * Watches the system clipboard and looks up copied text in the word database. A match opens
 * MeaningPopUpActivity with the meaning, and a miss shows a short toast. onCreate registers
 * clipListener, which calls checkClipboard on every primary-clip change. checkClipboard normalizes
 * the first clip item and hands it to a new WordLookupTask. That task tries spelling variants in
 * the background and shows the result on the UI thread. onDestroy unregisters the listener.
 */
package com.symevia.dictionary.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.ontouch.dictionary.premium.R;
import com.symevia.dictionary.activities.MeaningPopUpActivity;
import com.symevia.dictionary.utils.ShortGreenToast;
import com.symevia.dictionary.storage.WordDatabase;

public class ClipboardService extends Service {

    private Context context = null;
    private ClipboardManager clipboardManager = null;

    /**
     * Alternates between 0 and 1 across HTML clips, so only every other HTML clip change triggers
     * a lookup. Plain-text clips leave it untouched.
     */
    private int htmlToggle = 0;

    private WordDatabase dictionary;

    private final ClipboardManager.OnPrimaryClipChangedListener clipListener =
            new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    checkClipboard();
                }
            };

    private void checkClipboard() {
        if (clipboardManager.hasPrimaryClip()) {

            ClipData clipData = clipboardManager.getPrimaryClip();

            // Only the first clip item is read. A null from TextNormalizer skips the lookup, and
            // an exception is printed without affecting later clips.
            if (clipData.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                try {
                    String word  = TextNormalizer.normalize(clipData.getItemAt(0).getText().toString(), false);
                    if (word != null) {
                        new WordLookupTask().execute(word);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (clipData.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {
                try {
                    // Example: three HTML copies in a row look up the first and third; the second
                    // copy only resets the toggle to 0.
                    if (htmlToggle == 0) {
                        String word = TextNormalizer.normalize(clipData.getItemAt(0).getText().toString(), false);
                        if (word != null) {
                            new WordLookupTask().execute(word);
                        }
                        htmlToggle++;
                    } else {
                        htmlToggle = 0;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("ClipboardService", "I am started");
        context = this;
        clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.addPrimaryClipChangedListener(clipListener);

        WordDatabase.DatabaseHelper databaseHelper = WordDatabase.DatabaseHelper.getInstance(context);
        databaseHelper.getWritableDatabase();
        dictionary = new WordDatabase(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When clipboardManager is null, the manager is fetched again so that removing the
        // listener is still attempted.
        if (clipboardManager != null) {
            clipboardManager.removePrimaryClipChangedListener(clipListener);
        } else {
            ((ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipListener);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Return START_STICKY to ensure that the service is recreated after being killed
        // by the system.
        return START_STICKY;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private class WordLookupTask extends AsyncTask<String, Void, String> {
        String meaning;
        String word;
        char lastChar;
        char firstChar;

        protected String lookupWord(String... params) {
            word = params[0];
            firstChar = word.charAt(0);
            lastChar = word.charAt(word.length() - 1);
            meaning = dictionary.lookupMeaning(word);
            // Fallbacks run only when the exact text has no meaning. Exactly one branch is picked,
            // by the word's shape.
            if (meaning == null) {
                // A capitalised word ending in 's'.
                if (lastChar == 's' && firstChar >= 'A' && firstChar <= 'Z') {
                    word = word.toLowerCase();
                    meaning = dictionary.lookupMeaning(word);
                    if (meaning == null) {
                        word = word.substring(0, word.length() - 1);
                        meaning = dictionary.lookupMeaning(word);
                    }
                } else if (word.contains("'s")) {
                    // Every occurrence of "'s" is removed, not just a trailing one, so "cat's"
                    // becomes "cat".
                    word = word.replace("'s", "");
                    meaning = dictionary.lookupMeaning(word);
                } else if (word.endsWith("s")) {
                    word = word.substring(0, word.length() - 1);
                    meaning = dictionary.lookupMeaning(word);
                } else {
                    word = word.toLowerCase();
                    meaning = dictionary.lookupMeaning(word);
                    if (meaning == null) {
                        word = word + "s";
                        meaning = dictionary.lookupMeaning(word);
                    }
                }
            }
            return meaning;
        }

        /**
         * Runs on the UI thread. The popup receives the spelling that matched, not the copied
         * text. FLAG_ACTIVITY_NEW_TASK is required because a service context has no task to start
         * an activity in.
         */
        protected void showResult(String result) {
            if (result == null) {
                new ShortGreenToast(context, getString(R.string.word_not_exists)).show();
            } else {
                Intent intent = new Intent(context, MeaningPopUpActivity.class);
                intent.setAction(Intent.ACTION_SEARCH);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("word", word);
                intent.putExtra("meaning", result);
                startActivity(intent);
            }

        }

        @Override
        protected String doInBackground(String... params) {
            return lookupWord(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }
    }
}
