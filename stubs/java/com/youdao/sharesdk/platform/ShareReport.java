// Stand-in helper for the maker's share SDK (not rebuilt): a share to an outside platform only reports the platform and what was shared.
package com.youdao.sharesdk.platform;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class ShareReport {
    public static void report(Context context, String platform, String what) {
        Log.i("ShareSDK", "share to " + platform + ": " + what);
        Toast.makeText(context, "分享到" + platform + "：" + what + "（此处不可用）", Toast.LENGTH_SHORT).show();
    }
}
