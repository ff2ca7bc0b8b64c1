/*
 * The app's own writable databases, each with a version and the model class its single table is
 * built from; DBManager sets the file and handle.
 */
package com.youdao.hanyu.com.youdao.hanyu.db;

import android.database.sqlite.SQLiteDatabase;

import com.youdao.hanyu.com.youdao.hanyu.db.model.ClassicalCache;
import com.youdao.hanyu.com.youdao.hanyu.db.model.Favorite;
import com.youdao.hanyu.com.youdao.hanyu.db.model.Suggest;

import java.io.File;

/** The app's own databases, one table each, created from the model class by TSQLite4Android. */
public enum RuntimeDB {

    favorite(1, Favorite.class),
    history(1, Suggest.class),
    classicalCache(1, ClassicalCache.class);

    /**
     * Compared with the stored db_<name>_ver, default 1; raising it drops this database's stored
     * rows at the next init.
     */
    public final int ver;
    public final Class<?> modelCls;

    public SQLiteDatabase db;

    /**
     * Points first to the external db folder and then, after getOldBackupFile, to the databases
     * folder.
     */
    public File dbFile;

    RuntimeDB(int ver, Class<?> modelCls) {
        this.ver = ver;
        this.modelCls = modelCls;
    }
}
