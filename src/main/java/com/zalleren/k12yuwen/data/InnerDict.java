/*
 * Inner dictionaries shipped as split assets: Datar.init reassembles each into innerDict/<name>
 * when ver changes and keeps the opened database in db.
 */
package com.zalleren.k12yuwen.data;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public enum InnerDict{
	wordBasic(1, 14),
	wordsBasic(1, 19),
	dailyIdiom(1, 1),
	;
	public final int ver;//版本号
	public final int packNum;//该字典共计分成多少块
	
	public SQLiteDatabase db;
	public File dbFile;
	
	InnerDict(int ver,int packNum) {
		this.ver = ver;
		this.packNum = packNum;
	}
}
