/*
 * Lazily creates a single daemon HandlerThread and hands out its looper; synchronized so
 * concurrent first calls still create one thread, and getLooper waits until the thread's looper is
 * ready.
 */
package com.youdao.hanyu.com.youdao.hanyu.utils;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * One background thread with a looper, started on first use.
 */
public class Daemon {

    private static HandlerThread thread;

    public static synchronized Looper looper() {
        if (thread == null) {
            thread = new HandlerThread("daemon");
            thread.setDaemon(true);
            thread.start();
        }
        return thread.getLooper();
    }
}
