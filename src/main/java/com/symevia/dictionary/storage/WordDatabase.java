/*
 * Stores and reads dictionary entries in a bundled SQLite file, with one table for each ASCII
 * first letter and one shared table for every other first character. Each data method gets the
 * database from the shared DatabaseHelper, picks a table from the word's first character and runs
 * its query. It closes what it opened in finally and turns exceptions into a default return value.
 * Meanings are built as a small JSON string, AES-encrypted and stored as Base64; loadMeaning
 * decrypts and joins every row that shares a content_id. DatabaseHelper can also copy the file
 * from app assets when it is missing or its saved version differs.
 */
package com.symevia.dictionary.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import com.symevia.dictionary.utils.WordFormatter;

/**
 * Holds only the shared helper, so several instances can exist at once and all work on the same
 * database file.
 */
public class WordDatabase {
    private DatabaseHelper helper = null;
    public WordDatabase(Context ctx){
        // Opening a writable database here makes a file that cannot be opened fail during
        // construction rather than at the first query.
        this.helper = DatabaseHelper.getInstance(ctx.getApplicationContext());
        this.helper.getWritableDatabase();
    }

    /**
     * Reverses encrypt by Base64-decoding the stored text and then decrypting it with the same key
     * and the provider's default AES transformation. The key, the algorithm string and the Base64
     * flags must match encrypt exactly, or no stored meaning can be read back.
     */
    private static String decrypt(String message)
            throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        final String key = "YOUR_AES_KEY_16B";
        // The key bytes must be 16, 24 or 32 long to form an AES key; any other length makes init
        // throw InvalidKeyException.
        SecretKeySpec key_ = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, key_);
        byte[] decrypted = cipher.doFinal(Base64.decode(message, Base64.DEFAULT));
        // Decoding uses the platform default charset while encrypt used UTF-8; on Android the
        // default is UTF-8, so the text round-trips unchanged.
        return new String(decrypted);
    }

    private static String encrypt(String message) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        final String key = "YOUR_AES_KEY_16B";
        SecretKeySpec key_ = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, key_);
        byte[] encrypted = cipher.doFinal(message.getBytes("UTF-8"));
        // Base64.DEFAULT breaks long output into lines, and Base64.decode in decrypt accepts those
        // line breaks.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    /**
     * Adds a new word under a fresh content_id, which is the table's current maximum plus 20: a
     * maximum of 140 gives 160. Returns the inserted row id, -1 if SQLite rejects the insert, or 0
     * if anything throws first.
     */
    public long addWord(String word, String pos, String def, String ex_, char first_char){
        SQLiteDatabase db= null;
        Cursor cursor = null;
        long newId = 0;
        long retStatus = 0;
        ContentValues values;
        StringBuilder meaning = new StringBuilder();
        values = new ContentValues();
        // A non-empty example adds an ex array; otherwise only def is written. For example, word
        // run, pos verb, def move fast and an empty example give
        // {"1":{"pos":"verb","sense":[{"def":"move fast"}]},"word":"run"}. Double quotes are
        // removed from def and the example, but pos and word are appended as given. This check
        // runs before the try, so a null ex_ throws out of the method.
        if(ex_.length() != 0) {
            meaning.append("{\"1\":{\"pos\":\"");
            meaning.append(pos);
            meaning.append("\",\"sense\":[{\"ex\":[\"");
            meaning.append(ex_.replace("\"",""));
            meaning.append("\"],\"def\":\"");
            meaning.append(def.replace("\"",""));
            meaning.append("\"}]},\"word\":\"");
            meaning.append(word);
            meaning.append("\"}");
        }else{
            meaning.append("{\"1\":{\"pos\":\"");
            meaning.append(pos);
            meaning.append("\",\"sense\":[{\"def\":\"");
            meaning.append(def.replace("\"",""));
            meaning.append("\"}]},\"word\":\"");
            meaning.append(word);
            meaning.append("\"}");
        }
        try{
            db = helper.getWritableDatabase();
            // Only ASCII letters select a letter table, whose name ends in the character exactly
            // as passed. SQLite table names ignore case, so 'a' and 'A' reach the same table.
            // Digits, punctuation and accented letters all go to the shared table.
            if((first_char >= 'a' && first_char <= 'z') || (first_char >= 'A' && first_char <= 'Z')) {//english words
                cursor = db.rawQuery("Select max(content_id) as content_id from vaibhav" + first_char,new String[]{});
            }else{// non english words
                cursor = db.rawQuery("Select max(content_id) as content_id from vaibhavanother",new String[]{});
            }
            // max() always returns exactly one row, so this loop body runs once.
            while(cursor.moveToNext()){
                newId = cursor.getInt(cursor.getColumnIndex("content_id")) + 20L;
            }
           values.put("word",word);
           values.put("content_id",newId);
           // Only the meaning column is encrypted. The word stays plain text so exact lookups and
           // prefix searches can match it in SQL.
           values.put("meaning",encrypt(meaning.toString()));
           if((first_char >= 'a' && first_char <= 'z') || (first_char >= 'A' && first_char <= 'Z')) {//english words
               retStatus = db.insert("vaibhav" + first_char, null, values);
           }else{// non-english words
               retStatus = db.insert("vaibhavanother", null, values);
           }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if(db != null)
                db.close();

            if(cursor != null)
                cursor.close();
        }
        return retStatus;
    }

    /**
     * Returns a random word not yet handed out and marks it used, or null on error.
     */
    public String getWordOfTheDay(){
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String word = null;
        try{
            db = helper.getWritableDatabase();
            // Only unused words are picked, so once every word is used there is none (null).
            cursor = db.rawQuery("SELECT * FROM word_of_the_day WHERE is_used <> 'yes' COLLATE NOCASE ORDER BY RANDOM() LIMIT 1",new String[]{});
            // Because of LIMIT 1, this loop body runs at most once.
            while(cursor.moveToNext()){
                if(cursor.getString(cursor.getColumnIndex("is_used")).equalsIgnoreCase("yes")) {
                    word = getWordOfTheDay();
                }else {
                    word = cursor.getString(cursor.getColumnIndex("word"));
                    // The update matches by word text, so every row with that word is marked used
                    // together.
                    db.execSQL("UPDATE word_of_the_day SET is_used='yes' where word=?", new Object[]{word});
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if(db != null)
                db.close();
            if(cursor != null)
                cursor.close();
        }
        return word;
    }

    /**
     * Collects every row with this content_id from the table chosen by word's first character, so
     * a word saved several times shows all its meanings. Each meaning is formatted and followed by
     * <hr>. The list is sorted longest first and joined, the final <hr> is cut and double quotes
     * are backslash-escaped. For example, formatted meanings A (50 chars) and B (30 chars) give
     * A<hr>B. Returns "" when no row qualifies, or when decryption throws, because retVal is only
     * filled after the loop.
     */
    public String loadMeaning(int id, String word){
        SQLiteDatabase db = null;
        // word must be non-empty: charAt(0) runs outside the try, so an empty word throws out of
        // the method.
        char first_char = word.charAt(0);
        String[] projection = {"content_id", "meaning" };
        Cursor cursor = null;
        String retVal = "";
        try{
            db = helper.getWritableDatabase();
            if((first_char >= 'a' && first_char <= 'z') || (first_char >= 'A' && first_char <= 'Z')) {//english words
                cursor = db.query("vaibhav" + first_char, projection, "content_id=\"" + id + "\"", null, null, null, null);
            }else {// non-english words
                cursor = db.query("vaibhavanother", projection, "content_id=\"" + id + "\"", null, null, null, null);
            }
            int cur_meaning_count = 0;
            List<String> meaningList = new ArrayList<String>();
            while(cursor.moveToNext()){
                cur_meaning_count++;
                String temp = cursor.getString(cursor.getColumnIndex("meaning"));
                // Stored values of two characters or fewer are skipped without being decrypted.
                if(temp.length() > 2) {
                    meaningList.add(WordFormatter.format(decrypt(temp))+"<hr>");
                }
            }
            // Every entry already carries the same <hr> suffix, so appending it before sorting
            // does not change the length order.
            Collections.sort(meaningList, new WordComparator());
            for (String s : meaningList) {
                retVal += s;
            }
            // Both checks hold whenever at least one meaning was kept, so quote escaping happens
            // only in that case.
            if(retVal.endsWith("<hr>")) {
                if(cur_meaning_count > 0){
                    retVal = retVal.substring(0, retVal.length()-"<hr>".length());
                    retVal = retVal.replace("\"", "\\\"");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(db != null)
                db.close();

            if(cursor != null)
                cursor.close();
        }
        return retVal;
    }

    /**
     * Finds the word's content_id by exact match and passes it to loadMeaning; if several rows
     * match, the id from the last cursor row is used. Returns null when the word is absent, and ""
     * if the lookup throws.
     */
    public String lookupMeaning(String word){
        SQLiteDatabase db = null;
        Cursor cursor = null;
        char first_char = word.charAt(0);
        String meaning = "";
        int id = -1;
        try{
            db = helper.getWritableDatabase();
            if((first_char >= 'a' && first_char <= 'z') || (first_char >= 'A' && first_char <= 'Z')) {//english words
                cursor = db.rawQuery("select * from vaibhav"+first_char+" where word=?",new String[]{word});
            }else {// non-english words
                cursor = db.rawQuery("select * from vaibhavanother where word=?",new String[]{word});
            }
            while(cursor.moveToNext()){
                id = cursor.getInt(cursor.getColumnIndex("content_id"));
            }
            if(id != -1){
                meaning = meaning + loadMeaning(id,word);
            }else{
                meaning = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(db != null)
                db.close();
            if(cursor != null)
                cursor.close();
        }
        return meaning;
    }

    public List<WordEntry> searchWords(String prefix, char firstChar){
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<WordEntry> items = new ArrayList<>();
        // Appending % makes this a starts-with match. The prefix is not escaped, so any % or _
        // inside it acts as a wildcard, and SQLite's LIKE ignores ASCII case.
        String[] args = new String[] { prefix + "%" };
        String[] projection = {"content_id", "word"};
        try{
            db = helper.getWritableDatabase();
            // A letter table returns at most 20 matches sorted case-insensitively. The shared
            // table returns every match, one per distinct word through GROUP BY, with no ORDER BY.
            // An error yields an empty list.
            if((firstChar >= 'a' && firstChar <= 'z') || (firstChar >= 'A' && firstChar <= 'Z')) {//english words
                cursor = db.query(false, "vaibhav"+firstChar,  // The table to query
                        projection,   // The array of columns to return (pass null to get all)
                        "word LIKE ?", args, null, null, "word COLLATE NOCASE", "20");
            }else {// non-english words
                cursor = db.query("vaibhavanother",  // The table to query
                        projection,   // The array of columns to return (pass null to get all)
                        "word LIKE ?", args, "word", null, null, null);
            }
            while(cursor.moveToNext()){
                WordEntry wordEntry = new WordEntry(cursor.getInt(cursor.getColumnIndex("content_id")),cursor.getString(cursor.getColumnIndex("word")));
                items.add(wordEntry);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(db != null)
                db.close();
            if(cursor != null)
                cursor.close();
        }
        return items;
    }

    /**
     * Adds another meaning for a word by reusing the content_id of an existing row with the same
     * word, so loadMeaning returns the old and new meanings together. For an absent word,
     * contentId stays 0 and the row is stored under 0. Returns the new row id, -1 on a rejected
     * insert, or 0 on an exception.
     */
    public long saveWord(String word, String pos, String def, String ex_, char first_char){
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String[] projection = {"content_id", "meaning" };
        long newRowId = 0;
        ContentValues values = new ContentValues();
        try{
            db = helper.getWritableDatabase();
            String tableName = null;
            int contentId = 0;
            if((first_char >= 'a' && first_char <= 'z') || (first_char >= 'A' && first_char <= 'Z')) {
                tableName = "vaibhav" + first_char;
                cursor = db.query("vaibhav"+first_char,projection,"word=?",new String[]{word},null,null,null);
            }else{
                tableName = "vaibhavanother";
                cursor = db.query("vaibhavanother",projection,"word=?",new String[]{word},null,null,null);
            }
            // When several rows match, the content_id of the last one is kept.
            while(cursor.moveToNext()){
                contentId = cursor.getInt(cursor.getColumnIndex("content_id"));
            }
            StringBuilder meaning = new StringBuilder();
            // Uses the same JSON layout as addWord.
            if(ex_.length() != 0) {
                meaning.append("{\"1\":{\"pos\":\"");
                meaning.append(pos);
                meaning.append("\",\"sense\":[{\"ex\":[\"");
                meaning.append(ex_.replace("\"",""));
                meaning.append("\"],\"def\":\"");
                meaning.append(def.replace("\"",""));
                meaning.append("\"}]},\"word\":\"");
                meaning.append(word);
                meaning.append("\"}");
            }else{
                meaning.append("{\"1\":{\"pos\":\"");
                meaning.append(pos);
                meaning.append("\",\"sense\":[{\"def\":\"");
                meaning.append(def.replace("\"",""));
                meaning.append("\"}]},\"word\":\"");
                meaning.append(word);
                meaning.append("\"}");
            }
            values.put("content_id", contentId);
            values.put("word",word);
            values.put("meaning",encrypt(meaning.toString()));
            newRowId = db.insert(tableName,null,values);

        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if(db != null)
                db.close();
            if(cursor != null)
                cursor.close();
        }
        return newRowId;
    }

    /**
     * Returns true when at least one row holds exactly this word in the chosen table. It returns
     * false when no row matches, and also when the query throws, so an error reads as absent.
     */
    public boolean wordExists(String word,char firstChar){
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String[] projection = {"word"};
        boolean isDuplicate = false;
        try{
            db = helper.getWritableDatabase();
            if((firstChar >= 'a' && firstChar <= 'z') || (firstChar >= 'A' && firstChar <= 'Z')) {
                cursor = db.query("vaibhav"+firstChar,projection,"word=?",new String[]{word},null,null,null);
            }else{
                cursor = db.query("vaibhavanother",projection,"word=?",new String[]{word},null,null,null);
            }
            if(cursor != null){
                if(cursor.getCount() > 0) {
                    isDuplicate = true;
                }else {
                    isDuplicate = false;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(db != null)
                db.close();
            if(cursor != null)
                cursor.close();
        }
        return isDuplicate;

    }

    /**
     * Replaces all meanings of a word with one new one. It finds the word's content_id, deletes
     * every row with that id, then inserts a single row under the same id. For an absent word
     * nothing is deleted and the row goes in under 0, as in saveWord.
     */
    public long replaceWord(String word, String pos, String def, String ex_, char first_char){
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String[] projection = {"content_id", "meaning" };
        long newRowId = 0;
        ContentValues values = new ContentValues();
        try{
            db = helper.getWritableDatabase();
            String tableName = null;
            int contentId = 0;
            if((first_char >= 'a' && first_char <= 'z') || (first_char >= 'A' && first_char <= 'Z')) {
                tableName = "vaibhav" + first_char;
                cursor = db.query("vaibhav"+first_char,projection,"word=?",new String[]{word},null,null,null);
            }else{
                tableName = "vaibhavanother";
                cursor = db.query("vaibhavanother",projection,"word=?",new String[]{word},null,null,null);
            }
            while(cursor.moveToNext()){
                contentId = cursor.getInt(cursor.getColumnIndex("content_id"));
            }
            String selection = "content_id=?";
            String[] selectionArgs = {contentId + ""};
            // This guard keeps an absent word from deleting rows already stored under id 0.
            if(contentId != 0) {
                // Deleting by content_id also removes rows of any other word that shares the id.
                db.delete(tableName, selection, selectionArgs);
            }
            StringBuilder meaning = new StringBuilder();
            if(ex_.length() != 0) {
                meaning.append("{\"1\":{\"pos\":\"");
                meaning.append(pos);
                meaning.append("\",\"sense\":[{\"ex\":[\"");
                meaning.append(ex_.replace("\"",""));
                meaning.append("\"],\"def\":\"");
                meaning.append(def.replace("\"",""));
                meaning.append("\"}]},\"word\":\"");
                meaning.append(word);
                meaning.append("\"}");
            }else{
                meaning.append("{\"1\":{\"pos\":\"");
                meaning.append(pos);
                meaning.append("\",\"sense\":[{\"def\":\"");
                meaning.append(def.replace("\"",""));
                meaning.append("\"}]},\"word\":\"");
                meaning.append(word);
                meaning.append("\"}");
            }
            values.put("content_id", contentId);
            values.put("word",word);
            values.put("meaning",encrypt(meaning.toString()));
            newRowId = db.insert(tableName,null,values);

        }catch(Exception e){
            e.printStackTrace();
            // Returning here still runs finally, so the database and cursor are closed before 0
            // comes back.
            return 0;
        }finally {
            if(db != null)
                db.close();
            if(cursor != null)
                cursor.close();
        }
        return newRowId;
    }


    /**
     * Removes every row in the chosen table whose word matches exactly, whatever its content_id;
     * failures are only printed.
     */
    public void deleteWord(String word, char first_char){
        SQLiteDatabase db = null;
        try{
            db = helper.getWritableDatabase();
            String selection = "word=?";
            String[] selectionArgs = {word};
            if((first_char >= 'a' && first_char <= 'z') || (first_char >= 'A' && first_char <= 'Z')) {
                db.delete("vaibhav"+first_char, selection, selectionArgs);
            }else{
                db.delete("vaibhavanother",selection, selectionArgs);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(db != null)
                db.close();
        }
    }

    // Orders meanings longest first.
    private class WordComparator implements Comparator<String>{
        @Override
        public int compare(String o1, String o2) {
            return compareByLength(o1,o2);
        }

        public int compareByLength(String firstWord, String secondWord) {
            // Swapping the arguments sorts by length, longest first: for lengths 30 and 50 this
            // returns a positive value, so the 50-character string comes first. Equal lengths
            // return 0 and keep cursor order, because Collections.sort is stable.
            return Integer.compare(secondWord.length(),firstWord.length());
        }
    }

    /**
     * A process-wide SQLiteOpenHelper whose onCreate and onUpgrade do nothing, so the tables and
     * data come entirely from the asset copy made by prepareDatabase.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Both fields are set once under the class lock in getInstance. databaseExists,
         * copyDatabase and prepareDatabase read appContext, so getInstance must have run before
         * any of them.
         */
        static DatabaseHelper instance = null;
        static Context appContext = null;
        public static synchronized DatabaseHelper getInstance(Context ctx){
            if(instance == null){
                //ctx.getApplicationContext() is a context of your application for ever.
                //ctx.getApplicationContext() will never die as long as your application lifetime.
                instance = new DatabaseHelper(ctx.getApplicationContext());
                // appContext keeps the context exactly as passed, while the helper itself was
                // built from the application context.
                appContext = ctx;
            }
            return instance;
        }
        public DatabaseHelper(Context context){
            // DB_VER is passed to SQLiteOpenHelper as the schema version; because onUpgrade is
            // empty, a version change there alters no tables.
            super(context, "vaibhav.db", null, DB_VER);

        }

        private boolean databaseExists(){
            File dbFile = appContext.getDatabasePath("vaibhav.db");
            return dbFile.exists();
        }

        /**
         * Copies the asset file over the database path in 1 KB chunks, then saves DB_VER in the
         * default shared preferences so prepareDatabase can tell the copy is current. The version
         * is saved only after the whole copy finishes without an IOException.
         */
        private void copyDatabase(){
            InputStream myInput = null;
            OutputStream myOutput = null;
            try {
                String databasePath = appContext.getDatabasePath("vaibhav.db").getParent();
                String databaseFile = appContext.getDatabasePath("vaibhav.db").getPath();

                File path = new File(databasePath);
                // mkdir creates only the last directory level, so if its parent is also missing
                // nothing is copied.
                if(path.exists() || path.mkdir()) {
                    myInput = appContext.getAssets().open("vaibhav.db");
                    myOutput = new FileOutputStream(databaseFile);
                    byte[] buffer = new byte[1024];
                    int size;
                    // read returns -1 at end of stream, which ends the loop; the size variable
                    // limits each write to the bytes actually read.
                    while ((size = myInput.read(buffer)) > 0) {
                        myOutput.write(buffer, 0, size);
                    }
                    myOutput.flush();
                    //Shared prefs for updating the database when the new version comes.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("db_ver", DB_VER);
                    // commit writes synchronously, so the saved version is on disk before the
                    // method returns.
                    editor.commit();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (myInput != null) {
                    try {
                        myInput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (myOutput != null) {
                    try {
                        myOutput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Keeps the local file in step with the asset. If a file exists and the version saved at
         * the last copy differs from DB_VER, the file is deleted, and a missing file is then
         * copied fresh. For example, a saved 10 against DB_VER 11 means delete and recopy, which
         * drops words added since the last copy. A missing preference reads as 1.
         */
        public void prepareDatabase(){
            if(databaseExists()){
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
                int vers = prefs.getInt("db_ver", 1); // default setting vers to 1
                if(DB_VER != vers) {
                    // If the delete fails, the file is still there, so the next check finds it and
                    // no copy is made.
                    if(!appContext.getDatabasePath("vaibhav.db").delete()){
                    }
                }
            }
            if(!databaseExists()){
                copyDatabase();
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * Raise this when a new asset database ships; prepareDatabase then replaces the local file
         * the next time it runs.
         */
        private static final int DB_VER = 11;

    }

}
