/*
 * Small helpers. putString saves through SpUtils with apply, which writes in the background, and
 * isEmpty treats null and "" alike.
 */
package com.ew.commonlogsdk.util;

import android.content.Context;
import android.text.TextUtils;

public class CommonUtils {

    /**
     * 写入 SDK 存储文件 (与 SpUtils 相同)
     */
    public static void putString(Context context, String key, String value) {
        SpUtils.prefs(context).edit().putString(key, value).apply();
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }
}
