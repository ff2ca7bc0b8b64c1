/*
 * Queues argument arrays in a synchronized list and posts this Runnable to a static Handler;
 * subclasses' run() pulls the arrays in FIFO order via getobjs. push queues an array without
 * posting.
 */
package com.youdao.hanyu.util;

import android.app.Application;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class CallBack implements Runnable {
	private static final Handler handler = new Handler();
	private List<Object[]> objs = Collections.synchronizedList(new ArrayList<Object[]>());

	public static void init(Application app) {

	}

	public Object[] getobjs() {
		// Locking the list makes the size check and remove atomic; returns null when the list is
		// empty.
		synchronized (objs) {
			return objs.size() > 0 ? objs.remove(0) : null;
		}
	}

	public void push(Object... objs) {
		this.objs.add(objs);
	}

	public void handle(Object... objs) {
		this.objs.add(objs);
		handler.post(this);
	}
}
