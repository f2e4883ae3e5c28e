/*
 * Posts the Toast through AppHelper.runOnUiThread, so show may be called from any thread; context
 * and text are final so the posted Runnable can capture them.
 */
package com.ew.commonlogsdk.util;

import android.content.Context;
import android.widget.Toast;

import com.ew.commonlogsdk.core.AppHelper;

public class ToastUtils {

    /**
     * 在主线程显示短 Toast
     */
    public static void show(final Context context, final String text) {
        AppHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
