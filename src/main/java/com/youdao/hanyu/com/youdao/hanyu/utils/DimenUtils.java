/*
 * Converts sizes to whole pixels: dip2px scales by display density and rounds to nearest, e.g. 3
 * dp at density 1.5 gives 4.5 + 0.5 = 5; getPixelValue reads a dimension resource already
 * converted to pixels.
 */
package com.youdao.hanyu.com.youdao.hanyu.utils;

import android.content.Context;

/**
 * Converts dp and dimension resources to pixels.
 */
public class DimenUtils {

    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getPixelValue(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }
}
