package com.ew.commonlogsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.ew.commonlogsdk.core.CommonConstants;

/**
 * 日志: w 总是输出; d 只在调试模式 (CommonConstants.SdkConfig.DEBUG_MODE 或可调试的应用) 下输出
 */
public class LogUtils {

    /**
     * Until init runs, only DEBUG_MODE decides whether d prints.
     */
    private static boolean debug = CommonConstants.SdkConfig.DEBUG_MODE;

    public static String makeTag(String name) {
        // makeTag("ConfigManager") gives "EEvent_ConfigManager".
        return "EEvent_" + name;
    }

    public static void init(Context context) {
        // Debug output also turns on when the app itself is built debuggable.
        debug = CommonConstants.SdkConfig.DEBUG_MODE
                || (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
