// Stand-in for the QQ Open SDK entry point (not served): sign-in and QZone share answer that QQ is not available here.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Log.i("Tencent", "QQ sign-in asked (app " + appId + ", scope " + scope + "): not available here");
        Toast.makeText(activity, "QQ登录在此不可用", Toast.LENGTH_SHORT).show();
        if (listener != null) listener.onError(new UiError(-1, "QQ sign-in is not available here", null));
        return -1;
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        Log.i("Tencent", "QZone share asked: " + params.getString("title"));
        Toast.makeText(activity, "分享到QQ空间：" + params.getString("title") + "（此处不可用）", Toast.LENGTH_SHORT).show();
        if (listener != null) listener.onError(new UiError(-1, "QZone share is not available here", null));
    }
}
