/*
 * Runs on the looper handed in by AnrMonitor and sends each message with code 100, whose obj is a
 * trace file path, to the monitor's reportAnr.
 */
package com.netease.nis.bugrpt.crash.anr;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 处理ANR 消息
 */
public final class AnrHandler extends Handler {
    final AnrMonitor monitor;

    public AnrHandler(AnrMonitor monitor, Looper looper) {
        super(looper);
        this.monitor = monitor;

    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 100: {
                // The cast needs a String payload, which requestAnalysis supplies.
                String anrPath = (String) msg.obj;
                monitor.reportAnr(anrPath);
            }
            break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
