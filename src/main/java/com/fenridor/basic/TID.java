/*
 * Returns string identifiers: a random UUID or the current System.nanoTime value.
 */
package com.fenridor.basic;

import java.util.UUID;

public class TID {

	public static final String UU() {
		return UUID.randomUUID().toString();
	}

	public static final String Time() {
		return String.valueOf(System.nanoTime());
	}

}
