/*
 * Process-wide statics: the app's Resources handle, integer state codes for indicator, playback,
 * expand, favorite and check states, and one shared Gson and Handler.
 */
package com.youdao.hanyu;

import android.content.res.Resources;
import android.os.Handler;

import com.google.gson.Gson;

public class Global {
	public static Resources res;
	/**
	 * The codes reuse 0 and 1 across pairs, so a value only has meaning together with its pair.
	 */
	public static final int LevelIndicatorSelected = 1;
	public static final int LevelIndicatorNormal = 0;
	public static final int LevelIndicatorDisabled = 2;
	public static final int LevelPlayNot = 0;
	public static final int LevelPlaying = 1;
	public static final int LevelCollapse = 0;
	public static final int LevelExpand = 1;
	public static final int LevelFavoriteNot = 0;
	public static final int LevelFavorite = 1;
	public static final int LevelChecked = 1;
	public static final int LevelUnchecked = 0;

	public static Gson gson = new Gson();
	/**
	 * The no-argument Handler binds to the looper of the thread that first loads this class.
	 */
	public static Handler handler = new Handler();
}
