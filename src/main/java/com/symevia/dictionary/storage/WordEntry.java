/*
 * Holds a numeric id and a word given at construction, read through two getters.
 */
package com.symevia.dictionary.storage;

public class WordEntry {
    int id;
    String word;
    public WordEntry(int id, String word){
        this.id=id;
        this.word=word;
    }
    public int getId(){
        return this.id;
    }
    public String getWord(){
        return this.word;
    }
}
