/*
 * Holds the application Context and the single Agent built from it; agent() and context() return
 * null until init runs.
 */
package com.youdao.hanyu.com.youdao.hanyu.env;

import android.content.Context;

public class Env {

    private static Context CONTEXT;

    private static Agent AGENT;

    public static void init(Context context) {
        CONTEXT = context;
        AGENT = new Agent(CONTEXT);
    }

    public static Agent agent() {
        return AGENT;
    }

    public static Context context() {
        return CONTEXT;
    }

}
