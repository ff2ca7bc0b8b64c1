/*
 * Wraps the app's default SharedPreferences in static typed getters and setters, so callers read
 * and write settings by key without handling the store or its editor. The store is fetched once,
 * when the class is first used, and every method shares it. Each write commits right away.
 * Defaults differ by method: getBoolean treats a missing key as true, isNeedToOpen and
 * isAutoDownLoad treat it as false, and getInt treats it as 0. KisFirstClassical builds a one-shot
 * flag on top of getBoolean and setBoolean.
 */
package com.youdao.hanyu;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Pref {
    public static final String FIRST_QUERY_DETAIL = "first_query_detail";

    /**
     * Set during class initialization, so App.getApp() must already return a usable context the
     * first time any member of Pref is touched.
     */
    public static SharedPreferences mPreferences = PreferenceManager
            .getDefaultSharedPreferences(App.getApp());

    public static final class Key {
        public static final String guideVer = "guideVer";
    }

    public static final class DefVal {
        public static final int guideVer = 1; // 引导页ver

    }

    /**
     * A missing key reads as true, so a flag counts as set until something writes false.
     */
    public static boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, true);
    }

    public static void setBoolean(String key, boolean val) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(key, val);
        // commit writes synchronously and blocks the caller until the value is stored.
        editor.commit();
    }

    public static int getInt(String key) {
        // A missing key reads as 0, which the splash screen compares against DefVal.guideVer.
        return mPreferences.getInt(key, 0);
    }

    public static void setInt(String key, int val) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(key, val);
        editor.commit();
    }

    /**
     * The same key can give opposite answers when absent: this returns false, while getBoolean
     * returns true.
     */
    public static boolean isNeedToOpen(String key){
        return mPreferences.getBoolean(key, false);
    }

    public static void setNeedToOpen(String key, boolean b){
        setBoolean(key, b);
    }


    public static final String SUGGEST_DB_VERSION = "suggest_db_version";
    public static final String OFFLINE_DB_VERSION = "offline_db_version";

    public static int getDBVersion(String key){
        return getInt(key);
    }

    public static void setDBVersion(String key, int val){
        setInt(key, val);
    }

    public static boolean isAutoDownLoad(){
        return mPreferences.getBoolean(AUTO_DOWNLOAD, false);
    }

    public static void setAutoDownLoad(boolean b){
        setBoolean(AUTO_DOWNLOAD, b);
    }

    public static final String AUTO_DOWNLOAD = "auto_download";

    public static final String QUERY_VERSION = "query_version";
    public static final String QUERY_CLEAR_TIME = "query_clear_time";

    public static int getQueryVersion(){
        return getInt(QUERY_VERSION);
    }

    public static void setQueryVersion(int version){
        setInt(QUERY_VERSION, version);
    }

    public static int getQueryClearTime() {
        return getInt(QUERY_CLEAR_TIME);
    }

    public static void setQueryClearTime(int time) {
        setInt(QUERY_CLEAR_TIME, time);
    }

    public static boolean isFirstQueryDetail() {
        return getBoolean(FIRST_QUERY_DETAIL);
    }

    public static final String K_OFFLINE_HH_DB_VERSION = "K_offline_hh_db_version";
    public static final String  K_OFFLINE_WordBasic_DB_VERSION = "K_offline_wordbasic_db_version";

    public static final String K_First_Classical = "K_First_Classical";
    /**
     * On the first call the key is absent, so this returns true and stores false. Every later call
     * returns false.
     */
    public static boolean KisFirstClassical(){
        boolean exist = getBoolean(K_First_Classical);
        if(exist){
            setBoolean(K_First_Classical, false);
        }
        return exist;
    }
}
