/*
 * Decodes an image from a content uri, scaled down to fit a bounding box, in two passes. The first
 * pass reads only the bounds, and the second decodes using a power-of-two sample size chosen from
 * them. decode opens and closes a fresh stream for each pass, because one decode reads a stream
 * through.
 */
package com.youdao.cropper.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** Bitmap loading for the cropper. */
public class ImageViewUtil {
    /** Decodes the image at the uri, halved as often as needed to fit within width x height. */
    public static Bitmap getBitmapFromUri(Context context, Uri uri, int width, int height) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds-only pass returns no bitmap but fills outWidth and outHeight.
        decode(context, uri, options);
        int sample = 1;
        // Doubles the sample until both scaled sides fit. For example, 4000x3000 into 1080x1920
        // goes 1, 2, 4 and decodes about 1000x750.
        while (options.outWidth / sample > width || options.outHeight / sample > height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decode(context, uri, options);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws FileNotFoundException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
