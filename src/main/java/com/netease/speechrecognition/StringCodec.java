/*
 * Computes MD5 digests as hex strings. toHex writes any byte array as two hex digits per byte, in
 * lower or upper case, with a separator after each byte.
 */
package com.netease.speechrecognition;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class StringCodec
{

    /**
     * MD5摘要(字节数组-->摘要并返回16进制字符串)
     *
     * @param data 字节数组
     * @param isUpperCase 是否大写
     * @return 摘要的16进制字符串
     */
    public static String encode(byte[] data, boolean isUpperCase)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5"); // 此类的实例用于计算
                                                                 // MD5 摘要
            md.reset(); // 重置摘要
            md.update(data); // 更新摘要
            byte[] dataDigest = md.digest(); // 产生该数据的摘要
            // Example: the 16-byte digest becomes 32 hex characters when the separator is empty.
            return toHex(dataDigest, "", isUpperCase); // 字节数组--->16进制字符串
        }
        catch (NoSuchAlgorithmException e)
        {
            // MD5 is an algorithm every Java platform must supply, so this wrapper is not expected
            // to trigger.
            throw new RuntimeException(e);
        }
    }

    /**
     * 16进制字符串
     *
     * @param bytes    字节数组
     * @param sperator 间隔符
     * @param isUpperCase 是否大写
     * @return 16进制字符串
     */
    public static String toHex(byte[] bytes, String sperator, boolean isUpperCase)
    {
        StringBuilder hexStringBuffer = new StringBuilder();
        for (byte b : bytes)
        {
            // Masking with 0xff maps a negative byte into 0 to 255, so -1 becomes ff rather than
            // ffffffff.
            String hexString = Integer.toHexString(b & 0x00ff);
            hexString = isUpperCase ? hexString.toUpperCase() : hexString;
            // A single digit gets a leading zero, so 0x0a becomes 0a and every byte stays two
            // characters wide.
            if (hexString.length() == 1)
            {
                hexStringBuffer.append("0");
            }
            // The separator follows every byte, including the last: bytes 1 and 2 with ":" give
            // 01:02:.
            hexStringBuffer.append(hexString).append(sperator);
        }

        return hexStringBuffer.toString();
    }
}
