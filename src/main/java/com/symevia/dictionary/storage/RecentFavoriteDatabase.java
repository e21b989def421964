/*
 * Keeps two word lists, favorites and recent lookups, in a SQLite database named "other_new". Its
 * two tables have the same layout: an autoincrement _id and a c1_word text column. Each method
 * gets a database from the nested DatabaseHelper, runs one query, insert or delete, and closes the
 * database in finally. Exceptions are printed and turn into a null cursor, false or 0. Sorting by
 * _id descending gives newest first, because AUTOINCREMENT ids grow with each insert.
 */
package com.symevia.dictionary.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecentFavoriteDatabase {
    /**
     * One helper per instance, and every method asks it for a writable database.
     */
    private DatabaseHelper helper;

    public RecentFavoriteDatabase(Context context) {
        helper = new DatabaseHelper(context);
    }


    /**
     * Returns every favorite row, _id and c1_word, newest first, with the cursor already on its
     * first row. The caller must close it. If the query throws, the result is null.
     */
    public Cursor getFavorites() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getWritableDatabase();

            //Define the columns required for reading
            String[] columns = {"_id", "c1_word"};
            String sortOrder = "_id DESC";

            cursor = db.query(
                    "favorite",           // Table to query
                    columns,              // Columns required to return
                    null,                  // Columns for where clause
                    null,                  // Values for where clause
                    null,
                    null,
                    sortOrder);            // Sort Order
            // Callers read from the first row without moving the cursor themselves. On an empty
            // table this returns false and getCount is 0.
            cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }

        }
        return cursor;
    }


    /**
     * Inserts without checking for an existing row, so the same word can be stored twice. Failures
     * are only printed.
     */
    public void addFavorite(String word) {


        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("c1_word", word);

            db.insert("favorite", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }


    }

    /**
     * Deletes every favorite row and returns how many were removed. The result is 0 for an empty
     * table or when an exception occurs.
     */
    public int clearFavorites() {

        SQLiteDatabase db = null;
        int result = 0;

        try {
            db = helper.getWritableDatabase();
            result = db.delete("favorite", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return result;
    }

    /**
     * Removes every row whose c1_word equals the word exactly. The word is bound as a ? argument
     * rather than placed in the SQL text.
     */
    public void removeFavorite(String word) {

        SQLiteDatabase db = null;

        String selection = "c1_word=?";
        String[] selectionArgs = {word};

        try {
            db = helper.getWritableDatabase();
            db.delete("favorite", selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /*
    Methods for Recent Contents
     */
    public Cursor getRecentTop() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getWritableDatabase();
            //Define the columns required for reading
            String[] columns = {"_id", "c1_word"};
            String sortOrder = "_id DESC";

            // The same query as getAllRecent but capped at five rows, so only the five newest
            // recent words come back, newest first.
            cursor = db.query(
                    "recent",           // Table to query
                    columns,              // Columns required to return
                    null,                  // Columns for where clause
                    null,                  // Values for where clause
                    null,
                    null,
                    sortOrder,            // Sort Order
                    "5");                  // Limit the result to 5 rows
            cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return cursor;
    }

    /**
     * True when at least one row matches the word. It returns false for no match or on an
     * exception, and it closes both the database and the cursor.
     */
    public boolean isFavorite(String word){
        SQLiteDatabase db = null;
        Cursor cursor = null;

        String [] columns={"c1_word"};
        boolean isFav=false;

        try{
            db = helper.getWritableDatabase();
            cursor=db.query("favorite",columns,"c1_word=?",new String[]{word},null,null,null);
            if(cursor != null && cursor.getCount() > 0){
                isFav=true;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally {
            if(db!=null)
                db.close();
            if(cursor!=null)
                cursor.close();

        }
        return isFav;
    }

    /**
     * Deletes all rows for the word and then inserts it again, so it keeps a single row with the
     * highest _id and moves to the front. For example, with rows 1 "cat" and 2 "dog",
     * replaceRecent("cat") leaves 2 "dog" and 3 "cat", which read back as cat, dog. It returns the
     * new row id, -1 if the insert fails, or 0 if an exception occurs first.
     */
    public long replaceRecent(String word){
        SQLiteDatabase db=null;
        String selection = "c1_word=?";
        String[] selectionArgs = {word};
        ContentValues values=new ContentValues();
        long rowId=0;
        try {
            db = helper.getWritableDatabase();
            db.delete("recent",selection,selectionArgs);
            values.put("c1_word",word);
            rowId=db.insert("recent",null,values);
        }catch (Exception e){
            e.printStackTrace();
        }
        finally {
            if (db != null) {
                db.close();
            }
        }
        return rowId;
    }

    /**
     * Like getRecentTop but with no row limit.
     */
    public Cursor getAllRecent() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getWritableDatabase();
            //Define the columns required for reading
            String[] columns = {"_id", "c1_word"};
            String sortOrder = "_id DESC";

            cursor = db.query(
                    "recent",           // Table to query
                    columns,              // Columns required to return
                    null,                  // Columns for where clause
                    null,                  // Values for where clause
                    null,
                    null,
                    sortOrder);            // Sort Order
            cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return cursor;
    }

    /**
     * Deletes every recent row and returns how many were removed, or 0 on an exception.
     */
    public int clearRecent() {

        SQLiteDatabase db = null;
        int result = 0;

        try {
            db = helper.getWritableDatabase();
            result = db.delete("recent", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return result;
    }

    /**
     * The same check as isFavorite, run against the recent table.
     */
    public boolean isRecent(String word) {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        String[] columns = {"c1_word"};
        boolean isRec = false;

        try {
            db = helper.getWritableDatabase();
            cursor = db.query("recent", columns, "c1_word=?", new String[]{word}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                isRec = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
            if (cursor != null)
                cursor.close();

        }
        return isRec;


    }

    /**
     * A plain insert with no delete first, so unlike replaceRecent it can leave duplicate rows for
     * one word.
     */
    public void addRecent(String word) {


        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("c1_word", word);

            db.insert("recent", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }


    }
    /**
     * Returns the number of rows deleted, which is more than 1 when the word was stored several
     * times.
     */
    public int removeRecent(String word) {

        SQLiteDatabase db = null;

        String selection = "c1_word=?";
        String[] selectionArgs = {word};

        int result = 0;

        try {
            db = helper.getWritableDatabase();
            result = db.delete("recent", selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    /**
     * Opens or creates the "other_new" database at schema version 1.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "other_new", null, 1);
        }

        /**
         * Runs only when the database file is first created, and builds both tables in one pass.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {


            String Favourite = "CREATE TABLE favorite(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "c1_word TEXT NOT NULL);";
            String Recent = "CREATE TABLE recent(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "c1_word TEXT NOT NULL);";

            db.execSQL(Favourite);
            db.execSQL(Recent);


        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

        }

    }

}
