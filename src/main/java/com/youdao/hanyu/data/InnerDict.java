/*
 * Enumerates the bundled dictionary databases: each constant fixes a version, pack count and size,
 * and carries mutable db and dbFile slots shared through its enum singleton.
 */
package com.youdao.hanyu.data;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public enum InnerDict {

	innerWord(3, 13, 12859392),
	innerWords(3, 20, 21243456),
	dailyIdiom(1, 1, 20480),
	index(410, 3, 2894848);

	public final int ver;
	public final int packNum;
	public final long size;

	public SQLiteDatabase db;

	public File dbFile;

	private InnerDict(int ver, int packNum, long size) {
		this.ver = ver;
		this.packNum = packNum;
		this.size = size;
	}

}
