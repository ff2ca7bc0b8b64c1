/*
 * Loads one JSON file from the assets folder index_data as a UTF-8 string, and falls back to an
 * empty JSON object on any failure.
 */
package com.youdao.hanyu.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** Reads the index JSON files shipped under assets/index_data. */
public class ReadJsonFile {
	public static String getJsonString(Context context, String name) {
		try {
			InputStream in = context.getAssets().open("index_data/" + name + ".json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toString("utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			// A missing file or a bad name gives the text {} rather than null or an exception.
			return "{}";
		}
	}
}
