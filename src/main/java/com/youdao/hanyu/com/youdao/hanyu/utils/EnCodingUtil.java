/*
 * Hashes strings with MD5 and encrypts or decrypts them with AES, converting text to bytes as
 * UTF-8 and bytes to text as lowercase hex. Encrypt and Decrypt are inverses when given the same
 * hex key.
 */
package com.youdao.hanyu.com.youdao.hanyu.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * MD5 digests and the AES (ECB, PKCS5) encryption of the sign-in parameters; keys and cipher
 * texts are hex strings.
 */
public class EnCodingUtil {

    public static String getMD5(String str) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        return toHex(md.digest(str.getBytes(StandardCharsets.UTF_8)));
    }

    public static String Encrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The hex key must decode to 16, 24 or 32 bytes, that is 32, 48 or 64 hex characters, or
        // init throws.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(fromHex(key), "AES"));
        // Padding rounds up to the next 16-byte block, with a full extra block for exact
        // multiples: 5 bytes give 16 bytes, or 32 hex characters.
        return toHex(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    public static String Decrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(fromHex(key), "AES"));
        return new String(cipher.doFinal(fromHex(data)), StandardCharsets.UTF_8);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff prints a negative byte as its two unsigned digits, so -1 becomes
            // ff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        // An odd-length string drops its last character; a non-hex pair makes parseInt throw.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
