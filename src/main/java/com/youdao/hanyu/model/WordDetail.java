/*
 * Gathers what is shown for one looked-up word: its type, traditional form, WebViewCardData
 * sections for the basic meaning, reference, differentiation, encyclopedia entry and two
 * dictionaries, two phrase lists, a raw JSON object and an optional Chengyu. The constructor sets
 * the type from the word's length; TYPE_CHENGYU can only be set later through setWordType. Both
 * phrase lists start empty, while the sections and chengyu start null until a setter fills them.
 */
package com.youdao.hanyu.model;

import com.youdao.hanyu.com.youdao.hanyu.webview.Paraphrase;
import com.youdao.hanyu.com.youdao.hanyu.webview.WebViewCardData;

import java.util.ArrayList;

import org.json.JSONObject;

public class WordDetail {
    public static final int TYPE_ZI = 0;
    public static final int TYPE_CIYU = 1;
    public static final int TYPE_CHENGYU = 2;
    /**
     * 查词
     */
    private String word;
    /**
     * 0：汉字，1：词语， 2：成语
     */
    private int wordType;
    /**
     * 繁体
     */
    private String wordFanti;
    /**
     * 释义
     */
    private WebViewCardData basic;
    /**
     * Created empty in the constructor so that callers can add to them right away; the setters
     * replace the whole list and accept null.
     */
    private ArrayList<Paraphrase> phraseList;
    private ArrayList<Paraphrase> refPhraseList;
    private JSONObject citiaoList;
    private WebViewCardData ref;
    private WebViewCardData differentiate;
    private WebViewCardData Baike=null;
    /**
     * Stays null unless setChengyu is called.
     */
    private Chengyu chengyu=null;

    private WebViewCardData hanyucidian = null;
    private WebViewCardData hanyingcidian = null;

    public WordDetail(String word) {
        this.word = word;
        this.phraseList = new ArrayList<>();
        this.refPhraseList = new ArrayList<>();
        // length() counts UTF-16 units, so an empty word or one BMP character is TYPE_ZI, while a
        // single character outside the BMP has length 2 and becomes TYPE_CIYU; a null word throws
        // NullPointerException here.
        if (getWord().length() <= 1) {
            setWordType(TYPE_ZI);
        } else {
            setWordType(TYPE_CIYU);
        }
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public int getWordType() {
        return wordType;
    }

    /**
     * Any int is stored without a check, so values other than the three constants are kept as
     * given.
     */
    public void setWordType(int wordType) {
        this.wordType = wordType;
    }


    public String getWordFanti() {
        return wordFanti;
    }

    public void setWordFanti(String wordFanti) {
        this.wordFanti = wordFanti;
    }

    public WebViewCardData getBasic() {
        return basic;
    }

    public void setBasic(WebViewCardData basic) {
        this.basic = basic;
    }

    public ArrayList<Paraphrase> getPhraseList() {
        return phraseList;
    }

    public void setPhraseList(ArrayList<Paraphrase> phraseList) {
        this.phraseList = phraseList;
    }

    public ArrayList<Paraphrase> getRefPhraseList() {
        return refPhraseList;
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

    public void setBaike(WebViewCardData baike) {
        Baike = baike;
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
