/*
 * Wraps the cropper library's bitmap loader and turns an image file into a base64 string.
 */
package com.youdao.hanyu.com.youdao.hanyu.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.youdao.cropper.util.ImageViewUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

/**
 * Bitmap loading and encoding.
 */
public class ImageUtils {

    /** Decodes the image at uri, sampled down by powers of two to fit within maxWidth by maxHeight. */
    public static Bitmap getBitmapFromUri(Context context, Uri uri, int maxWidth, int maxHeight) throws FileNotFoundException {
        return ImageViewUtil.getBitmapFromUri(context, uri, maxWidth, maxHeight);
    }

    /** The image file at path as base64 JPEG, or null if it cannot be decoded. */
    public static String bitmapToString(String path) {
        // The file is decoded at full size with no sampling, and a missing or undecodable file
        // gives null.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Re-encoded as JPEG at quality 80 whatever the source format, so transparency is not
        // kept.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        // NO_WRAP keeps the result on one line with no newline characters.
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }
}
