/*
 * Row of the favorite table: plain annotated fields with getters and setters, whose columns
 * ClassicalCache also inherits for its own table.
 */
package com.youdao.hanyu.com.youdao.hanyu.db.model;

import com.fenridor.android.TSQLite4Android.Col;
import com.fenridor.android.TSQLite4Android.Table;

/**
 * A favorite kept while no one is signed in: a row of the favorite table.
 */
@Table(name = "favorite")
public class Favorite {

    @Col
    private String words;
    @Col
    private int type;
    @Col
    private String msg;
    @Col
    private int tab;
    @Col
    private String key;
    /**
     * Lower-case classicaltype here, while the greenDAO user_favorite table spells the column
     * classicalType; copying rows between them must map the names.
     */
    @Col
    private String classicaltype;

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getTab() {
        return tab;
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getClassicaltype() {
        return classicaltype;
    }

    public void setClassicaltype(String classicaltype) {
        this.classicaltype = classicaltype;
    }
}
