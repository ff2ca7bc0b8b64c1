/*
 * Fixed pair of sentence parts and an int type, all set in the constructor; the constants name
 * types 1 and 2, but any int is accepted.
 */
package com.youdao.hanyu.model;

public class SentencePair {
    public static final int TYPE_FIRST_SHOW = 1;
    public static final int TYPE_SECOND_SHOW = 2;
    private String firstPart;
    private String SecondPart;


    private int type;

    public SentencePair(String firstPart, String secondPart, int type) {
        this.firstPart = firstPart;
        SecondPart = secondPart;
        this.type = type;
    }

    public String getFirstPart() {
        return firstPart;
    }

    public String getSecondPart() {
        return SecondPart;
    }

    public int getType() {
        return type;
    }
}
