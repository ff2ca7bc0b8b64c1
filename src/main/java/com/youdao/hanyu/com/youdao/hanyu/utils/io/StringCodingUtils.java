/*
 * Encodes a string to bytes with the given charset; below API level 9 it passes the charset name
 * instead and returns null if that name is rejected.
 */
package com.youdao.hanyu.com.youdao.hanyu.utils.io;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Helpers for encoding a {@link String} into bytes.
 */
public class StringCodingUtils {

    public static byte[] getBytes(String src, Charset encode){
        byte[] res = null;
        if (Build.VERSION.SDK_INT < 9) {
            try {
                res = src.getBytes(encode.name());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            res = src.getBytes(encode);
        }
        return res;
    }

}
