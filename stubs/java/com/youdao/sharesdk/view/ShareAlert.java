// Stand-in for the maker's share SDK dialog (not rebuilt): a list of the platforms, in the order of the codes the callers switch on.
package com.youdao.sharesdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.youdao.sharesdk.listener.OnSharePlatformListener;

public class ShareAlert {
    /** Index = platform code: 0 WeChat chat, 1 WeChat moments, 2 Weibo, 3 QQ, 4 QZone, 5 other. */
    public static final String[] PLATFORMS = {"微信好友", "微信朋友圈", "新浪微博", "QQ好友", "QQ空间", "其他"};
    private static final ShareAlert INSTANCE = new ShareAlert();

    public static ShareAlert getInstance() {
        return INSTANCE;
    }

    public void showAlert(Context context, final OnSharePlatformListener listener) {
        new AlertDialog.Builder(context)
                .setTitle("分享到")
                .setItems(PLATFORMS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) listener.onSharePlatformClick(which);
                    }
                })
                .show();
    }
}
