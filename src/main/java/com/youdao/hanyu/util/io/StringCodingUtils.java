/*
 * Encodes a string to bytes in the given charset. Below API level 9 it uses the charset name, and
 * otherwise the Charset object. A name that is not supported prints the stack trace and returns
 * null.
 */
package com.youdao.hanyu.util.io;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class StringCodingUtils {
    public static byte[] getBytes(String src, Charset charSet) {
        byte[] data = null;
        if (Build.VERSION.SDK_INT < 9) {
            try {
                data = src.getBytes(charSet.name());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            data = src.getBytes(charSet);
        }
        return data;
    }
}
