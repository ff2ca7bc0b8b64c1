/*
 * Offline dictionary row mapped to the data table: a lookup key and its value.
 */
package com.youdao.hanyu.com.youdao.hanyu.db.model;

import com.fenridor.android.TSQLite4Android.Col;
import com.fenridor.android.TSQLite4Android.Table;

/**
 * One entry of an offline dictionary.
 */
@Table(name = "data")
public class KeyVal {

    /**
     * Has no getter; it appears only in the mapping.
     */
    @Col
    private String key;
    @Col
    private String val;

    public String getVal() {
        return val;
    }
}
