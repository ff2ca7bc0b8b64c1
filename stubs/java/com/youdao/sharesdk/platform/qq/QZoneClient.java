// Stand-in for the maker's share SDK QZone client (not rebuilt): reports the share instead of sending it.
package com.youdao.sharesdk.platform.qq;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.youdao.sharesdk.platform.ShareReport;

import java.util.ArrayList;

public class QZoneClient {
    private final Activity activity;

    private QZoneClient(Activity activity) {
        this.activity = activity;
    }

    public static QZoneClient getInstance(Activity activity, String appId) {
        return new QZoneClient(activity);
    }

    public void shareToQZone(String title, String summary, String targetUrl, ArrayList<String> imageUrls, IUiListener listener) {
        ShareReport.report(activity, "QQ空间", title + " " + targetUrl);
    }

    public void shareToQZone(Bundle params) {
        ShareReport.report(activity, "QQ空间", params.getString("title", ""));
    }
}
