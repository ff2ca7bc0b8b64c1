/*
 * Opens the "dict_history" database at version 1. Its only table, history_query, holds an
 * auto-numbered id, the word, an integer type and the time stored as text.
 */
package com.youdao.hanyu.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The Dict generation's own database: its query history. */
public class DatabaseHelper extends SQLiteOpenHelper {
	public DatabaseHelper(Context context) {
		super(context, "dict_history", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// This runs only when the database file is first created, not on later opens.
		db.execSQL("create table history_query(id integer primary key autoincrement, word text, type integer, time text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
