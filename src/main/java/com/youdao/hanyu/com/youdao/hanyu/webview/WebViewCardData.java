/*
 * Holds the data for one card. The word, dictionary id and title are fixed at construction. The
 * JSON content is attached afterwards with setDefination, so getDefination returns null until
 * then, and each call replaces the previous object.
 */
package com.youdao.hanyu.com.youdao.hanyu.webview;

import org.json.JSONObject;

/**
 * The data of one card of the word detail page: the word, the dictionary id the web page renders it
 * with, the card title and the JSON it shows.
 */
public class WebViewCardData {
    private String word;
    private String dictId;
    private String title;
    private JSONObject defination;

    public WebViewCardData(String word, String dictId, String title) {
        this.word = word;
        this.dictId = dictId;
        this.title = title;
    }

    public String getWord() {
        return word;
    }

    public String getTitle() {
        return title;
    }

    public String getDictId() {
        return dictId;
    }

    public JSONObject getDefination() {
        return defination;
    }

    public void setDefination(JSONObject defination) {
        this.defination = defination;
    }
}
