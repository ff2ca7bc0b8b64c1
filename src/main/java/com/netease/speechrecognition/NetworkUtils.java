/*
 * Reads the active network from the connectivity service, counting a missing service or no active
 * network as disconnected; the instance form reuses the context given at construction.
 */
package com.netease.speechrecognition;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state as the client needs it: connected at all, and on Wi-Fi.
 */
class NetworkUtils {
    private final Context context;

    NetworkUtils(Context context) {
        this.context = context;
    }

    boolean isWifiConnected() {
        return isWifiConnected(context);
    }

    static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Connected is checked before the type, so a Wi-Fi network that is still connecting does
        // not count.
        return info != null && info.isConnected() && ConnectivityManager.TYPE_WIFI == info.getType();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
