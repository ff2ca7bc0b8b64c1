/*
 * A plain suggestion record: a word plus an int type code, with public fields that callers read
 * and write directly.
 */
package com.youdao.hanyu.model;

public class LocalDictSuggest {
    /**
     * Values for type; a new suggestion keeps NORMAL (0) unless the two-argument constructor sets
     * another.
     */
    public static final int NORMAL = 0;
    public static final int BAIKE = 1;
    public static final int IS_PINYIN = 2;
    public static final int IS_BUSHOU = 3;
    public static final int IS_HUASHU = 4;
    public static final int INDEX_PINYIN = 5;
    public static final int INDEX_BUSHOU = 6;
    public static final int INDEX_HUASHU = 7;
    public static final int SETTINGS = 8;
    public static final int Kclassical = 9;


    public String word;
    public int type = 0;
    public String KshortCut;

    public String Ktitle;
    public String Kkeyword;

    public LocalDictSuggest() {
    }

    public LocalDictSuggest(String word) {
        this.word = word;
    }

    public LocalDictSuggest(String word, int type) {
        this.word = word;
        this.type = type;
    }

    /**
     * Returns a one-element array whose only entry is a NORMAL suggestion for the word, with the
     * other fields null.
     */
    public static LocalDictSuggest[] emptyArray(String word) {
        return new LocalDictSuggest[]{new LocalDictSuggest(word)};
    }
}
