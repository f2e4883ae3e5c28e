/*
 * Maps null text to a trimmed empty string and builds random alphanumeric tokens from one shared
 * SecureRandom.
 */
package com.ew.commonlogsdk.util;

import java.security.SecureRandom;

public class StringHelper {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * null 变为 "", 去掉首尾空白
     */
    public static String normalize(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * Each of the length characters is drawn uniformly from the 62 entries of CHARS, so length 8
     * gives 62^8 outcomes; zero gives "", and a negative length throws from the StringBuilder
     * constructor.
     */
    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
