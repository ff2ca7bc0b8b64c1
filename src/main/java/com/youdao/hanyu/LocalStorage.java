/*
 * Typed key-value settings stored in the app's default SharedPreferences. Each enum constant is
 * one key, named after the constant, and carries its default value. init must run once before any
 * read or write, because every accessor uses the static pref that init sets. On first launch it
 * also fills the vendor channel from a marker entry inside the installed APK. The instance getters
 * and setters forward to the static ones, using the constant's name as the key.
 */
package com.youdao.hanyu;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public enum LocalStorage {
    isTestMode(false),
    vendor(""),
    prevLogUploadDate(""),
    guideVer(0), //guide缓存，每次升级更新Guide界面时，需要调整本变量值
    surveyVer(0),
    surveyClearTime(0),
    grade(""),
    book(""),
    exerciseExpandAnswer(false),  //作答时，是否显示答案
    detailTabClassical(false), //详情页中，文言文或白话文tab的选择
    dailyIdiomId(0), //每日成语id
    operationdailyIdiomId(-1),//运营的每日成语id，来切换游戏id
    isFirstClassical(true), //是否第一次查经典版
    shareLogoUrl(""),//默认分享logo地址
    shareBaseUrl(""),//默认分享地址
    shareVersion(-1),//分享内容版本号
    feedbackQQ(""),
    scoreGuideVer(""),
    scoreGuideTime(0),
    isShowReciteToast(0), //记住真题作答界面横屏提示弹窗
    getIsFirstClassicalPortraitIn(-1),//记住真题解析界面竖屏操作提示弹窗是否已经展示过
    isSentenceVoiceMode(-1),//记住听力选中模式，-1不限 0常速 1慢速
    isQuickQueryInNotification(true),//是否开启通知栏快捷查词
    isShowDictOprateLayout(true),//是否展示字典运营栏
    DictOprateVer(0), //字典运营位版本，告诉服务端用户当前用户已缓存运营位版本号
    homeOprateText(""),//运营位文案
    homeoprateUrl(""),//运营位跳转Url

    basicOprateVer(0),
    getBasicOprateData(null),
    basicOprateTips(0),
    isShowDetailOfflineHint(true),


    //登录相关信息
    UrsId(""),
    //云Token
    URsKey(""),
    //用户信息JSON字符串
    UserInfo(""),
    isNightMode(false)
    ;

    private static SharedPreferences pref;

    /**
     * The runtime type of the default decides which getter fits. getBoolean, getInt and getStr
     * cast it, so calling the wrong one, such as grade.getInt(), throws ClassCastException.
     */
    private Object defVal;
    public Object getDefVal(){
        return defVal;
    }
    LocalStorage(Object defVal){
        this.defVal = defVal;
    }

    public void setBoolean(boolean val){
        // An enum constant's toString is its declared name, so the stored key is, for example,
        // "isNightMode". Renaming a constant leaves its old saved value unread.
        setBoolean(this.toString(), val);
    }

    public boolean getBoolean(){
        return getBoolean(this.toString(), (boolean)defVal);
    }

    public void setInt(int val){
        setInt(this.toString(), val);
    }

    public int getInt(){
        return getInt(this.toString(), (int)defVal);
    }

    public void setStr(String val){
        setStr(this.toString(), val);
    }

    public String getStr(){
        return getStr(this.toString(), (String)defVal);
    }


    /**
     * An empty vendor means none has been stored yet, so the APK is scanned again on each launch
     * until a non-empty channel is saved.
     */
    public static void init(Application app){
        pref = PreferenceManager.getDefaultSharedPreferences(app);
        if(TextUtils.isEmpty(vendor.getStr())){
            //配置渠道号
            String vendor = getChannelFromApk(app, "yuwenchannel");
            LocalStorage.vendor.setStr(vendor);
        }
    }


    /**
     * 从apk中获取渠道号，未找到时使用默认内部渠道号
     */
    private static String getChannelFromApk(Context context, String channelKey) {
        // Used only for the timing that is printed below.
        long startTime = System.currentTimeMillis();
        //从apk包中获取
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        //注意这里：默认放在meta-inf/里， 所以需要再拼接一下
        String key = "META-INF/" + channelKey;
        String ret = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                // Takes the first entry whose name starts with the prefix, in the order the zip
                // file lists its entries.
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith(key)) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        String channel = "";
        if (!TextUtils.isEmpty(ret)) {
            // The channel is everything after the first underscore, so
            // "META-INF/yuwenchannel_abc_1" yields "abc_1". A name with no underscore, or nothing
            // after it, leaves the channel empty.
            String[] split = ret.split("_");
            if (split != null && split.length >= 2) {
                channel = ret.substring(split[0].length() + 1);
            }
            System.out.println("-----------------------------");
            System.out.println("渠道号：" + channel + "，解压获取渠道号耗时:" + (System.currentTimeMillis() - startTime) + "ms");
            System.out.println("-----------------------------");
        } else {
            System.out.println("未解析到相应的渠道号，使用默认内部渠道号");
            // The fallback applies only when no matching entry is found or the APK could not be
            // read.
            channel = "k12testzj";
        }
        return channel;
    }

    /**
     * commit writes to disk synchronously and blocks the calling thread until it finishes. The
     * same holds for setInt and setStr.
     */
    public static void setBoolean(String key, boolean value){
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    public static boolean getBoolean(String key, boolean defVal){
        return pref.getBoolean(key, defVal);
    }
    public static void setInt(String key, int val){
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, val);
        editor.commit();
    }
    public static int getInt(String key, int defVal){
        return pref.getInt(key, defVal);
    }
    public static void setStr(String key, String val){
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, val);
        editor.commit();
    }
    public static String getStr(String key, String defVal){
        return pref.getString(key, defVal);
    }

}
