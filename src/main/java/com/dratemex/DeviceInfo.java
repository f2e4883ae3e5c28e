/*
 * Gathers device, network, screen and app facts for the game script, mostly as strings, and runs
 * script functions on the Cocos2d-x GL thread. Most readers get system services through mContext,
 * which must be an Activity before getAppInfo or setClipboardData run, since they cast it.
 * getResolutionSize and getScreenSize also use mContext directly. getAppInfo gathers the other
 * readers into one JSON text. The telephony and MAC readers fall back to placeholder values ("0"
 * or ZERO_MAC) instead of throwing. runJavaScriptFunc builds a call string and evalString queues
 * it on the GL view, and SdkPlatform reports its results this way.
 */
package com.dratemex;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class DeviceInfo {

    /**
     * Shared context for the static readers. It is set from outside this class, and getAppInfo and
     * setClipboardData cast it to Activity, so any other context throws there.
     */
    public static Context mContext;
    public static Intent mIntent;
    /**
     * Sentinel returned when no MAC can be read. getMacAddress compares against it to decide
     * whether to try the WifiManager fallback.
     */
    public static String ZERO_MAC = "0:0:0:0:0:0";

    /**
     * True for null or the empty string. equals is called on the literal, so a null str reaches
     * the null check without throwing.
     */
    public static boolean strIsEmpty(String str) {
        return "".equals(str) || str == null;
    }

    /**
     * Adds one key per reader and returns the text. A null value, such as a missing packageType
     * meta-data entry, leaves its key out. Any exception stops filling at that key and the partial
     * object is returned, so callers may see fewer keys.
     */
    public static String getAppInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("packageName", ((Activity) mContext).getApplication().getPackageName());
            info.put("versionName", getAppVersionName(mContext));
            info.put("versionCode", getAppVersion(mContext));
            info.put("packageType", SdkPlatform.getMetaData("packageType"));
            info.put("mac", getMacAddress(mContext));
            info.put("platType", getPlatType());
            info.put("deviceId", getDeviceId(mContext));
            info.put("model", getModel());
            info.put("resolutionSize", getResolutionSize());
            info.put("screenSize", getScreenSize());
            info.put("sdCardPath", getSdCardPath());
            info.put("ip", getIp());
            info.put("netType", getNetType(mContext));
            info.put("imsi", getIMSI(mContext));
            info.put("imei", getIMEI(mContext));
        } catch (Exception e) {
        }
        return info.toString();
    }

    public static String getPlatType() {
        return "android";
    }

    /**
     * Returns the Settings.Secure ANDROID_ID, or "" when the lookup throws.
     */
    public static String getDeviceId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    /**
     * Returns "0" when READ_PHONE_STATE is not granted, the system refuses the id (Android 10 and
     * later, to a normal app) or the id is null or empty.
     */
    public static String getIMSI(Context context) {
        String imsi = "0";
        //如果没有权限会出现爆炸.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                imsi = tm.getSubscriberId();
            } catch (SecurityException e) {
            }
            if (strIsEmpty(imsi)) imsi = "0";
        }
        return imsi;
    }

    /**
     * Same contract as getIMSI: "0" without the permission, when the id is refused, or when it is
     * null or empty.
     */
    public static String getIMEI(Context context) {
        String deviceId = "0";
        //如果没有权限会出现爆炸.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                deviceId = tm.getDeviceId();
            } catch (SecurityException e) {
            }
            if (strIsEmpty(deviceId)) deviceId = "0";
        }
        return deviceId;
    }

    /**
     * 获取手机MAC地址
     */
    public static String getMacAddress(Context context) {
        // The interface scan comes first. Only the ZERO_MAC sentinel triggers the WifiManager
        // fallback, and a null or empty result there is also turned into ZERO_MAC.
        String macAddress = getMacAddressOld();
        if (!ZERO_MAC.equals(macAddress)) return macAddress;
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        macAddress = wifiInf.getMacAddress();
        if (strIsEmpty(macAddress)) macAddress = ZERO_MAC;
        return macAddress;
    }

    /**
     * Looks for the interface named wlan0, ignoring case, and formats its hardware address as
     * upper-case hex pairs joined by colons. Returns ZERO_MAC when no such interface exists, when
     * it has no address, or when enumeration throws.
     */
    public static String getMacAddressOld() {
        String macAddress = ZERO_MAC;
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return macAddress;
                    }

                    StringBuilder macBuilder = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte gets a trailing colon. A negative byte prints as its unsigned
                        // pair, e.g. (byte)-1 gives FF, so six bytes always give 17 characters
                        // once the last colon is removed.
                        macBuilder.append(String.format("%02X:", b));
                    }

                    // Removes the last trailing colon. An empty byte array skips this step and
                    // yields "", not ZERO_MAC.
                    if (macBuilder.length() > 0) {
                        macBuilder.deleteCharAt(macBuilder.length() - 1);
                    }
                    macAddress = macBuilder.toString();
                    break;
                }
            }
        } catch (Exception ex) {
        }
        return macAddress;
    }

    /**
     * 获取SDK的版本号
     */
    public static String getSDKVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * 获取手机厂商+手机的型号
     */
    public static String getModel() {
        return getMake() + " " + Build.MODEL;
    }

    public static String getMake() {
        return Build.MANUFACTURER;
    }

    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Only an Activity context is measured, giving width*height from getMetrics, which may leave
     * out system bars (unlike getResolutionSize). Any other context gets "0*0".
     */
    public static String getResolution(Context context) {
        if (context instanceof Activity) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            return dm.widthPixels + "*" + dm.heightPixels;
        }
        return "0*0";
    }

    /**
     * Uses the same Activity check as getResolution. Other contexts get 0.
     */
    public static int getWidth(Context context) {
        if (context instanceof Activity) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            return dm.widthPixels;
        }
        return 0;
    }

    public static int getHeight(Context context) {
        if (context instanceof Activity) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            return dm.heightPixels;
        }
        return 0;
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order and skips IPv6
     * addresses. Returns "" when there is none or when enumeration throws SocketException.
     */
    public static String getIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return "";
    }

    /**
     * versionCode of this package, or 0 if the package lookup fails.
     */
    public static int getAppVersion(Context c) {
        try {
            PackageInfo packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * versionName of this package, or "1.0.0" if the lookup fails.
     */
    public static String getAppVersionName(Context c) {
        try {
            PackageInfo packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "1.0.0";
        }
    }

    /**
     * 获取网络类型 0：无网络, 1：wifi 2，流量
     */
    public static int getNetType(final Context context) {
        try {
            ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cManager.getActiveNetworkInfo();
            // Only Wi-Fi and mobile map to 1 and 2. Any other active type falls through to 0, the
            // same value as no network or an exception.
            if (info != null && info.isAvailable()) {
                int type = info.getType();
                if (type == ConnectivityManager.TYPE_WIFI) return 1;
                else if (type == ConnectivityManager.TYPE_MOBILE) return 2;
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * 调用JS函数, json作为单引号字符串参数传入
     */
    public static void runJavaScriptFunc(final String funcName, final String json) {
        // For funcName f and json {"a":1}, the result is f('{"a":1}'). A null or empty json gives
        // f() with no argument.
        String call = funcName + "(";
        // Backslashes must be escaped before quotes. In the reverse order, the backslash added
        // before each quote would be doubled too, so it's would become it\\'s and the quote would
        // end the literal.
        if (!strIsEmpty(json)) {
            // 转义反斜杠和单引号, 避免破坏JS字符串字面量
            call += "'" + json.replace("\\", "\\\\").replace("'", "\\'") + "'";
        }
        call += ")";
        evalString(call);
    }

    /**
     * 在GL线程中执行JS代码
     */
    protected static void evalString(final String evalString) {
        // The call is queued, not run: it executes later on the GL thread where the script engine
        // lives, after this method has returned.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(evalString);
            }
        });
    }

    /**
     * The clipboard write is posted to the UI thread through mContext, which must be an Activity.
     * The label is fixed; only str is the copied text.
     */
    public static void setClipboardData(final String str) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", str);
                clipboard.setPrimaryClip(clip);
            }
        });
    }

    //是否需要下载obb
    public static boolean isNeedDownloadObb() {
        // Returns false unless supportObb is "1" and obbLength is set. After that, any of these
        // gives true: no OBB file, an assets path outside /Android/obb/, a missing or non-regular
        // file, or a size other than obbLength. For example, obbLength "1048576" with a
        // 1048576-byte file gives false. A non-numeric obbLength throws NumberFormatException from
        // parseLong.
        String supportObb = SdkPlatform.getMetaData("supportObb");
        String obbLength = SdkPlatform.getMetaData("obbLength");
        if (obbLength != null && supportObb != null && supportObb.equals("1")) {
            if (Cocos2dxHelper.getObbFile() == null) {
                return true;
            } else {
                String assetsPath = Cocos2dxHelper.getAssetsPath();
                if (assetsPath.contains("/Android/obb/")) {
                    File file = new File(assetsPath);
                    if (!file.exists() || !file.isFile()) {
                        return true;
                    } else {
                        if (file.length() == Long.parseLong(obbLength)) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getSdCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Reads a path relative to the external storage root and joins its lines with no separator, so
     * line breaks are dropped. Returns "" if the file is missing or not a regular file, or if an
     * IOException occurs.
     */
    public static String getSdCardContent(String filePath) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + filePath;
        File file = new File(path);
        if (!file.exists() || !file.isFile()) {
            return "";
        }
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            StringBuffer sb = new StringBuffer();
            String str = null;
            while ((str = br.readLine()) != null) {
                sb.append(str);
            }
            br.close();
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * getRealMetrics gives the full physical display, system bars included, as widthxheight.
     * Returns "0x0" when there is no window service.
     */
    public static String getResolutionSize() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(displayMetrics);
            return displayMetrics.widthPixels + "x"
                    + displayMetrics.heightPixels;
        } else {
            return "0x0";
        }
    }

    /**
     * Divides real pixels by density and truncates each side, e.g. 1080x2340 at density 3.0 gives
     * 360x780.
     */
    public static String getScreenSize() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(displayMetrics);
            return (int) (displayMetrics.widthPixels / dm.density) + "x"
                    + (int) (displayMetrics.heightPixels / dm.density);
        } else {
            return "0x0";
        }
    }

}
