/*
 * Classifies a single UTF-16 char by Unicode range as a delimiter, digit, letter, Chinese
 * character or other, and filters strings by that class.
 */
package com.youdao.hanyu.util;

public class TChar {
	/**
	 * 分隔符，数字，字母，多语言字符，中文字符
	 */
	public static final int DELIMITER = 0x0, NUM = 0x1, LETTER = 0x2,
			OTHER = 0x3, CHINESE = 0x4;

	/**
	 * 返回字符c的类型
	 */
	public static int checkType(char c) {
		// Anything outside the ranges below stays OTHER, for example a space (0x20), '。' (0x3002),
		// or either half of a surrogate pair.
		int type = OTHER;
		if (c >= 0x4E00 && c <= 0x9FBB) {
			type = CHINESE;
		} else if (c >= 0xFF00 && c <= 0xFFEF) {
			if ((c >= 0xFF21 && c <= 0xFF3A) || (c >= 0xFF41 && c <= 0xFF5A)) {
				type = LETTER;
			} else if (c >= 0xFF10 && c <= 0xFF19) {
				type = NUM;
			} else {
				type = DELIMITER;
			}
		} else if (c >= 0x21 && c <= 0x7E) {
			if (c >= 0x30 && c <= 0x39) {
				type = NUM;
			} else if ((c >= 0x41 && c <= 0x5A) || (c >= 0x61 && c <= 0x7A)) {
				type = LETTER;
			} else {
				type = DELIMITER;
			}
		} else if (c >= 0xA1 && c <= 0xFF) {
			if ((c >= 0xC0) && (c <= 0xFF)) {
				type = LETTER;
			} else {
				type = DELIMITER;
			}
		}
		return type;
	}

	/**
	 * The characters of str whose type is type, in order.
	 */
	public static String extract(String str, int type) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			if (checkType(str.charAt(i)) == type) {
				sb.append(str.charAt(i));
			}
		}
		return sb.toString();
	}
}
