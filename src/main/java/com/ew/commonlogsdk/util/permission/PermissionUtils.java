/*
 * Reports whether READ_PHONE_STATE or WRITE_EXTERNAL_STORAGE is granted.
 * checkCallingOrSelfPermission also succeeds when this process itself holds the permission, so
 * inside the app it reflects the app's own grant.
 */
package com.ew.commonlogsdk.util.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {

    public static boolean hasPhonePermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
