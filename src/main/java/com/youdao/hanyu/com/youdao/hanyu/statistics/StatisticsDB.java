/*
 * Wraps a given SQLite database as a FIFO queue of JSON lines keyed by an autoincrement id. A
 * batch is handled by reading maxId(), then queryBeforeId and deleteBeforeId with that same id;
 * lines pushed in between get larger ids and stay in the queue.
 */
package com.youdao.hanyu.com.youdao.hanyu.statistics;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * Queue of statistics log lines (JSON) waiting for upload, in table log(_id, json).
 */
public class StatisticsDB {

    private static final String TABLE = "log";

    private final SQLiteDatabase db;

    public StatisticsDB(SQLiteDatabase db) {
        this.db = db;
        // "if not exists" makes construction harmless on a database that already has the table.
        // AUTOINCREMENT ensures ids never repeat, even after deletes.
        db.execSQL("create table if not exists " + TABLE + "(_id integer primary key autoincrement, json text)");
    }

    public int count() {
        return (int) DatabaseUtils.queryNumEntries(db, TABLE);
    }

    /** Adds one line; returns its id. */
    public long push(String json) {
        ContentValues cv = new ContentValues();
        cv.put("json", json);
        // SQLiteDatabase.insert returns -1 when the row could not be inserted.
        return db.insert(TABLE, null, cv);
    }

    public long maxId() {
        // An empty table gives 0. Ids start at 1, so querying or deleting up to 0 touches nothing.
        return DatabaseUtils.longForQuery(db, "select ifnull(max(_id),0) from " + TABLE, null);
    }

    /** The lines with an id up to id, oldest first; column 0 is the JSON. */
    public Cursor queryBeforeId(long id) {
        return db.rawQuery("select json from " + TABLE + " where _id<=? order by _id", new String[]{String.valueOf(id)});
    }

    public void deleteBeforeId(long id) {
        db.delete(TABLE, "_id<=?", new String[]{String.valueOf(id)});
    }

    public void deleteAll() {
        db.delete(TABLE, null, null);
    }

    public void close() {
        db.close();
    }
}
