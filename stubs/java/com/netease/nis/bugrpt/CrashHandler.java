// Stand-in for the NetEase crash-report SDK's entry point (the SDK is not served): reports go to the log.
package com.netease.nis.bugrpt;

import android.content.Context;
import android.util.Log;

import com.netease.nis.bugrpt.user.UserStrategy;

public class CrashHandler {
    private static final String TAG = "CrashHandler";

    public static void init(Context context, UserStrategy strategy) {
        Log.i(TAG, "init " + strategy.getUserDefinedParams());
    }

    public static void uploadCatchedException(Throwable e) {
        Log.w(TAG, "caught exception", e);
    }

    public static void uploadUserDefineLog(String key, String value) {
        Log.w(TAG, key + ": " + value);
    }
}
