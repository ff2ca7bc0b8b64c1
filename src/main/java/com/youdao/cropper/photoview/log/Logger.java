/*
 * Logging contract in the style of android.util.Log. It has debug, verbose, info, warning and
 * error levels, each with and without a Throwable, and each returns an int.
 */
package com.youdao.cropper.photoview.log;

public interface Logger {

	int d(String tag, String msg, Throwable tr);

	int v(String tag, String msg, Throwable tr);

	int i(String tag, String msg, Throwable tr);

	int w(String tag, String msg, Throwable tr);

	int d(String tag, String msg);

	int v(String tag, String msg);

	int i(String tag, String msg);

	int w(String tag, String msg);

	int e(String tag, String msg, Throwable tr);

	int e(String tag, String msg);

}
