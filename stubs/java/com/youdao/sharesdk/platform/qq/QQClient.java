// Stand-in for the maker's share SDK QQ client (not rebuilt): reports the share instead of sending it.
package com.youdao.sharesdk.platform.qq;

import android.app.Activity;

import com.youdao.sharesdk.platform.ShareReport;

public class QQClient {
    private final Activity activity;

    private QQClient(Activity activity) {
        this.activity = activity;
    }

    public static QQClient getInstance(Activity activity, String appId) {
        return new QQClient(activity);
    }

    public void shareToQQByDefault(String title, String summary, String targetUrl, String imageUrl, String appName) {
        ShareReport.report(activity, "QQ好友", title + " " + targetUrl);
    }

    public void shareToQQByImage(String imagePath, String appName) {
        ShareReport.report(activity, "QQ好友", imagePath);
    }
}
