/*
 * Holds one reading of a word. The word and its phonetic are fixed at construction, and the
 * paraphrase card is attached later with setShiyi. getShiyi returns null until that call.
 */
package com.youdao.hanyu.com.youdao.hanyu.webview;

/**
 * One reading of a word detail: its phonetic and the card of its paraphrases.
 */
public class Paraphrase {
    private String word;
    private String phone;
    private WebViewCardData shiyi;

    public Paraphrase(String word, String phone) {
        this.word = word;
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public WebViewCardData getShiyi() {
        return shiyi;
    }

    public void setShiyi(WebViewCardData shiyi) {
        this.shiyi = shiyi;
    }
}
