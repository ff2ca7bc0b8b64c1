package com.youdao.hanyu.com.youdao.hanyu.db.model;

import com.fenridor.android.TSQLite4Android.Table;

/**
 * A classical text kept for reading offline: a row of the classical_cache table, with the columns of a favorite.
 */
@Table(name = "classical_cache")
public class ClassicalCache extends Favorite {
}
