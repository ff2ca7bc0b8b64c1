/*
 * Holds at most one value as a one-slot hand-off between threads: put stores or overwrites it,
 * take blocks until a non-null value is present and consumes it, tryTake does the same with a time
 * limit, and peek reads without consuming. The lock guards each update, and notEmpty wakes a
 * waiting taker.
 */
package com.youdao.hanyu.com.youdao.hanyu.utils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BlockingItem<T> {
    private volatile T item;
    final Lock lock = new ReentrantLock();
    final Condition notEmpty = lock.newCondition();
    
    public void put(T x) {
        lock.lock();
        try {
            item = x;
            // Putting null clears the slot without waking anyone, so a waiting take keeps waiting.
            if (x!=null) {notEmpty.signal();}
        } finally {
            lock.unlock();
        }
    }
    
    public T take() throws InterruptedException {
        lock.lock();
        try {
            while (item == null) {notEmpty.await(); }
            T x = item;
            item = null;
            return x;
        } finally {
            lock.unlock();
        }
    }
    
    public T tryTake(long waitMs) throws InterruptedException {
        T x = null;
        lock.lock();
        try {
            while(x==null){
                if (item != null) {
                    x = item;
                    item = null;
                    break;
                }
                // await returns false once waitMs passes without a signal; a wakeup that finds the
                // slot still empty starts another full wait.
                if(!notEmpty.await(waitMs, TimeUnit.MILLISECONDS)){
                    break;
                }
            }
            return x;
        } finally {
            lock.unlock();
        }
    }
    
    public T peek(){
        return item;
    }
}
