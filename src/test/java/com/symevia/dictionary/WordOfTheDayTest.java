/*
 * Covers the word-of-the-day screen. On a newly prepared dictionary it shows catalyst and
 * schedules a repeating daily alarm whose intent targets GetWordOfTheDayIntentService. Running
 * that service stores a word that the next opened screen shows. WordDatabase.getWordOfTheDay gives
 * each of the six test words once and then null. The screen's favourite button stores the word and
 * shows a toast, and its speech button speaks it.
 */
package com.symevia.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.ontouch.dictionary.premium.R;
import com.symevia.dictionary.activities.WordOfTheDayActivity;
import com.symevia.dictionary.service.GetWordOfTheDayIntentService;
import com.symevia.dictionary.storage.WordDatabase;
import com.symevia.dictionary.storage.RecentFavoriteDatabase;
import com.symevia.dictionary.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Job 8, and job 5 on the word of the day. */
public class WordOfTheDayTest extends AppTestCase {

    private WordOfTheDayActivity open() {
        return Robolectric.buildActivity(WordOfTheDayActivity.class).setup().get();
    }

    @Test
    public void screenShowsTheStoredWordAndItsDailyAlarmStoresTheNext() {
        prepareDictionary();
        WordOfTheDayActivity screen = open();
        assertTrue(shownPage(screen.findViewById(R.id.web_view_word_of_the_day_activity)).contains(heading("catalyst")));

        // The first scheduled alarm must repeat every AlarmManager.INTERVAL_DAY milliseconds.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The alarm's PendingIntent keeps the intent it was made from. Reading it back lets the
        // test start the same service directly.
        Intent daily = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(GetWordOfTheDayIntentService.class.getName(), daily.getComponent().getClassName());

        // The raw preference file and key are read so the test can tell when the service has
        // written, since startCommand may return before the word is stored.
        SharedPreferences stored = app.getSharedPreferences("myLanguage", Context.MODE_PRIVATE);
        // Starts the service with flags 0 and start id 1, the way a delivered alarm would start
        // it.
        Robolectric.buildService(GetWordOfTheDayIntentService.class, daily).create().startCommand(0, 1);
        waitFor(() -> stored.contains("com.lexicon.extra.WORD_OF_THE_DAY_KEY"));
        // Read only after the key exists. A newly built screen must then show this word rather
        // than catalyst.
        String word = new AppPreferences(app).getWordOfTheDay();
        WebView next = open().findViewById(R.id.web_view_word_of_the_day_activity);
        assertTrue(shownPage(next).contains(heading(word)));
    }

    @Test
    public void eachWordOfTheDayComesOnceThenNoneIsLeft() {
        prepareDictionary();
        WordDatabase dictionary = new WordDatabase(app);
        Set<String> words = new HashSet<>();
        // Six draws, one for each word in the test data. Because the result is a set, a repeated
        // word would leave the set smaller than the expected one.
        for (int i = 0; i < 6; i++) {
            words.add(dictionary.getWordOfTheDay());
        }
        assertEquals(new HashSet<>(Arrays.asList("catalyst", "garden", "ocean", "planet", "music", "friend")), words);
        // The seventh draw finds no word left and returns null.
        assertNull(dictionary.getWordOfTheDay());
    }

    @Test
    public void favouriteAndSpeakTheWordOfTheDay() {
        prepareDictionary();
        WordOfTheDayActivity screen = open();
        screen.findViewById(R.id.fab_favorite).performClick();
        assertEquals("Word added to Favorite", lastToast());
        assertTrue(new RecentFavoriteDatabase(app).isFavorite("catalyst"));
        screen.findViewById(R.id.fab_speech).performClick();
        // The screen's TextToSpeech is taken from the shadow's record of the last instance
        // created, as the screen does not hand it out.
        assertEquals("catalyst", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }
}
