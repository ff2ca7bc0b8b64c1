/*
 * Shows styled toasts through one shared static instance, always built on the application context.
 * Each show cancels the previous toast before creating a new one, so a new message replaces the
 * one on screen instead of queueing behind it.
 */
package com.youdao.hanyu.com.youdao.hanyu.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.hanyu.R;
import com.youdao.hanyu.YuwenApplication;

/**
 * 统一Toast样式
 */

public class ToastUtils {

    private static YuwenToast mToast;

    /**
     * 显示Toast
     */
    public static void showToast(int stringId) {
        // Cancelling first keeps at most one toast from this class visible at a time.
        if (mToast != null) {
            mToast.cancel();
        }
        String string = YuwenApplication.app.getResources().getString(stringId);
        mToast = new YuwenToast(YuwenApplication.app);
        mToast.show(string);
    }

    public static void showToast(String string) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = new YuwenToast(YuwenApplication.app);
        mToast.show(string);

    }

    public static void showToastLong(String string) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = new YuwenToast(YuwenApplication.app);
        mToast.showLong(string);

    }

    static class YuwenToast extends Toast {

        public YuwenToast(Context context) {
            super(context);
        }

        public void show(String str) {
            show(str, Toast.LENGTH_SHORT);
        }

        public void showLong(String str) {
            show(str, Toast.LENGTH_LONG);
        }

        /**
         * Inflates the custom layout, puts the message into its text view, and anchors the toast
         * at the bottom center, 70 pixels up, before showing it.
         */
        public void show(String massage, int show_length) {

            View view = LayoutInflater.from(YuwenApplication.app).inflate(R.layout.toast_layout, null);
            ImageView view1 = (ImageView) view.findViewById(R.id.toast_iv);

            TextView title = (TextView) view.findViewById(R.id.toast_tv);
            title.setText(massage);

            setGravity(Gravity.CENTER | Gravity.BOTTOM, 0, 70);
            setDuration(show_length);
            setView(view);
            show();
        }

    }

}
