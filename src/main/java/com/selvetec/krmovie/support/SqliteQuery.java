/*
 * Keeps favourite videos in a table named favor. Each call opens the database file by name and
 * closes it before returning, so no connection is held between calls. favorTableCreate uses a
 * plain CREATE TABLE, which throws when the table already exists, so isTable has to be checked
 * first.
 */
package com.selvetec.krmovie.support;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selvetec.krmovie.entity.ManageData;

import java.util.ArrayList;

/**
 * The favourites kept in the app's SQLite database.
 */
public class SqliteQuery {
    private final Context mContext;
    private final String mDbName;

    public SqliteQuery(Context context, String dbName) {
        mContext = context;
        mDbName = dbName;
    }

    private SQLiteDatabase open() {
        return mContext.openOrCreateDatabase(mDbName, Context.MODE_PRIVATE, null);
    }

    public boolean isTable(String table) {
        SQLiteDatabase db = open();
        // Looks the name up in sqlite_master; the cursor has a first row only when a table of that
        // name exists.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table})) {
            return c.moveToFirst();
        } finally {
            db.close();
        }
    }

    public void favorTableCreate() {
        SQLiteDatabase db = open();
        db.execSQL("CREATE TABLE favor (videoId TEXT PRIMARY KEY, thumbUrl TEXT, title TEXT, date TEXT, hits TEXT, playTime TEXT, author TEXT)");
        db.close();
    }

    /**
     * videoId is the primary key. Inserting an id that is already stored makes insert fail and
     * return -1 without throwing, and the stored row is kept.
     */
    public void favorInsert(String videoId, String thumbUrl, String title, String date, String hits, String playTime, String author) {
        ContentValues values = new ContentValues();
        values.put("videoId", videoId);
        values.put("thumbUrl", thumbUrl);
        values.put("title", title);
        values.put("date", date);
        values.put("hits", hits);
        values.put("playTime", playTime);
        values.put("author", author);
        SQLiteDatabase db = open();
        db.insert("favor", null, values);
        db.close();
    }

    public void favorDelete(String videoId) {
        SQLiteDatabase db = open();
        db.delete("favor", "videoId = ?", new String[]{videoId});
        db.close();
    }

    /**
     * The stored favourites, oldest first, each marked favoured ("Y").
     */
    public ArrayList<ManageData> favorSelect() {
        ArrayList<ManageData> list = new ArrayList<>();
        SQLiteDatabase db = open();
        // Columns are selected in the ManageData constructor's order, not the table's, so thumbUrl
        // comes before videoId. favor is set to Y and addList to N for every row.
        try (Cursor c = db.rawQuery("SELECT thumbUrl, videoId, title, date, hits, playTime, author FROM favor ORDER BY rowid", null)) {
            while (c.moveToNext()) {
                list.add(new ManageData(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5), c.getString(6), "Y", "N"));
            }
        } finally {
            db.close();
        }
        return list;
    }
}
