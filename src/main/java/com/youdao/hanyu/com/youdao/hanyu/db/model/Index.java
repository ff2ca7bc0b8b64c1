/*
 * Node of the built-in index tree, read-only since it has getters and no setters.
 */
package com.youdao.hanyu.com.youdao.hanyu.db.model;

import com.fenridor.android.TSQLite4Android.Col;
import com.fenridor.android.TSQLite4Android.Table;

/**
 * A node of the pinyin/radical/stroke index tree (type 0/1/2); pId is the parent's id and data
 * the JSON of its words.
 */
@Table(name = "wordIndex")
public class Index {

    @Col
    private int id;
    @Col
    private int type;
    @Col
    private String key;
    @Col
    private String data;
    @Col
    private int pId;

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getData() {
        return data;
    }

    /**
     * Equality uses only id and type, so two rows with the same id under different index types
     * stay distinct; key, data and pId are ignored.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Index && ((Index) o).id == id && ((Index) o).type == type;
    }

    @Override
    public int hashCode() {
        // Consistent with equals; type 1, id 5 gives 36, and collisions such as type 0, id 31
        // versus type 1, id 0 are allowed.
        return 31 * type + id;
    }
}
