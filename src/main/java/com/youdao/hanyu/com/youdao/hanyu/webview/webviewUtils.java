/*
 * Static helpers for MyWebView: parsing app: URL query strings and forwarding audio requests to
 * the PlayerClient singleton.
 */
package com.youdao.hanyu.com.youdao.hanyu.webview;

import com.youdao.hanyu.com.youdao.hanyu.player.PlayListener;
import com.youdao.hanyu.com.youdao.hanyu.player.PlayerClient;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class webviewUtils {

	//url参数
	public static final Map<String, String> urlParams(String url) {
		// Each call returns a new map, empty when there is no '?'. Text after the first '?' is
		// split on '&', and each piece at its first '='. Only values are decoded, pieces without
		// '=' are dropped, and a repeated key keeps its last value. Example: app:log?a=1&b=x%20y&c
		// gives {a=1, b=x y}.
		Map<String, String> params=new HashMap<String, String>();
		int qIdx = url.indexOf('?');
		if (qIdx != -1) {
			String[] search = url.substring((url.indexOf('?') + 1),url.length()).split("&");
			for (int i = 0; i < search.length; ++i) {
				int eIdx = search[i].indexOf('=');
				if (eIdx != -1) {
					params.put(search[i].substring(0, eIdx), URLDecoder.decode(search[i].substring(eIdx + 1,
							search[i].length())));
				}
			}
		}
		return params;
	}
	/**
	 * Synchronized on the class, so concurrent callers reach PlayerClient one at a time.
	 */
	public static synchronized void playPhones(String[] phones, PlayListener listener) {
		PlayerClient.getInstance().playPhones(phones, listener);
	}
}
