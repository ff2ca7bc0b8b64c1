/*
 * Sends errors to android.util.Log, passing a null message on as an empty string.
 */
package com.fenridor.basic;

import android.util.Log;

/** Error log under one tag. */
public class TLog {

	public static final String TAG = "fenridor";

	public static void e(String msg, Throwable t) {
		Log.e(TAG, msg == null ? "" : msg, t);
	}
}
