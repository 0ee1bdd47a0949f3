/*
 * Keeps the search history in one SQLite table of titles, whose autoincrement _id gives insert
 * order. getAll reads the titles newest first by descending _id. add inserts a row, delete removes
 * every row with a title, and trim drops the single row with the smallest _id on each call.
 */
package com.calbevex.easytouch.holo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calbevex.easytouch.holo.data.entity.HistoryItem;

import java.util.ArrayList;

/**
 * The search history, newest first.
 */
public class HistoryStore extends SQLiteOpenHelper {

    public HistoryStore(Context context) {
        super(context, "search_history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids growing even after deletes, so _id order stays insert order.
        db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<HistoryItem> getAll() {
        ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();
        // Titles are not unique, so a query added twice comes back twice.
        Cursor cursor = getReadableDatabase().query("history", new String[] {"title"}, null, null, null, null,
                "_id DESC");
        try {
            while (cursor.moveToNext()) {
                HistoryItem item = new HistoryItem();
                item.title = cursor.getString(0);
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    public void add(HistoryItem item) {
        ContentValues values = new ContentValues();
        values.put("title", item.title);
        getWritableDatabase().insert("history", null, values);
    }

    /** Removes every entry with the item's title. */
    public void delete(HistoryItem item) {
        getWritableDatabase().delete("history", "title = ?", new String[] {item.title});
    }

    /** Removes the oldest entry. */
    public void trim() {
        getWritableDatabase().execSQL("DELETE FROM history WHERE _id = (SELECT MIN(_id) FROM history)");
    }
}
