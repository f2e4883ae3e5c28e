/*
 * Reads details of the app's own package. Both version getters ask PackageManager through one
 * helper and fall back to 0 or "" when the lookup fails.
 */
package com.ew.commonlogsdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

public class AppInfoUtils {

    public static boolean isMainThread() {
        // Returns false on a thread that has no Looper, since myLooper returns null there.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 取不到时为 0
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 取不到时为 ""
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags of 0 fetch only the basic package fields, which include the version code and
            // name.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
