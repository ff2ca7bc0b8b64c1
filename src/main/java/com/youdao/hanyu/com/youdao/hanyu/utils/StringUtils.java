/*
 * Static helpers for text: emptiness checks, joining, hex and MD5 encoding, size and time
 * formatting, reading a stream into one string, and trimming wide spaces. The class holds no
 * mutable state, so every method can be called on its own and in any order.
 */
package com.youdao.hanyu.com.youdao.hanyu.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;

public class StringUtils {

    private static final String sizeFormat = "%.2fM";
    public static final String EMPTY = "";

    public static boolean isEmpty(String str) {
        // The literal text "null" also counts as empty, so a value that was turned into a string
        // from a null reference is treated like a missing one.
        return str == null || TextUtils.isEmpty(str) || str.equals(EMPTY) || str.equals("null");
    }

    public static boolean endsWithIgnoreCase(String src, String str) {
        // An empty suffix always matches, and an empty source matches only an empty suffix; both
        // sides are lowercased, so "photo.JPG" ends with ".jpg".
        return isEmpty(str) ? true : (isEmpty(src) ? false : src.toLowerCase().endsWith(str.toLowerCase()));
    }

    public static String sumStringWithSep(String sep, String... appends) {
        StringBuilder sb = new StringBuilder();
        for (String append : appends) {
            sb.append(append).append(sep);
        }
        if (sb.length() > 0) {
            // Each part is followed by sep, so the last sep is removed: sep ",", parts "a","b"
            // gives "a,b," and then "a,b". A null part is appended as the text "null".
            sb.delete(sb.length() - sep.length(), sb.length());
        }
        return sb.toString();
    }

    public static String sumString(String... appends) {
        StringBuilder sb = new StringBuilder();
        for (String append : appends) {
            sb.append(append);
        }
        return sb.toString();
    }

    /**
     * Returns 32 lowercase hex digits, two per digest byte, hashed from the platform's default
     * encoding of str. If anything throws, the input comes back unchanged, and a null input comes
     * back as null.
     */
    public static String convertToMD5Format(final String str) {
        String retStr = str;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            byte[] m = md.digest();
            StringBuilder result = new StringBuilder();
            for (byte b : m) {
                result.append(String.format("%02x", 0xFF & b));
            }

            retStr = result.toString();
        } catch (Exception e) {

        }

        return retStr;
    }

    public static String byteArrayToHexString(final byte[] byteArray) {
        String hexString = "";
        if (byteArray == null) {
            hexString = "";
        } else {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < byteArray.length; i++) {
                // Masking with 0xFF turns a negative byte into 0..255, and values under 16 get a
                // leading zero so each byte is always two digits: -1 gives "ff", 10 gives "0a".
                int k = byteArray[i] & 0xFF;
                if (k < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(k));
            }
            hexString = sb.toString();
        }
        return hexString;
    }

    public static byte[] hexStringToByteArray(final String s) {
        byte[] b = null;
        if (isEmpty(s)) {
            b = null;
        } else {
            // Lowercasing is needed because charToByte only finds lowercase digits. Each pair of
            // characters becomes one byte, high digit first: "1F" gives 1<<4 | 15 = 31. With an
            // odd length the last character is ignored.
            final String str = s.toLowerCase();
            final int L = (str.length() / 2);
            b = new byte[L];
            final char[] hc = str.toCharArray();
            for (int n = 0; n < L; n++) {
                int hn = n * 2;
                b[n] = charToByte(hc[hn]);
                b[n] = (byte) ((b[n] << 4) | (charToByte(hc[hn + 1])));
            }
        }

        return b;

    }

    private static final String HEX_DIGITS_STR = "0123456789abcdef";

    private static byte charToByte(final char c) {
        // A digit's position in HEX_DIGITS_STR equals its value, so 'a' gives 10.
        return (byte) HEX_DIGITS_STR.indexOf(c);
    }

    public static String formatSize(float size) {
        // Always two decimals with an "M" suffix, for example 1.5f gives "1.50M".
        return String.format(sizeFormat, size);
    }

    public static String convertStreamToString(InputStream is) {
        if (is != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuffer sb = new StringBuffer();
            String line = null;
            try {
                // readLine drops line terminators, so the lines are joined with no separator
                // between them. On an IOException the text read so far is returned, and the stream
                // is always closed.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * 1到99之间的数前面补零到三位
     */
    public static String postfix(int time) {
        // Only 1..99 are padded to three digits (7 gives "007", 42 gives "042"). Zero, negative
        // values and 100 or more are returned as plain numbers.
        if (1 <= time && time <= 9) {
            return "00" + time;
        } else if (10 <= time && time <= 99) {
            return "0" + time;
        } else {
            return String.valueOf(time);
        }
    }

    //转换为“分:秒”格式
    public static String getTime(int time) {
        if(time <= 0){
            return "00:00";
        }
        String lockTimeS = "00";
        String lockTimeM = "00";
        // Seconds are time / 1024. Below 10 seconds the minutes stay "00". Otherwise the value is
        // split into minutes and seconds, so 76800 gives 75 seconds, which becomes "01:15".
        // Minutes are never wrapped into hours.
        int timeS = time / 1024;
        if (timeS < 10) {
            lockTimeS = "0" + timeS;
        } else {
            if (timeS % 60 < 10) {
                lockTimeS = "0" + timeS % 60;
            } else {
                lockTimeS = timeS % 60 + "";
            }
            int timeM = timeS / 60;
            if (timeM < 10) {
                lockTimeM = "0" + timeM;
            } else {
                lockTimeM = timeM + "";
            }
        }
        return lockTimeM + ":" + lockTimeS + "";
    }

    public static String trimAllSpace(String textInfo) {
        // Ideographic and no-break spaces become ASCII spaces before trim, because trim only
        // removes characters up to U+0020. Such spaces inside the text stay as plain spaces, and
        // null stays null.
        if (textInfo != null)
            textInfo = textInfo.replace('　', ' ');
        if (textInfo != null)
            textInfo = textInfo.replace('\u00A0', ' ');
        if (textInfo != null)
            textInfo = textInfo.trim();
        return textInfo;
    }

}
