package com.symevia.dictionary.service;

import android.app.IntentService;
import android.content.Intent;

import com.symevia.dictionary.storage.WordDatabase;
import com.symevia.dictionary.utils.AppPreferences;

/**
 * Started by WordOfTheDayActivity's daily alarm: stores the next word of the day.
 */
public class GetWordOfTheDayIntentService extends IntentService {

    public GetWordOfTheDayIntentService() {
        super("GetWordOfTheDayIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String word = new WordDatabase(this).getWordOfTheDay();
        // Without a new word the stored one stays.
        if (word != null) {
            new AppPreferences(this).setWordOfTheDay(word);
        }
    }
}
