/*
 * Joins secret, nonce and time with no separator, hashes their UTF-8 bytes and passes the digest
 * to StringCodec.toHex; a missing SHA-1 provider surfaces as an unchecked exception.
 */
package com.netease.speechrecognition;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checksum of an assess request: SHA-1 of the app secret, nonce and curtime, in lower-case hex.
 */
final class ChecksumUtil {
    static String generateChecksum(String appSecret, String nonce, String curTime) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest((appSecret + nonce + curTime).getBytes(StandardCharsets.UTF_8));
            return StringCodec.toHex(digest, "", false);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
