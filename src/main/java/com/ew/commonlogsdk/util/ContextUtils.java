/*
 * Keeps one application context in a static field; each init replaces the earlier one.
 */
package com.ew.commonlogsdk.util;

import android.content.Context;

public class ContextUtils {

    private static Context context;

    /**
     * 保存 application Context
     */
    public static void init(Context context) {
        ContextUtils.context = context.getApplicationContext();
    }
}
