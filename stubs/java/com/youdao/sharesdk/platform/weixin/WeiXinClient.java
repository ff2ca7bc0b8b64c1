// Stand-in for the maker's share SDK WeChat client (not rebuilt): reports the share instead of sending it.
package com.youdao.sharesdk.platform.weixin;

import android.content.Context;
import android.graphics.Bitmap;

import com.youdao.sharesdk.platform.ShareReport;

public class WeiXinClient {
    private final Context context;

    private WeiXinClient(Context context) {
        this.context = context;
    }

    public static WeiXinClient getInstance(Context context, String appId) {
        return new WeiXinClient(context);
    }

    public void shareWebPage(String title, String description, boolean toTimeline, String url, Bitmap thumb) {
        ShareReport.report(context, toTimeline ? "微信朋友圈" : "微信好友", title + " " + url);
    }

    public void shareImageByBitmap(boolean toTimeline, Bitmap bitmap) {
        ShareReport.report(context, toTimeline ? "微信朋友圈" : "微信好友", "图片");
    }
}
