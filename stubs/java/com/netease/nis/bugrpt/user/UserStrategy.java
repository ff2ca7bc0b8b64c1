// Stand-in for the NetEase crash-report SDK's user settings (the SDK is not served).
package com.netease.nis.bugrpt.user;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class UserStrategy {
    private final Map<String, String> params = new HashMap<>();

    public UserStrategy(Context context) {
    }

    public void addUserDefinedParam(String key, String value) {
        params.put(key, value);
    }

    public Map<String, String> getUserDefinedParams() {
        return params;
    }
}
