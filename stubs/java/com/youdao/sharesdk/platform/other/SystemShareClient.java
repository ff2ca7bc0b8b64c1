// Stand-in for the maker's share SDK system share (not rebuilt): hands the text (and an image, if any) to Android's share sheet.
package com.youdao.sharesdk.platform.other;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SystemShareClient {
    private static final SystemShareClient INSTANCE = new SystemShareClient();

    public static SystemShareClient getInstance() {
        return INSTANCE;
    }

    public void sharePublic(Context context, String title, String text, Uri image) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text);
        if (image != null) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, image);
        } else {
            send.setType("text/plain");
        }
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof android.app.Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
