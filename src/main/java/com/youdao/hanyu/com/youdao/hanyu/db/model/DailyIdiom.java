/*
 * Row of the built-in daily-idiom dictionary's data table: an integer id and its text value.
 */
package com.youdao.hanyu.com.youdao.hanyu.db.model;

import com.fenridor.android.TSQLite4Android.Col;
import com.fenridor.android.TSQLite4Android.Table;

/**
 * One idiom of the built-in daily-idiom dictionary; val is its JSON.
 */
@Table(name = "data")
public class DailyIdiom {

    /**
     * Read and written only through the accessors; the table library fills it by reflection on the
     * annotation.
     */
    @Col
    private int id;
    @Col
    private String val;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }
}
