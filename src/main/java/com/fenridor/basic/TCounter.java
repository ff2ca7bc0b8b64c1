/*
 * Wraps an AtomicLong so inc and is can be called from several threads without further locking.
 */
package com.fenridor.basic;

import java.util.concurrent.atomic.AtomicLong;

/** A thread-safe counter, also used as a wait/notify lock. */
public class TCounter {

	private final AtomicLong count = new AtomicLong();

	/** Increments and returns the value before the increment. */
	public long inc() {
		return count.getAndIncrement();
	}

	public boolean is(long value) {
		return count.get() == value;
	}
}
