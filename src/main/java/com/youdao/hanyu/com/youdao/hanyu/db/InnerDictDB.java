/*
 * Built-in dictionaries: each constant carries its version, number of asset parts and required
 * free space, and DBManager fills in its file and opened database.
 */
package com.youdao.hanyu.com.youdao.hanyu.db;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Built-in dictionaries, shipped in assets as innerDict/<name>/<name>.0..packNum-1: version, pack
 * count, bytes needed, and the opened database and its file.
 */
public enum InnerDictDB {

    innerWord(3, 13, 5120),
    innerWords(3, 20, 3072),
    dailyIdiom(1, 1, 20480),
    index(410, 3, 5120);

    /**
     * Compared with the stored innerDict_<name>_ver; raising it makes the next start delete and
     * recopy the dictionary.
     */
    public final int ver;
    public final int packNum;
    public final long size;

    /**
     * Null until opened by init or initInnerDict.
     */
    public SQLiteDatabase db;

    public File dbFile;

    InnerDictDB(int ver, int packNum, long size) {
        this.ver = ver;
        this.packNum = packNum;
        this.size = size;
    }
}
