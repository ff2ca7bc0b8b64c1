/*
 * Lists the user databases. Each constant pairs a schema version with the model class its table is
 * built from. The db and dbFile fields are public and mutable, and this enum never sets them, so
 * they stay null until other code assigns them.
 */
package com.youdao.hanyu.data;

import android.database.sqlite.SQLiteDatabase;

import com.youdao.hanyu.com.youdao.hanyu.db.model.ClassicalCache;
import com.youdao.hanyu.com.youdao.hanyu.db.model.Favorite;
import com.youdao.hanyu.data.model.Suggest;

import java.io.File;

/** The user's own databases, one table each, created from the model class. */
public enum DB {
	favorite(1, Favorite.class),
	history(1, Suggest.class),
	classicalCache(1, ClassicalCache.class);

	public final int ver;
	public final Class<?> modelCls;
	public SQLiteDatabase db;
	public File dbFile;

	DB(int ver, Class<?> modelCls) {
		this.ver = ver;
		this.modelCls = modelCls;
	}
}
