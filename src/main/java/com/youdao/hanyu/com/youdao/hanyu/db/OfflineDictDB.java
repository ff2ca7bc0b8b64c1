/*
 * Downloadable dictionaries: each constant carries the data shown before download and the version
 * expected, plus the state DBManager sets after looking for its file. The descriptive fields are
 * mutable, while decrypteHandler stays fixed per constant.
 */
package com.youdao.hanyu.com.youdao.hanyu.db;

import android.database.sqlite.SQLiteDatabase;

import com.youdao.hanyu.data.OfflineDict.DecrypteHandler;

import java.io.File;

/**
 * Downloadable offline dictionaries (table data(key,val)). The descriptive fields are defaults that
 * the offline_dict_list_config answer overwrites.
 */
public enum OfflineDictDB {

    hh("现代汉语大词典", 3, "http://offline-dict.example/k12dict/offlineDict/hh/3", "收录 113845 个词条", 17388803L, 57208832L, DecrypteHandler.hh),
    idiom("成语词典", 3, "http://offline-dict.example/k12dict/offlineDict/idiom/3", "收录 43369 个成语  ", 9737385L, 26980352L, DecrypteHandler.def),
    wordNet("网络释义(字)", 1, "http://offline-dict.example/k12dict/offlineDict/wordNet/1", "收录 21423 个汉字  ", 1735869L, 13018112L, DecrypteHandler.def),
    wordsNet("网络释义(词)", 2, "http://offline-dict.example/k12dict/offlineDict/wordsNet/2", "收录 68811 个词语  ", 7326471L, 42134528L, DecrypteHandler.def),
    wordBasic("词组", 1, "http://offline-dict.example/k12dict/offlineDict/wordBasic/1", "收录 12117 个汉字", 3481432L, 9762816L, DecrypteHandler.def),
    wordsBasic("近反义词", 1, "http://offline-dict.example/k12dict/offlineDict/wordsBasic/1", "收录 23740 个词语", 1117657L, 2721792L, DecrypteHandler.def);

    public String name;
    /**
     * Compared with the stored offlineDict_<name>_ver; a mismatch sets isOutDate and
     * offlineDictRebuild records it after a new download.
     */
    public int ver;
    public String url;
    public String recMsg;
    /**
     * Both sizes are byte counts, compressed for the download and uncompressed for the stored
     * file.
     */
    public long compressedSize;
    public long unCompressedSize;
    public final DecrypteHandler decrypteHandler;

    /**
     * True only after its file has been opened, in init or offlineDictRebuild; db is non-null
     * exactly then.
     */
    public boolean isAvailable;
    public boolean isOutDate;

    public SQLiteDatabase db;

    /**
     * Set by init from the store position; offlineDictRebuild writes to this file, not to the
     * current position.
     */
    public File dbFile;

    OfflineDictDB(String name, int ver, String url, String recMsg, long compressedSize, long unCompressedSize, DecrypteHandler decrypteHandler) {
        this.name = name;
        this.ver = ver;
        this.url = url;
        this.recMsg = recMsg;
        this.compressedSize = compressedSize;
        this.unCompressedSize = unCompressedSize;
        this.decrypteHandler = decrypteHandler;
    }

    /** The dictionary of that name, or null if there is none. */
    public static OfflineDictDB get(String value) {
        try {
            return OfflineDictDB.valueOf(value);
        } catch (Exception e) {
        }
        return null;
    }
}
