/*
 * Array helpers that tolerate null. contain and len go through java.lang.reflect.Array, so they
 * accept primitive arrays, and len counts null or a non-array as length 0, so contain returns
 * false for those.
 */
package com.fenridor.basic;

import java.lang.reflect.Array;

public class TArr {

	public static final boolean contain(Object arr, Object item) {
		for (int i = 0; i < len(arr); i++) {
			if (Array.get(arr, i) == item || Array.get(arr, i) != null
					&& Array.get(arr, i).equals(item)) {
				return true;
			}
		}
		return false;
	}

	public static int len(Object arr) {
		return arr == null || !arr.getClass().isArray() ? 0 : Array.getLength(arr);
	}

	public static final boolean equal(Object[] arr1, Object[] arr2) {
		if (arr1 == arr2) {
			return true;
		}
		if (arr1 == null && arr2 != null || arr1 != null && arr2 == null) {
			return false;
		}
		if (arr1.length != arr2.length) {
			return false;
		}
		for (int i = 0; i < arr1.length; i++) {
			// Elements match when they are identical or when either side's equals accepts the
			// other.
			if (arr1[i] != arr2[i] && (arr1[i] == null || !arr1[i].equals(arr2[i]))
					&& (arr2[i] == null || !arr2[i].equals(arr1[i]))) {
				return false;
			}
		}
		return true;
	}

}
