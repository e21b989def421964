/*
 * Tests WordDatabase on the dictionary that prepareDictionary copies in before each test.
 * lookupMeaning joins a word's entries with hr tags, longest first, with double quotes
 * backslash-escaped for the page script. It finds only the exact stored form, so a different case,
 * an inflection or a symbol gives null. searchWords returns the words that start with the typed
 * text from the table chosen by its character argument.
 */
package com.symevia.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.symevia.dictionary.storage.WordDatabase;
import com.symevia.dictionary.storage.WordEntry;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

/** The dictionary's look-ups over the shipped, encrypted word tables. */
public class WordDatabaseTest extends AppTestCase {
    /**
     * Rebuilt before every test, after the dictionary has been copied in, so that no test depends
     * on another's instance.
     */
    private WordDatabase dictionary;

    @Before
    public void copyDictionary() {
        prepareDictionary();
        dictionary = new WordDatabase(app);
    }

    @Test
    public void aWordsEntriesAreJoinedLongestFirstAndReadyForTheScript() {
        String run = dictionary.lookupMeaning("run");
        String[] entries = run.split("<hr>");
        assertEquals(2, entries.length);
        // Only the order is checked, not exact lengths: the first entry must be at least as long
        // as the second.
        assertTrue(entries[0].length() >= entries[1].length());
        assertTrue(run.contains("verb") && run.contains("noun"));
        // Double quotes reach the page's script escaped.
        assertTrue(dictionary.lookupMeaning("happy").contains("<span class=\\\"mix_in\\\"><b>synonyms</b> : glad"));
    }

    @Test
    public void wordsAreFoundExactlyInTheirFirstLettersTable() {
        assertTrue(dictionary.lookupMeaning("24/7").contains("<div class='wd'>24/7</div>"));
        // Matching is case-sensitive: the lowercase apple is present (the normalizer lowercases
        // it), but Apple gives null.
        assertNull(dictionary.lookupMeaning("Apple"));
        assertNull(dictionary.lookupMeaning("dogs"));
        assertNull(dictionary.lookupMeaning("#"));
    }

    @Test
    public void suggestionsStartWithTheTypedText() {
        // Passing 'c' selects the table for words beginning with c. In this data, ca gives cat
        // then catalyst in that order, and the 2 table holds 24/7.
        List<WordEntry> words = dictionary.searchWords("ca", 'c');
        assertEquals(2, words.size());
        assertEquals("cat", words.get(0).getWord());
        assertEquals("catalyst", words.get(1).getWord());
        assertEquals("24/7", dictionary.searchWords("2", '2').get(0).getWord());
    }
}
