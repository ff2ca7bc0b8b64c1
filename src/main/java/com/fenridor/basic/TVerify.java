/*
 * Null-or-empty checks for strings and arrays; any object that is not an array counts as
 * non-empty.
 */
package com.fenridor.basic;

import java.lang.reflect.Array;

public class TVerify {

	public static final boolean strNullOrEmpty(String str) {
		return str == null || "".equals(str);
	}

	public static final boolean arrNullOrEmpty(Object arr) {
		return arr == null || arr.getClass().isArray() && Array.getLength(arr) == 0;
	}

}
