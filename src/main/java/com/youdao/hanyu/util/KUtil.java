/*
 * Static helpers used across the app: parsing a URL query string, turning space-separated phone
 * symbols into a TTS string through the shared phonePronunMap, showing and hiding the soft
 * keyboard, checking connectivity, keeping only Chinese characters via TChar, and resizing a view.
 * The methods are independent of each other, and only phones2TTSPronun reads shared state, so
 * phonePronunMap must be assigned before it is called.
 */
package com.youdao.hanyu.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class KUtil {
	/**
	 * Shared lookup from a phone symbol to its TTS spelling; it starts null and is read by
	 * phones2TTSPronun.
	 */
	public static JSONObject phonePronunMap;

	/**
	 * Splits everything after the first '?' on '&', keeps only pieces containing '=', and
	 * URL-decodes the value but not the key. For "a?x=1&y=%20&z" it returns {x="1", y=" "}, a
	 * repeated key keeps its last value, and a URL with no '?' gives an empty map.
	 */
	public static final Map<String, String> getParameters(String url) {
		Map<String, String> params = new HashMap<String, String>();
		int qIdx = url.indexOf('?');
		if (qIdx != -1) {
			String[] search = url.substring(url.indexOf('?') + 1, url.length())
					.split("&");
			for (int i = 0; i < search.length; i++) {
				int eIdx = search[i].indexOf('=');
				if (eIdx != -1) {
					params.put(search[i].substring(0, eIdx),
							URLDecoder.decode(search[i].substring(eIdx + 1,
									search[i].length())));
				}
			}
		}
		return params;
	}

	/**
	 * Looks up each space-separated phone in phonePronunMap and joins the results with no
	 * separator, so "a b" becomes the spelling of a followed directly by the spelling of b.
	 */
	public static String phones2TTSPronun(String phones) throws Exception {
		StringBuilder pronun = new StringBuilder();
		for (String phone : phones.split(" ")) {

			String storePronun = phonePronunMap.getString(phone);
			if (storePronun == null) {
				storePronun = "?";
			}
			pronun.append(storePronun);
		}

		return pronun.toString();
	}

	/**
	 * Toggles the keyboard rather than forcing it, so calling this while the keyboard is already
	 * showing hides it.
	 */
	public static void openSoftInput(Activity actv) {
		InputMethodManager imm = (InputMethodManager) actv
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void closeSoftInput(Activity actv) {
		InputMethodManager imm = (InputMethodManager) actv
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(actv.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Returns true only when there is an active network and it is marked available; with no active
	 * network it returns false.
	 */
	public static boolean isNetAvaiable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isAvailable()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Keeps only the characters that TChar classifies as CHINESE, in their original order.
	 */
	public final static String extractChinese(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++)
			if (TChar.checkType(text.charAt(i)) == TChar.CHINESE) {
				sb.append(text.charAt(i));
			}
		return sb.toString();
	}
	
	/**
	 * Writes the new size into the view's existing layout params and assigns them back so the
	 * change causes a relayout; setHeight does the same for height.
	 */
	public static void setWidth(View view, int width) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width = width;
		
		view.setLayoutParams(layoutParams);
	}
	
	public static void setHeight(View view, int height) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.height = height;
		
		view.setLayoutParams(layoutParams);
	}
}
