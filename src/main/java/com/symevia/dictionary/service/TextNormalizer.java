package com.symevia.dictionary.service;

/**
 * Turns selected or copied text into one word to look up.
 */
public class TextNormalizer {

    /**
     * Trims the text and strips the punctuation around the word; an inner apostrophe stays
     * ("John's"). Returns null when no word, or more than one, is left. lowerCase lower-cases it.
     */
    public static String normalize(String text, boolean lowerCase) {
        if (text == null) {
            return null;
        }
        String word = text.trim()
                .replaceAll("^[\\p{Punct}\\s]+", "")
                .replaceAll("[\\p{Punct}\\s]+$", "");
        if (word.isEmpty() || word.split("\\s+").length != 1) {
            return null;
        }
        return lowerCase ? word.toLowerCase() : word;
    }
}
