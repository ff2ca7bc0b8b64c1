/*
 * A bounded FIFO of recognition messages whose methods are synchronized. Adding drops the oldest
 * entries once the cap is reached, and getMessage returns null when the queue is empty.
 */
package com.youdao.hanyu.com.youdao.hanyu.player.recite;

import java.util.LinkedList;
import java.util.Queue;

public class ReciteMessageQueue {
	public static final int MAX_SIZE = 5;
	private Queue<String> mQueue = new LinkedList<String>();
	
	public synchronized boolean addMessage(String message){
		if(message == null){
			return false;
		}
		// The cap is MAX_SIZE * 2 = 10, so an eleventh add first drops the oldest message.
		while(mQueue.size() >= MAX_SIZE * 2){
			mQueue.poll();
		}
		return mQueue.offer(message);
	}
	
	public synchronized String getMessage(){
		if(mQueue.size() == 0){
			return null;
		} 
		return mQueue.poll();
	}
}
