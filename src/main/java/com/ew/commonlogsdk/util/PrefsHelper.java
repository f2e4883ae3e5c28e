/*
 * Each call goes through SpUtils.prefs(), so it reads the context that AppHelper.getContext
 * returns; writes use apply(), which later reads see at once while the disk write happens
 * asynchronously.
 */
package com.ew.commonlogsdk.util;

/**
 * 与 SpUtils 同一存储文件中的布尔值和整数
 */
public class PrefsHelper {

    public static boolean get(String key, boolean def) {
        return SpUtils.prefs().getBoolean(key, def);
    }

    public static void put(String key, boolean value) {
        SpUtils.prefs().edit().putBoolean(key, value).apply();
    }

    public static void put(String key, int value) {
        SpUtils.prefs().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return SpUtils.prefs().getInt(key, def);
    }
}
