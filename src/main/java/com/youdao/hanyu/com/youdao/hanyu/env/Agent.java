/*
 * Collects device and app facts once at construction (app version, screen size, OS release,
 * filtered model name, a persisted device id and a stored abtest value) and exposes them through
 * getters and as URL query strings. The constructor sets the Context, preferences and system
 * services before initMisc and initIMEI run, because those methods read them. getCommonInfo and
 * getCommonInfoWithoutAnd build their strings on the first call and cache them, so a later
 * updateAbtest does not change an already built string. network and connectedAsWifi query
 * connectivity again on every call.
 */
package com.youdao.hanyu.com.youdao.hanyu.env;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.youdao.hanyu.LocalStorage;

import java.net.URLEncoder;
import java.util.UUID;

public class Agent {

    private Context mContext;

    private SharedPreferences mPrefs;

    private TelephonyManager telManager;

    private ConnectivityManager connManager;

    private String commonInfo;

    private String commonInfoWithoutAnd;

    private String imei;

    /**
     * Field initializers run before the constructor body, so this holds the URL-encoded OS release
     * string. getCommonInfo passes it through URLEncoder a second time.
     */
    private String mid = encode(Build.VERSION.RELEASE);

    private String screen;

    /**
     * Filtered through escapeSource before the constructor runs, e.g. "Nexus 5" becomes "Nexus_5".
     */
    private String model = escapeSource(Build.MODEL);

    private PackageInfo packageInfo;

    private int screenWidth, screenHeight;

    private String abtest;

    /**
     * Preferences must be obtained before initIMEI reads "deviceId". abtest comes from the
     * "abtest" preference key and stays null when that key is absent.
     */
    Agent(Context ctx) {
        mContext = ctx;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        telManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        connManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        initMisc();
        initIMEI();
        abtest = mPrefs.getString("abtest", null);
    }

    /**
     * The leading '&' lets the result be appended to a URL that already has parameters. The string
     * is built once and cached in commonInfo; abtest is added only if it is non-empty at that
     * first call.
     */
    public String getCommonInfo() {
        if (commonInfo == null) {
            StringBuffer ret = new StringBuffer();
            ret.append("&keyfrom=").append(URLEncoder.encode(keyFrom()));
            ret.append("&model=").append(URLEncoder.encode(model()));
            ret.append("&mid=").append(URLEncoder.encode(mid()));
            ret.append("&imei=").append(URLEncoder.encode(imei()));
            ret.append("&vendor=").append(URLEncoder.encode(LocalStorage.vendor.getStr()));
            ret.append("&screen=").append(URLEncoder.encode(screen()));
            if (!TextUtils.isEmpty(abtest)) {
                ret.append("&abtest=").append(URLEncoder.encode(abtest()));
            }
            commonInfo = ret.toString();
        }
        return commonInfo;
    }

    /**
     * Same parameters as getCommonInfo but without the leading '&', for use as a complete query
     * string. It is cached separately in commonInfoWithoutAnd.
     */
    public String getCommonInfoWithoutAnd() {
        if (commonInfoWithoutAnd == null) {
            StringBuffer ret = new StringBuffer();
            ret.append("keyfrom=").append(URLEncoder.encode(keyFrom()));
            ret.append("&model=").append(URLEncoder.encode(model()));
            ret.append("&mid=").append(URLEncoder.encode(mid()));
            ret.append("&imei=").append(URLEncoder.encode(imei()));
            ret.append("&vendor=").append(URLEncoder.encode(LocalStorage.vendor.getStr()));
            ret.append("&screen=").append(URLEncoder.encode(screen()));
            if (!TextUtils.isEmpty(abtest)) {
                ret.append("&abtest=").append(URLEncoder.encode(abtest()));
            }
            commonInfoWithoutAnd = ret.toString();
        }
        return commonInfoWithoutAnd;
    }

    public String abtest() {
        return abtest;
    }

    /**
     * Changes only the in-memory field: the value is neither saved to preferences nor cleared from
     * either cached query string.
     */
    public void updateAbtest(String test) {
        abtest = test;
    }

    public String imei() {
        return imei;
    }

    public PackageInfo pkgInfo() {
        return packageInfo;
    }

    /**
     * Reads packageInfo filled in by initMisc; keyFrom, and through it both query builders, depend
     * on it.
     */
    public String version() {
        return packageInfo.versionName;
    }

    public String screen() {
        return screen;
    }

    public int screenWidth() {
        return screenWidth;
    }

    public int screenHeight() {
        return screenHeight;
    }

    public String mid() {
        return mid;
    }

    public String model() {
        return model;
    }

    public String UA() {
        return "android";
    }

    /**
     * No manager or no active network gives "unknown", and Wi-Fi gives "wifi". On mobile, GPRS and
     * EDGE give "2g", an unknown subtype gives "unknown", and every other subtype, LTE included,
     * is reported as "3g". Other connection types return the platform's type name.
     */
    public String network() {
        String ret;
        if (connManager == null) {
            ret = "unknown";
        } else {
            NetworkInfo info = connManager.getActiveNetworkInfo();
            if (info == null) {
                ret = "unknown";
            } else {
                switch (info.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        ret = "wifi";
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        switch (info.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                                ret = "unknown";
                                break;
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                                ret = "2g";
                                break;
                            default:
                                ret = "3g";
                                break;
                        }
                        break;
                    default:
                        ret = info.getTypeName();
                        break;
                }
            }
        }
        return ret;
    }

    /**
     * A version name of "1.2.0" yields "cndict.1.2.0.android".
     */
    public String keyFrom() {
        return "cndict." + version() + ".android";
    }

    /**
     * Keeps ASCII letters, digits and . _ - /, turns spaces into underscores and drops everything
     * else. For example, "SM-G900F (EU)" becomes "SM-G900F_EU".
     */
    private String escapeSource(String src) {
        StringBuilder sb = new StringBuilder();
        for (char c : src.toCharArray()) {
            if (c >= 'a' && c <= 'z') {
                sb.append(c);
            } else if (c >= 'A' && c <= 'Z') {
                sb.append(c);
            } else if (c >= '0' && c <= '9') {
                sb.append(c);
            } else if (c == '.' || c == '_' || c == '-' || c == '/') {
                sb.append(c);
            } else if (c == ' ') {
                sb.append('_');
            }
        }
        return sb.toString();
    }

    /**
     * A NameNotFoundException is swallowed and leaves packageInfo null. Screen size is captured
     * once in pixels for the orientation at construction, e.g. "1080x1920".
     */
    private void initMisc() {
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException nnfe) {
        }
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screen = dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * Returns an empty string if encoding throws, so the mid initializer never fails.
     */
    private String encode(String str) {
        String ret = "";
        try {
            ret = URLEncoder.encode(str, "utf-8");
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * A stored id takes priority, then the telephony device id, then a random UUID. New ids are
     * saved with commit(), a synchronous write, so later launches reuse the same value.
     */
    private void initIMEI() {
        String id = mPrefs.getString("deviceId", null);
        if (id == null) {
            id = telManager.getDeviceId();
            if (id == null) {
                id = UUID.randomUUID().toString();
            }
            mPrefs.edit().putString("deviceId", id).commit();
        }
        imei = id;
    }

    /**
     * Gets a fresh ConnectivityManager rather than using connManager. It counts a network that is
     * still connecting as connected, but returns true only for the Wi-Fi type.
     */
    public boolean connectedAsWifi() {
        ConnectivityManager connManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info != null && (info.isConnected() || info.getState() == NetworkInfo.State.CONNECTING)
                && info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

}
