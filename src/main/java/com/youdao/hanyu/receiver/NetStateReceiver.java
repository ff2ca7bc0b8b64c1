/*
 * Broadcast receiver that checks TK12yuwen.isNetAvaiable on each broadcast it gets. Only when that
 * check reports true does it call onNetAvaiable on each registered listener.
 */
package com.youdao.hanyu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.youdao.common.TK12yuwen;

import java.util.HashSet;
import java.util.Set;

public class NetStateReceiver extends BroadcastReceiver {
    /**
     * The set is static, so it is shared by every receiver instance. Being a HashSet, it keeps one
     * entry for a listener registered twice, and each listener stays until removeListener is
     * called.
     */
    static Set<OnNetAvaiableListener> listeners = new HashSet<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TK12yuwen.isNetAvaiable()) {

            for (OnNetAvaiableListener l : listeners) {
                l.onNetAvaiable();
            }
        }

    }

    public interface OnNetAvaiableListener {
        void onNetAvaiable();
    }

    public static void registerListener(OnNetAvaiableListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(OnNetAvaiableListener listener) {
        listeners.remove(listener);
    }

}
