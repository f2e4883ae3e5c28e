/*
 * Two transforms on UTF-8 bytes. hash gives a 32-character MD5 hex digest, and encode gives the
 * Base64 text that BaseRequest uses for params and headers put with encrypt.
 */
package com.ew.commonlogsdk.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * UTF-8 字节的 MD5, 小写十六进制
     */
    public static String hash(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff makes the byte unsigned, so a byte of -1 prints as "ff" rather than a
                // sign-extended value. %02x pads, so 5 prints as "05".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * UTF-8 字节的 Base64 (不换行)
     */
    public static String encode(String text) {
        // NO_WRAP keeps the result on one line, so it can be used as a header or parameter value.
        return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
    }
}
