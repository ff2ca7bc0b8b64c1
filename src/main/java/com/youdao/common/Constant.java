/*
 * App-wide compile-time constants: a debug flag, an action string and fully qualified activity
 * class names.
 */
package com.youdao.common;

public class Constant {
	public static final boolean isDebug = true;
	public static final String Action_FeedBack = "";
	public static final String Actv_Camera = "com.youdao.ocr.activity.OCRFromCameraActivity";

	public static final String Actv_WordDetail = "com.youdao.hanyu.activity.WordDetailActv";
}
