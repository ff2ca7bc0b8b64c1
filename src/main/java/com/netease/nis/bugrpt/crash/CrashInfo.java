package com.netease.nis.bugrpt.crash;

import android.content.Context;

import com.netease.nis.bugrpt.util.SystemUtil;

import org.json.JSONArray;

/**
 * 实现一个存储崩溃信息的数据结构
 */
public final class CrashInfo {

    /**
     * 存储Crash的文本信息
     */
    public String text = "";

    /**
     * 记录上报的SDK语言
     */
    public String language = "";

    /**
     * Crash类型，如 anr
     */
    public String type = "";

    /**
     * ANR 详细信息
     */
    public String detail = "";

    /**
     * ANR的trace文件包含的线程信息字符串
     */
    public JSONArray threads = null;

    /**
     * Unlike threads, this may be left null; getAllStacks falls back to a fresh SystemUtil
     * snapshot when no stacks were stored.
     */
    public JSONArray allStacks = null;

    /**
     * 构造函数，text需要在构造时完成初始化
     *
     * @param text 文本信息，由外部引用者提供
     * @param language 上报的SDK语言
     */
    public CrashInfo(String text, final String language) {
        // text is stored as given, so a null text stays null; only language is normalised to "" on
        // null.
        this.text = text;
        if (language != null)
            this.language = language;
        else
            this.language = "";
    }

    /**
     * 获取异常信息的字符串
     *
     * @return 返回text
     */
    private String getText() {
        return text;
    }

    /**
     * 获取上报的SDK语言
     *
     * @return 返回language
     */
    private String getLanguage() {
        return language;
    }

    /**
     * 获取crash类型
     *
     * @return 返回类型
     */
    private String getType() {
        return type;
    }

    /**
     * 设置crash类型
     *
     * @param typeRef 类型
     */
    public final void setType(final String typeRef) {
        // A null type is ignored so type never becomes null, which isUserLog relies on when it
        // calls type.equals.
        if (typeRef != null)
            type = typeRef;
    }

    /**
     * 获取ANR信息的详细内容，包括进程和消息
     *
     * @return 返回detail
     */
    private String getDetail() {
        return detail;
    }

    /**
     * 设置ANR信息的详细内容，包括进程和消息
     *
     * @param detailRef 详细内容
     */
    private void setDetail(final String detailRef) {
        if (detailRef != null)
            detail = detailRef;
    }

    /**
     * ANR的trace文件包含的线程信息字符串
     *
     * @return JSONArray 返回 threads
     */
    private JSONArray getThreads() {
        return threads;
    }

    /**
     * 设置threads
     *
     * @param threads JSONArray线程信息
     */
    private void setThreads(final JSONArray threads) {
        if (threads != null) {
            this.threads = threads;
        }
    }

    private JSONArray getAllStacks() {
        return allStacks != null ? allStacks : SystemUtil.getAllStacks();
    }

    private void setAllStacks(final JSONArray allStacks) {
        if (allStacks != null) {
            this.allStacks = allStacks;
        }
    }

    /**
     * 构造 Device info 结构
     *
     * @param context 上下文环境
     * @return 返回字符串类型的 device info
     */
    private static String getDeviceInfo(Context context) {

        return SystemUtil.getDeviceInfo(context);
    }

    /**
     * @return bool值， true代表调用者记录的，false表示Crash的记录
     */
    private boolean isUserLog() {
        // Only types containing "userlog" or "catched" count as caller-recorded logs; an empty
        // type, as set by the constructor, counts as a crash.
        return !type.equals("") && (type.contains("userlog") || type.contains("catched"));
    }
}
