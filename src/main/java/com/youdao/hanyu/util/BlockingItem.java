/*
 * A single-slot handoff between threads. put overwrites the slot and wakes one waiter; take blocks
 * until a value is present and empties the slot. Putting null clears the slot without waking
 * anyone.
 */
package com.youdao.hanyu.util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BlockingItem<T>{
	private volatile T item;
	final Lock lock = new ReentrantLock();
	final Condition notEmpty = lock.newCondition();


    public void put(T x){
		lock.lock();
		try {
		    item = x;
		    if(x != null) notEmpty.signal();
		} finally {
			lock.unlock();
		}
    }


    public T take() throws InterruptedException{
		lock.lock();
		try {
		    while (item == null)
			notEmpty.await();
		    T x = item;
			item = null;
		    return x;
		} finally {
		    lock.unlock();
		}
    }


    /**
     * Every await gets the full timeout again, so the total wait can exceed timeout when signals
     * arrive but another taker empties the slot first. Returns null once an await times out.
     */
    public T tryTake(long timeout) throws InterruptedException{
		lock.lock();
		try {
		    do {
			if (item != null) {
			    T x = item;
				item = null;
			    return x;
			}
		    } while (notEmpty.await(timeout, TimeUnit.MILLISECONDS));
		    return null;
		} finally {
		    lock.unlock();
		}
    }


	public T peek(){
		// An unlocked read of the volatile slot that leaves the value in place.
		return item;
	}

}
