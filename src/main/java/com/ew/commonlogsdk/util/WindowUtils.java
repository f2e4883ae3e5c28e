/*
 * Toggles FLAG_FULLSCREEN on the given window: adjustForKeyboard clears it and restoreWindow sets
 * it again, so callers pair the two calls on the same window.
 */
package com.ew.commonlogsdk.util;

import android.view.Window;
import android.view.WindowManager;

/**
 * 软键盘弹出时退出全屏, 收起后恢复全屏
 */
public class WindowUtils {

    public static void adjustForKeyboard(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void restoreWindow(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
