package com.symevia.dictionary.adapters;

/**
 * One row of the recent and favourite lists: the row's _id and its word, both as text.
 */
public class WordItem {
    public String id;
    public String word;
}
