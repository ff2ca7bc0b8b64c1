/*
 * Holds the data gathered for one looked-up entry: the word, its type code, a wordFanti string,
 * two lists of Paraphrase items, several optional WebViewCardData sections, a Chengyu part and a
 * JSONObject. The constructor sets only the word, the two lists and an inferred type. Every other
 * field stays null until its setter is called, so readers must check for null.
 */
package com.youdao.hanyu.com.youdao.hanyu.webview;

import java.util.ArrayList;

import org.json.JSONObject;

public class WordDetail {
    /**
     * Type codes stored in wordType; the constructor only ever picks TYPE_ZI or TYPE_CIYU, so
     * TYPE_CHENGYU is reached only through setWordType.
     */
    public static final int TYPE_ZI = 0;
    public static final int TYPE_CIYU = 1;
    public static final int TYPE_CHENGYU = 2;

    private String word;

    private int wordType;
    private String wordFanti;

    private WebViewCardData basic = null;
    private ArrayList<Paraphrase> phraseList = null;
    private ArrayList<Paraphrase> refPhraseList = null;

    private JSONObject citiaoList = null;
    private WebViewCardData ref = null;
    private WebViewCardData differentiate = null;
    private WebViewCardData Baike = null;
    private Chengyu chengyu = null;
    private WebViewCardData hanyucidian = null;
    private WebViewCardData hanyingcidian = null;


    /**
     * The type comes from String.length, which counts UTF-16 units: an empty or one-unit word
     * becomes TYPE_ZI, while a two-character word, or a single character outside the Basic
     * Multilingual Plane (length 2), becomes TYPE_CIYU. A null word throws NullPointerException.
     */
    public WordDetail(String word) {
        this.word = word;
        // The lists start empty rather than null, so their getters can be iterated at once, though
        // the setters accept any list, null included.
        this.phraseList = new ArrayList<>();
        this.refPhraseList = new ArrayList<>();
        if (this.getWord().length() <= 1) {
            this.setWordType(WordDetail.TYPE_ZI);
        } else {
            this.setWordType(WordDetail.TYPE_CIYU);
        }
    }

    public String getWord() {
        return word;
    }

    /**
     * Changing the word does not recompute wordType; call setWordType if the new word's length
     * class differs.
     */
    public void setWord(String word) {
        this.word = word;
    }

    public int getWordType() {
        return wordType;
    }

    public void setWordType(int wordType) {
        this.wordType = wordType;
    }

    public String getWordFanti() {
        return wordFanti;
    }

    public void setWordFanti(String fanti) {
        this.wordFanti = fanti;
    }

    public WebViewCardData getBasic() {
        return basic;
    }

    public void setBasic(WebViewCardData basic) {
        this.basic = basic;
    }

    public ArrayList<Paraphrase> getPhraseList() {
        return this.phraseList;
    }

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to it show up here.
     */
    public void setPhraseList(ArrayList<Paraphrase> phraseList) {
        this.phraseList = phraseList;
    }

    public ArrayList<Paraphrase> getRefPhraseList() {
        return this.refPhraseList;
    }

    public void setRefPhraseList(ArrayList<Paraphrase> refPhraseList) {
        this.refPhraseList = refPhraseList;
    }

    public JSONObject getCitiaoList() {
        return citiaoList;
    }

    public void setCitiaoList(JSONObject citiaoList) {
        this.citiaoList = citiaoList;
    }

    public WebViewCardData getRef() {
        return ref;
    }

    public void setRef(WebViewCardData ref) {
        this.ref = ref;
    }

    public WebViewCardData getDifferentiate() {
        return differentiate;
    }

    public void setDifferentiate(WebViewCardData differentiate) {
        this.differentiate = differentiate;
    }

    public WebViewCardData getBaike() {
        return Baike;
    }

    public void setBaike(WebViewCardData extra) {
        this.Baike = extra;
    }

    public Chengyu getChengyu() {
        return chengyu;
    }

    public void setChengyu(Chengyu chengyu) {
        this.chengyu = chengyu;
    }

    public WebViewCardData getHanyucidian() {
        return hanyucidian;
    }

    public void setHanyucidian(WebViewCardData hanyucidian) {
        this.hanyucidian = hanyucidian;
    }

    public WebViewCardData getHanyingcidian() {
        return hanyingcidian;
    }

    public void setHanyingcidian(WebViewCardData hanyingcidian) {
        this.hanyingcidian = hanyingcidian;
    }
}
