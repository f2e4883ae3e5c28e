/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxHelper. The engine is not rebuilt here: only the
 * activity and the expansion (OBB) file lookups the game's Java side uses are kept.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Keeps the game activity and finds the app's main expansion file.
 */
public class Cocos2dxHelper {

    private static Activity sActivity;

    /**
     * Keeps the activity for the lookups below.
     */
    public static void init(Activity activity) {
        // The engine's init also sets up audio, the accelerometer and the native side's context;
        // here it only keeps the activity.
        sActivity = activity;
    }

    /**
     * Returns the absolute path of main.&lt;versionCode&gt;.&lt;packageName&gt;.obb in the
     * activity's OBB folder when that file exists, else null. Also null before init.
     */
    public static String getObbFile() {
        if (sActivity == null) {
            return null;
        }
        try {
            String packageName = sActivity.getPackageName();
            @SuppressWarnings("deprecation")
            int versionCode = sActivity.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            File obbDir = sActivity.getObbDir();
            if (obbDir == null) {
                return null;
            }
            File obb = new File(obbDir, "main." + versionCode + "." + packageName + ".obb");
            return obb.exists() ? obb.getAbsolutePath() : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Where the game's assets are read from: the expansion file's path when it exists, else the
     * APK's path. Returns "" before init.
     */
    public static String getAssetsPath() {
        if (sActivity == null) {
            return "";
        }
        String obb = getObbFile();
        return obb != null ? obb : sActivity.getApplicationInfo().sourceDir;
    }
}
