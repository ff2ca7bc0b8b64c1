/*
 * Returns the device ID cached in preferences under "device_id"; when it is missing or empty,
 * builds one with DeviceUtil.getDeviceIdentity, stores it and returns it.
 */
package com.netease.speechrecognition;

import android.content.Context;
import android.text.TextUtils;

public class DeviceIdProvider {
    private static final String PREFSETTING_DEVICE_ID = "device_id";

    public static String getDeviceId(Context context) {
        String deviceId = DeviceUtil.getPreference(context, PREFSETTING_DEVICE_ID, "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceUtil.getDeviceIdentity(context);
            DeviceUtil.setPreference(context, PREFSETTING_DEVICE_ID, deviceId);
        }
        return deviceId;
    }
}
