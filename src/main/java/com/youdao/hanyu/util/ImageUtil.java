/*
 * Decodes drawable resources into compact bitmaps and converts dp to pixels using the system
 * display density.
 */
package com.youdao.hanyu.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/** Bitmap and size helpers of the guide pages and cards. */
public class ImageUtil {

	/** Decodes a drawable resource at 16 bits a pixel, to keep the large guide images small. */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 keeps no alpha channel, so transparent areas of the resource come out opaque.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	public static int dpToPx(int dp) {
		// For example, 10 dp at density 1.5 gives 15 px, and 3 dp at 1.5 rounds 4.5 to 5.
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
