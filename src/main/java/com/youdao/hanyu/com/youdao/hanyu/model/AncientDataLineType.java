/*
 * Kinds of data line an ancient-text item can carry.
 */
package com.youdao.hanyu.com.youdao.hanyu.model;

public enum AncientDataLineType {
    classical,
    words,
    web,
    recite,
    textbook,
    ;


    public static AncientDataLineType get(String str) {
        AncientDataLineType type = null;
        try {
            // Case-sensitive match. Unknown names and null both end in a caught exception and
            // return null.
            type = AncientDataLineType.valueOf(str);
        } catch (Exception ignored) {
        }
        return type;
    }
}
