/*
 * Records one pending change for a later sync: which item it concerns (key), what kind of data it
 * is (type, one of the string constants), whether it has been synced, and whether it was an add or
 * a delete. UserUnsyncTableDao maps it to the user_unsync_table table.
 */
package com.youdao.hanyu.com.youdao.hanyu.db.model.entity;

public class UserUnsyncTable {
    /**
     * Values for oprateType: 1 for an add and 2 for a delete.
     */
    public static final int OPRATE_ADD = 0X01;
    public static final int OPRATE_DELETE = 0X02;
    public static final String WORDSTYPE = "WORDS";//词语
    public static final String AUTHOR = "AUTHOR"; //作者
    public static final String ARTICLE = "ARTICLE";
    public static final String CLASSICALTYPE = "CLASSICAL";//课文类型
    public static final String KNOWLEDGE = "KNOWLEDGE";//知识点类型
    public static final String TEXTBOOKTYPE = "TEXTBOOK";//教材类型

    private Long id;

    private String key;

    /**
     * Must be non-null when saved, because the column is NOT NULL and the DAO binds it directly.
     */
    private String type;//数据类型

    /**
     * Must be set before saving; the DAO unboxes it, so null throws NullPointerException.
     */
    private Boolean isSynced;

    private int oprateType; // 操作：添加和删除

    public UserUnsyncTable(Long id, String key, String type, Boolean isSynced,
                           int oprateType) {
        this.id = id;
        this.key = key;
        this.type = type;
        this.isSynced = isSynced;
        this.oprateType = oprateType;
    }

    public UserUnsyncTable() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getIsSynced() {
        return this.isSynced;
    }

    public void setIsSynced(Boolean isSynced) {
        this.isSynced = isSynced;
    }

    public int getOprateType() {
        return this.oprateType;
    }

    public void setOprateType(int oprateType) {
        this.oprateType = oprateType;
    }


}
