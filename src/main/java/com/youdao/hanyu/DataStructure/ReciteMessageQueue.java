/*
 * Synchronized FIFO of message strings: addMessage drops the oldest entries while the queue holds
 * ten or more before it appends, and getMessage removes and returns the oldest entry, or null when
 * the queue is empty.
 */
package com.youdao.hanyu.DataStructure;

import java.util.LinkedList;
import java.util.Queue;

public class ReciteMessageQueue {

	public static final int MAX_SIZE = 5;
	private Queue<String> mQueue = new LinkedList<String>();

	// 没判断重复
	public synchronized boolean addMessage(String str) {
		if (str == null)
			return false;

		while (10 <= mQueue.size()){
			mQueue.poll();
		}

		return mQueue.offer(str);
	}

	public synchronized String getMessage() {
		return 0 == mQueue.size() ? null : mQueue.poll();
	}

}
