/*
 * Reads the release string and brand straight from android.os.Build on every call, with no
 * caching.
 */
package com.ew.commonlogsdk.util;

import android.os.Build;

public class OSUtils {

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getOsBrand() {
        return Build.BRAND;
    }
}
