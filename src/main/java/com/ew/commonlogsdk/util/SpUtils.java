/*
 * Gives string access to one private preference file; the package-private prefs() used here and by
 * PrefsHelper reaches it through AppHelper.getContext, while the public overload takes any
 * context.
 */
package com.ew.commonlogsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ew.commonlogsdk.core.AppHelper;
import com.ew.commonlogsdk.core.CommonConstants;

/**
 * SDK 的键值存储: 一个 SharedPreferences 文件 (DATA_STORE_NAME), 经 AppHelper.getContext 访问
 */
public class SpUtils {

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(CommonConstants.StorageKeys.DATA_STORE_NAME, Context.MODE_PRIVATE);
    }

    static SharedPreferences prefs() {
        return prefs(AppHelper.getContext());
    }

    /**
     * 不存在时返回 "", 不返回 null
     */
    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    /**
     * apply() returns before the value reaches disk, but a getString call in the same process
     * already sees it.
     */
    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
