/*
 * Builds a device identity from the IMEI and Android ID. loadOrCreateDeviceId caches both in the
 * "neasr" preferences and turns them into a key with StringCodec. It then reads or creates a
 * serial under that key in Settings.System, and uses the key itself when the settings store cannot
 * be read or does not keep the value. getDeviceIdentity appends a reversed IMEI to that serial,
 * while getPreference and setPreference give other classes a separate preferences file.
 */
package com.netease.speechrecognition;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

final class DeviceUtil {
    /**
     * Name of the preferences file used by getPreference and setPreference; the local prefsName in
     * loadOrCreateDeviceId shadows it, so the cached IMEI and Android ID live in a different file.
     */
    private  static final String prefsName = StringCodec.encode("neasrsetting".getBytes(), false);

    /**
     * 读取或生成设备序列ID，保存在系统设置中
     */
    private static String loadOrCreateDeviceId(Context context) {
        // Throws SecurityException before any read if the permission is not held, and it
        // propagates out through getDeviceIdentity.
        checkPermission(context, "android.permission.READ_PHONE_STATE");

        String prefsName = "neasr";
        SharedPreferences prerfs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        // Null only when nothing was ever stored; an empty IMEI is stored as "", so the phone is
        // not asked again.
        String imei = prerfs.getString("i", null);
        if (imei == null) {
            imei = readImei(context);
            SharedPreferences.Editor editor = prerfs.edit();
            editor.putString("i", imei);
            editor.apply();
        }

        String aid = prerfs.getString("a", null);
        if (aid == null) {
            aid = readAndroidId(context);
            SharedPreferences.Editor editor = prerfs.edit();
            editor.putString("a", aid);
            editor.apply();
        }

        // For example, an empty IMEI and Android ID "abc" give the key "com.neteaseabc".
        String key = imei + aid;
        key = "com.netease" + key;

        String subKey = StringCodec.encode(key.getBytes(), true);

        String deviceSerialId = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            deviceSerialId = Settings.System.getString(resolver, subKey);
        } catch (Throwable t) {
            // When Settings cannot be read, the derived key itself is the ID, so it depends only
            // on the IMEI and Android ID.
            return subKey;
        }

        if (TextUtils.isEmpty(deviceSerialId)) {
            // The random UUID makes each newly created serial distinct, even for equal IMEI and
            // Android ID.
            String tempSerialId = imei + aid + UUID.randomUUID().toString();
            deviceSerialId = StringCodec.encode(tempSerialId.getBytes(), true);
            try {
                ContentResolver resolver = context.getContentResolver();
                Settings.System.putString(resolver, subKey, deviceSerialId);
            } catch (Throwable t) {
            }
            // Reads back what was written; if the write threw or did not persist, the derived key
            // is returned instead.
            String realSerialId = Settings.System.getString(context.getContentResolver(), subKey);
            if (!deviceSerialId.equals(realSerialId)) {
                deviceSerialId = subKey;
            }
        }

        return deviceSerialId;
    }

    /**
     * 读取IMEI，要求Phone状态权限
     */
    private static String readImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imeiStatus = "";
        if (telephonyManager != null) {
            imeiStatus = telephonyManager.getDeviceId();
            if (TextUtils.isEmpty(imeiStatus)) {
                imeiStatus = "";
            }
        }
        return imeiStatus;
    }

    /**
     * 读取Android ID
     */
    private static String readAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String value = null;
        if (TextUtils.isEmpty(androidId)) {
            value = "";
        } else {
            value = androidId;
        }
        return value;
    }

    /**
     * 检测权限
     */
    private static void checkPermission(Context context, String permission) {
        if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("Permission Denial: requires permission " + permission);
    }

    /**
     * Returns "serial|reversed IMEI". The IMEI is read again here rather than from the cache, and
     * an empty one becomes "0", so IMEI "12345" ends the result with "|54321" and the result is
     * never empty.
     */
    public static String getDeviceIdentity(Context context) {

        String deviceId = loadOrCreateDeviceId(context);
        String imei = readImei(context);
        if (TextUtils.isEmpty(imei)) {
            imei = "0";
        }

        // 把imei进行反转，放到后面:
        String reversedSn = new StringBuilder(imei).reverse().toString();
        return deviceId + "|" + reversedSn;
    }

    public static String getPreference(Context context, String key, String def) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, def);
    }

    public static void setPreference(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(key, value).apply();
    }
}
