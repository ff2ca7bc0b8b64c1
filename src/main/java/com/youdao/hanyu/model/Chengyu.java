/*
 * Holds one chengyu entry: the word, which the constructor sets, and four WebViewCardData sections
 * (basic, story, usage, differentiate) that stay null until their setters are called, so readers
 * must check for null.
 */
package com.youdao.hanyu.model;

import com.youdao.hanyu.com.youdao.hanyu.webview.WebViewCardData;

public class Chengyu {
    private String word;
    /**
     * None of these sections is checked by its setter; null can be stored again at any time.
     */
    private WebViewCardData basic;
    private WebViewCardData story;
    private WebViewCardData usage;
    private WebViewCardData differentiate;

    public Chengyu(String word) {
        this.word = word;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public WebViewCardData getBasic() {
        return basic;
    }

    public void setBasic(WebViewCardData basic) {
        this.basic = basic;
    }

    public WebViewCardData getStory() {
        return story;
    }

    public void setStory(WebViewCardData story) {
        this.story = story;
    }

    public WebViewCardData getUsage() {
        return usage;
    }

    public void setUsage(WebViewCardData usage) {
        this.usage = usage;
    }

    public WebViewCardData getDifferentiate() {
        return differentiate;
    }

    public void setDifferentiate(WebViewCardData differentiate) {
        this.differentiate = differentiate;
    }
}
