// Stand-in for the maker's share SDK Weibo client (not rebuilt): reports the share instead of sending it.
package com.youdao.sharesdk.platform.weibo;

import android.app.Activity;
import android.graphics.Bitmap;

import com.youdao.sharesdk.platform.ShareReport;

public class WeiBoClient {
    private final Activity activity;

    private WeiBoClient(Activity activity) {
        this.activity = activity;
    }

    public static WeiBoClient getInstance(Activity activity, String appKey, String redirectUrl, String scope) {
        return new WeiBoClient(activity);
    }

    public void shareWebPage(String text, Bitmap image, String title, String description, Bitmap thumb, String url) {
        ShareReport.report(activity, "新浪微博", title + " " + url);
    }

    public void shareImageByBitmap(String text, Bitmap bitmap) {
        ShareReport.report(activity, "新浪微博", "图片");
    }
}
