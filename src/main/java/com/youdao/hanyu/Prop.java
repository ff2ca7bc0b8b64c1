/*
 * Typed wrapper over the app's default SharedPreferences: each constant's name is its key, and its
 * constructor value is the default returned when nothing is stored. init must run first because it
 * sets the shared pref handle. It also saves a vendor read from the vendor.txt asset when none is
 * stored yet. Instance getters and setters delegate to the static key-based methods, which write
 * with commit and read with the given default.
 */
package com.youdao.hanyu;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public enum Prop {
	isTestMode(false),
	/** 渠道号 */
	vendor(""),
	/** 上次已日志上传的日期 */
	prevLogUploadDate(""),
	guideVer(0),
	surveyVer(0),
	surveyClearTime(0),
	grade(""),
	/** 背默页默认展开答案 */
	exerciseExpandAnswer(false),
	/** 名句、成语等的详情页显示经典tab */
	detailTabClassical(false),
	/** 成语故事的id */
	dailyIdiomId(0),
	/** 运营成语故事的id */
	operationdailyIdiomId(-1),
	/** 是否为经典第一次使用竖屏 */
	isFirstClassical(true),
	/** 每日一句分享时显示的图片URL */
	shareLogoUrl(""),
	/** 每日一句分享的目标底URL */
	shareBaseUrl(""),
	/** 每日一句分享内容在第几期 */
	shareVersion(-1),
	/** 反馈qq号 */
	feedbackQQ(""),
	/** 给五星好评弹框版本 */
	scoreGuideVer(""),
	/** 给五星好评弹框时间 */
	scoreGuideTime(0),
	/** 背默提示的显示状态 */
	isShowReciteToast(0),
	/**分享是否显示红点*/
	isShowShareRedTips(true),
	/**经典竖屏首次显示引导*/
	getIsFirstClassicalPortraitIn(-1),
	/**是否为音频模式*/
	isSentenceVoiceMode(-1),
	/**通知栏是否显示快速查询*/
	isQuickQueryInNotification(true),
	;

	/**
	 * Null until init runs, so every accessor throws NullPointerException if it is called earlier.
	 */
	private static SharedPreferences pref;
	/**
	 * The default's boxed type must match the accessor used; getInt on a constant with a Boolean
	 * default throws ClassCastException.
	 */
	private Object defVal;

	private Prop(Object defVal) {
		this.defVal = defVal;
	}

	public Object getDefVal() {
		return defVal;
	}

	public void setBoolean(boolean val) {
		// toString is not overridden, so the key is the constant's name, e.g. "guideVer"; renaming
		// a constant orphans its stored value.
		setBoolean(toString(), val);
	}

	public boolean getBoolean() {
		return getBoolean(toString(), (Boolean) defVal);
	}

	public void setInt(int val) {
		setInt(toString(), val);
	}

	public int getInt() {
		return getInt(toString(), (Integer) defVal);
	}

	public void setStr(String val) {
		setStr(toString(), val);
	}

	public String getStr() {
		return getStr(toString(), (String) defVal);
	}

	/** Application调用 */
	public static void init(Application app) {
		pref = PreferenceManager.getDefaultSharedPreferences(app);

		// A vendor is only resolved while the stored one is empty, so the first value saved,
		// including a fallback marker, persists across launches.
		if (TextUtils.isEmpty(vendor.getStr())) {
			String vendor;
			try {
				InputStream inputStream = app.getAssets().open("vendor.txt");// 数据文件打开
	            BufferedReader input = new BufferedReader(new InputStreamReader(inputStream));
	            // Only the first line of the asset is read; it is trimmed, or replaced by a marker
	            // when it is empty.
	            vendor = input.readLine();
	            inputStream.close();
	            if (!TextUtils.isEmpty(vendor)) {
	            	vendor = vendor.trim();
	            } else {
	            	vendor = "EMPTY_VENDOR";
	            }
			} catch (FileNotFoundException e) {
				vendor = "NO_SET_VENDOR";
			} catch (IOException e) {
				vendor = "ERROR_VENDOR";
			}
			Prop.vendor.setStr(vendor);
		}

	}

	public static void setBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously and blocks the calling thread until the write finishes.
		editor.commit();
	}

	/** A flag not yet stored reads true (show-once hints clear it). */
	public static boolean getBoolean(String key) {
		// Passes a true default regardless of which constant the key belongs to.
		return getBoolean(key, true);
	}

	public static boolean getBoolean(String key, boolean defVal) {
		return pref.getBoolean(key, defVal);
	}

	public static void setInt(String key, int val) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, val);
		editor.commit();
	}

	public static int getInt(String key, int defVal) {
		return pref.getInt(key, defVal);
	}

	public static void setStr(String key, String val) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, val);
		editor.commit();
	}

	public static String getStr(String key, String defVal) {
		return pref.getString(key, defVal);
	}

}
