/*
 * Queues argument arrays and runs the subclass's run on a shared Handler. Each handle call stores
 * one array and posts once, and run takes the oldest array through getobjs, which yields null when
 * none are queued.
 */
package com.youdao.common;

import android.app.Application;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class CallBack implements Runnable{
    private static final Handler handler;
    public static void init(Application app){}
    static{
        // Handler() binds to the Looper of the thread that first loads this class.
        handler = new Handler();
    }
    private List<Object[]> objs = Collections.synchronizedList(new ArrayList<Object[]>());
    public Object[] getobjs(){
        synchronized (objs) {
            return objs.size()>0?objs.remove(0):null;
        }
    }
    public void push(Object... objs){
        this.objs.add(objs);
    }
    /**
     * 保存参数并在handler线程中执行run
     */
    public void handle(Object... objs){
        this.objs.add(objs);
        handler.post(this);
    }
}
