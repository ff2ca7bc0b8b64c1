package com.youdao.hanyu;

/**
 * A generated class to help bind variables etc
 */
public class BR {
    /**
     * The data binding variable ID for all variables of all layouts.
     */
    public static final int _all                                       = 0;
}
