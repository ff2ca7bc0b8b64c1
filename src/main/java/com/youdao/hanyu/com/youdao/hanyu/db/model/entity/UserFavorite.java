/*
 * Holds one favorite record, which DaoSession registers with UserFavoriteDao: a nullable Long id,
 * the words, a lookup key, a message text, an int type and a classical-type label. It has a
 * constructor taking every field and an empty one, plus a getter and setter for each field, with
 * no logic of its own.
 */
package com.youdao.hanyu.com.youdao.hanyu.db.model.entity;

public class UserFavorite {
    /**
     * Long rather than long, so an entity that has not been saved yet can carry null as its id.
     */
    private Long id;

    private String words;
    private String key;
    private String favoriteMsg;
    private int type;
    private String classicalType;

    public UserFavorite(Long id, String words, String key, String favoriteMsg,
            int type, String classicalType) {
        this.id = id;
        this.words = words;
        this.key = key;
        this.favoriteMsg = favoriteMsg;
        this.type = type;
        this.classicalType = classicalType;
    }

    public UserFavorite() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getWords() {
        return this.words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getFavoriteMsg() {
        return this.favoriteMsg;
    }

    public void setFavoriteMsg(String favoriteMsg) {
        this.favoriteMsg = favoriteMsg;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getClassicalType() {
        return this.classicalType;
    }

    public void setClassicalType(String classicalType) {
        this.classicalType = classicalType;
    }

}
