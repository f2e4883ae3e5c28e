/*
 * Puts the SIM operator name from TelephonyManager into the first specifier of format, which
 * should take a string as %s does, and shows the result through ToastUtils.
 */
package com.ew.commonlogsdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimUtils {

    /**
     * 用 SIM 卡运营商名称填充 format 并 Toast 显示
     */
    public static void execute(Context context, String format) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        ToastUtils.show(context, String.format(format, telephonyManager.getSimOperatorName()));
    }
}
