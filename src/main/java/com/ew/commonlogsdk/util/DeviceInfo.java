/*
 * Collects device, network and identity details for event reporting and derives a lasting device
 * ID from them. Many getters return "", false or 0 while EventJsonBuilder.enabled is false.
 * getDeviceId takes a raw ID from a saved file, from the SdkManager config, or from a chain of
 * sources chosen by API level: IMEI, Android ID, OAID, serial number, Build fields, then a stored
 * UUID. It records which source won as a one-character status in SpUtils and writes that status
 * plus the raw ID to a hidden external-storage file. It returns the version, the status and a
 * salted double hash. getOaid only sees a value after requestOaid has stored one.
 */
package com.ew.commonlogsdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ew.commonlogsdk.core.AppHelper;
import com.ew.commonlogsdk.core.CommonConstants.StorageKeys;
import com.ew.commonlogsdk.core.SdkManager;
import com.ew.commonlogsdk.util.permission.PermissionUtils;

import cn.ew.util.oaid.OaidCallback;
import cn.ew.util.oaid.OaidHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

public final class DeviceInfo {
    private static final String TAG = LogUtils.makeTag("device");

    /**
     * The constructor throws, so even a reflective call cannot create an instance; every member is
     * static.
     */
    private DeviceInfo() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Check device rooted or not
     */
    public static boolean isDeviceRooted() {
        // Returns false while reporting is disabled, without touching the filesystem.
        if (!EventJsonBuilder.enabled) return false;
        String[] rootPaths = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
                "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/"};
        for (String path : rootPaths) {
            // Only checks whether a file named su exists in each directory; the file is neither
            // run nor inspected.
            if (new File(path + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 运营商名称
     */
    public static String getCarrierName(Context context) {
        if (!EventJsonBuilder.enabled) return "";

        // Without phone permission, TelephonyManager is never queried.
        if (!PermissionUtils.hasPhonePermission(context)) return "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The IMSI starts with MCC plus MNC, so a prefix identifies the carrier. This method
        // returns "" when disabled or without permission, and null when there is no IMSI, the
        // system refuses it (Android 10 and later, to a normal app) or the prefix is unknown.
        String imsi;
        try {
            imsi = telephonyManager.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
        if (imsi == null || imsi.equals("")) {
            return null;
        }
        if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
            return "中国移动";
        } else if (imsi.startsWith("46001")) {
            return "中国联通";
        } else if (imsi.startsWith("46003")) {
            return "中国电信";
        }
        return null;
    }

    /**
     * 运营商名称（SIM有效）
     */
    public static String getOperatorName(Context context) {
        // No SIM gives "", not null as in getCarrierName.
        if (!hasSimCard(context)) return "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operatorName = telephonyManager.getNetworkOperatorName();
        // The network operator name is preferred. The SIM's numeric operator code is mapped to a
        // carrier name only when that name is empty, and an unlisted code gives "".
        if (operatorName.equals("")) {
            String simOperatorNumeric;
            simOperatorNumeric = telephonyManager.getSimOperator();
            if ("46001".equals(simOperatorNumeric) || "46006".equals(simOperatorNumeric)
                    || "46009".equals(simOperatorNumeric)) {
                operatorName = "中国联通";
            } else if ("46000".equals(simOperatorNumeric) || "46002".equals(simOperatorNumeric)
                    || "46004".equals(simOperatorNumeric) || "46007".equals(simOperatorNumeric)) {
                operatorName = "中国移动";
            } else if ("46003".equals(simOperatorNumeric) || "46005".equals(simOperatorNumeric)
                    || "46011".equals(simOperatorNumeric)) {
                operatorName = "中国电信";
            } else {
                operatorName = "";
            }
        }
        return operatorName;
    }

    /**
     * 判断设备中是否有SIM卡
     */
    static boolean hasSimCard(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String nSimOperator = telephonyManager.getSimOperator();
        // A null or empty SIM operator code counts as no SIM.
        return !TextUtils.isEmpty(nSimOperator);
    }

    /**
     * 检测是否开启移动網络
     */
    public static boolean isMobileDataEnabled(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Reads a non-public ConnectivityManager method through reflection. Any Throwable,
            // including a missing or blocked method, yields false.
            Method getMobileDataEnabledMethod = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            getMobileDataEnabledMethod.setAccessible(true);
            return (boolean) getMobileDataEnabledMethod.invoke(connectivityManager);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Get system language
     */
    public static String getLanguage(Context context) {
        if (!EventJsonBuilder.enabled) return "";

        Configuration configuration = context.getResources().getConfiguration();
        // Uses the primary locale from the Configuration and returns only its language code.
        Locale locale = configuration.locale;
        return locale.getLanguage();
    }

    /**
     * Get system time zone offset
     */
    public static String getTimeZoneOffset() {
        if (!EventJsonBuilder.enabled) return "";

        // The raw offset is in milliseconds and excludes daylight saving. Integer division
        // truncates toward zero, so UTC+8 (28,800,000 ms) gives "+8", UTC+5:30 gives "+5", UTC-3
        // gives "-3" and UTC gives "0".
        int timeZoneOffset = TimeZone.getDefault().getRawOffset() / 3600 / 1000;
        return timeZoneOffset > 0 ? "+" + timeZoneOffset : timeZoneOffset + "";
    }

    /**
     * Cached API level; 0 also means not yet read.
     */
    private static int sdkInt = 0;

    /**
     * Get device system version
     */
    public static int getSdkVersion() {
        // While disabled this returns 0, which sends getDeviceId into its lowest-API branch.
        if (!EventJsonBuilder.enabled) return 0;

        if (sdkInt == 0) {
            sdkInt = Build.VERSION.SDK_INT;
        }
        return sdkInt;
    }

    /**
     * Cached after the first lookup; a null from Settings leaves it null, so the lookup repeats on
     * the next call.
     */
    private static String androidId = null;

    /**
     * Get android id
     */
    public static String getAndroidId(Context context) {
        if (!EventJsonBuilder.enabled) return "";

        if (androidId == null) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    /**
     * Get device mac address
     */
    public static String getMacAddress(Context context) {
        // Tries WifiInfo first, then the wlan0 interface, and returns the first result that
        // differs from the fixed address both helpers use for no result.
        String wifiMac = getWifiMacAddress(context);
        if (!"02:00:00:00:00:00".equals(wifiMac)) {
            return wifiMac;
        }
        String interfaceMac = getMacAddress();
        if (!"02:00:00:00:00:00".equals(interfaceMac)) {
            return interfaceMac;
        }
        return "02:00:00:00:00:00";
    }

    /**
     * Get device mac address from the wlan0 network interface
     */
    private static String getMacAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0 is read, ignoring case; all others are skipped.
                if (!networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] hardwareAddress = networkInterface.getHardwareAddress();
                if (hardwareAddress != null && hardwareAddress.length > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (byte value : hardwareAddress) {
                        // Each byte becomes two lowercase hex digits and a colon, so bytes 0x0A,
                        // 0x1B build "0a:1b:". The trailing colon is then deleted.
                        builder.append(String.format("%02x:", value));
                    }
                    return builder.deleteCharAt(builder.length() - 1).toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no wlan0 interface has a hardware address or when enumeration throws.
        return "02:00:00:00:00:00";
    }

    /**
     * Returns whatever WifiInfo reports. Falls back to the fixed address only when the service or
     * connection info is missing or a call throws.
     */
    private static String getWifiMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                WifiInfo info = wifi.getConnectionInfo();
                if (info != null) {
                    return info.getMacAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }


    public static String getModel() {
        String model = Build.MODEL;
        // The regex removes every whitespace character, so "Mi 9 SE" becomes "Mi9SE"; a null model
        // gives "".
        return model != null ? model.trim().replaceAll("\\s*", "") : "";
    }

    public static boolean isOppo(Context context) {
        return isManufacturer(context, "oppo");
    }


    public static boolean isVivo(Context context) {
        return isManufacturer(context, "vivo");
    }

    public static boolean isHuawei(Context context) {
        return isManufacturer(context, "huawei");
    }


    public static boolean isXiaomi(Context context) {
        return isManufacturer(context, "xiaomi");
    }


    public static boolean isManufacturer(Context context, String brand) {
        String manufacturer = DeviceInfo.getManufacturer();
        if (TextUtils.isEmpty(manufacturer)) {
            return false;
        }
        // Substring match on the lowercased manufacturer, so brand must be lowercase, as in the
        // four wrappers above. "HUAWEI" matches "huawei".
        return manufacturer.toLowerCase().contains(brand);
    }

    /**
     * Get build model
     */
    public static String getBuildModel() {
        if (!EventJsonBuilder.enabled) return "";

        return Build.MODEL;
    }

    /**
     * Get device name
     */
    public static String getDeviceName() {
        if (!EventJsonBuilder.enabled) return "";

        return Build.DEVICE;
    }

    /**
     * Get product name
     */
    public static String getProductName() {
        if (!EventJsonBuilder.enabled) return "";

        return Build.PRODUCT;
    }

    /**
     * Get board name
     */
    public static String getBoardName() {
        if (!EventJsonBuilder.enabled) return "";

        return Build.BOARD;
    }

    /**
     * Get user IMEI code
     */
    public static String getImei(Context context) {
        // The try also covers the enabled and permission checks, and any exception yields "". API
        // 26 and later use getImei; older levels use getDeviceId.
        try {
            if (!EventJsonBuilder.enabled) return "";

            if (!PermissionUtils.hasPhonePermission(context)) return "";
            //实例化电话管理器
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephonyManager.getImei() : telephonyManager.getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Get oaid
     */
    public static String getOaid() {
        if (!EventJsonBuilder.enabled) return "";

        // Only reads what requestOaid stored; nothing is requested here.
        return SpUtils.getString(StorageKeys.KEY_OAID);
    }

    public static String getOldOaid() {
        if (!EventJsonBuilder.enabled) return "";

        return SpUtils.getString("OLD_OAID");
    }

    public interface IdCallback {
        /**
         * Signals completion only; the caller then reads the stored value through getOaid.
         */
        void finish();
    }

    public static void requestOaid(Context context, final IdCallback callback) {
        OaidHelper.request(context, new OaidCallback() {

            @Override
            public void onSuccess(String id) {
                SpUtils.putString(StorageKeys.KEY_OAID, id);
                callback.finish();
            }

            @Override
            public void onFailure(Exception exception) {
                // On failure "" is stored, so getOaid reports no OAID and getIdFromFallbacks moves
                // on to the serial number. The callback runs on both paths.
                SpUtils.putString(StorageKeys.KEY_OAID, "");
                callback.finish();
            }
        });
    }


    /**
     * Cached on first read, like androidId.
     */
    private static String brand = null;

    public static String getBrand() {
        if (!EventJsonBuilder.enabled) return "";

        if (brand == null) {
            brand = Build.BRAND;
        }
        return brand;
    }

    public static String getBuildDisplay() {
        if (!EventJsonBuilder.enabled) return "";

        return Build.DISPLAY;
    }

    public static String getRadioVersion() {
        if (!EventJsonBuilder.enabled) return "";

        return Build.RADIO;
    }


    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                // Requires both isConnected and the CONNECTED state; a missing service or no
                // active network gives false.
                if (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Synchronized on the class. Any active network other than Wi-Fi or Ethernet, such as mobile,
     * gives false even when connected.
     */
    public static synchronized boolean isWifiOrEthernetConnected(Context context) {
        if (!EventJsonBuilder.enabled) return false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {

            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    return activeNetwork.isConnected();
                }
            }
        }

        return false;
    }


    /**
     * Appended to the inner hash before the outer hash in getDeviceId; changing it changes every
     * reported device ID.
     */
    private static String idSalt = "OjdjsoeNSKSdsw";
    /**
     * Becomes the first character of every ID that getDeviceId returns.
     */
    private static String idVersion = "1";
    /**
     * SpUtils key for the one-character source code. 0 is config, 1 IMEI, 2 Android ID, 3 OAID, 4
     * serial, 5 build display, 6 radio version and 7 generated UUID; a saved file restores its own
     * code.
     */
    private static String didStatusKey = "DID_STATUS";

    /**
     * Get device ID: id version + DID status code + salted digest of the raw id
     */
    public static String getDeviceId(Context context) {
        String gid = "";
        // 获取保存的DiD
        if (!readSavedDid().equals("")) {
            // A saved file beats every other source. Each readSavedDid call rereads the file and
            // refreshes the status and sdk_did entries in SpUtils.
            gid = readSavedDid();
            SdkManager.getInstance().getConfig().setDeviceId(gid);

            // 优先判断主模块是否有值
        } else if (!SdkManager.getInstance().getConfig().getDeviceId().equals("")) {
            gid = SdkManager.getInstance().getConfig().getDeviceId();
            // 主模块的DID未带状态码时记为0（来源未知），DID文件首字符始终是状态码
            if (SpUtils.getString(didStatusKey).equals("")) SpUtils.putString(didStatusKey, "0");

            // 判断安卓版本
        } else if (getSdkVersion() < Build.VERSION_CODES.M) {
            // Below API 23, IMEI is tried first, falling through to Android ID and then the
            // fallbacks. API 23 to 25 start at Android ID, and API 26 and later go straight to the
            // fallbacks.
            gid = getIdFromImei(context);
        } else if (getSdkVersion() < Build.VERSION_CODES.O) {
            gid = getIdFromAndroidId(context);
        } else {
            // 判断请求OAID返回的结果
            gid = getIdFromFallbacks(context);
        }


        // 若一切手段都无法获取到唯一值
        if (gid.equals("")) {
            // Last resort: Build fields joined with a UUID that getOrCreateUuid persists, so later
            // calls rebuild the same raw ID.
            String uuid = HardwareUtils.getIdPrefix()+getBrand()+getBuildModel()+getDeviceName()+getProductName()+getBoardName();
            uuid += getOrCreateUuid();
            SpUtils.putString(didStatusKey,"7");
            gid = uuid;
        }


        // 重新复制SdkDID
        SdkManager.getInstance().getConfig().setDeviceId(gid);
        // Writes only when no file exists yet, so the first status and ID saved stay in place.
        saveDid(gid);
        // DID状态码记录

        gid  = idVersion +SpUtils.getString(didStatusKey) + HashUtils.hash(HashUtils.hash(gid) + idSalt);

        // Result is idVersion, the status character, then hash(hash(raw ID) + idSalt). A raw ID
        // from Android ID therefore starts with "12".
        return gid;
    }

    /**
     * SDK 23 以下优先使用IMEI
     */
    private static String getIdFromImei(Context context) {
        String imei = getImei(context);
        if (!TextUtils.isEmpty(imei)) {
            // Status 1 is set only when an IMEI is obtained; otherwise the Android ID path sets
            // the status.
            SpUtils.putString(didStatusKey, "1");
            return imei;
        } else {
            return getIdFromAndroidId(context);
        }
    }

    /**
     * SDK 23 使用AndroidID
     */
    private static String getIdFromAndroidId(Context context) {
        String androidId = getAndroidId(context);
        // Status 2 when an Android ID is found; otherwise the fallbacks decide.
        if (!androidId.equals("")) {
            SpUtils.putString(didStatusKey, "2");
            return androidId;
        } else {
            return getIdFromFallbacks(context);
        }
    }

    /**
     * 依次尝试 OAID、设备序列号、Build 信息
     *
     * @return 获取到的DID，失败时为空字符串
     */
    private static String getIdFromFallbacks(Context context) {

        // 判断OAID
        String oaid = getOaid();
        // Each successful step also stores its value in the SdkManager config and sets statuses 3
        // to 6 in this order.
        if (!oaid.equals("")) {
            SdkManager.getInstance().getConfig().setDeviceId(oaid);
            SpUtils.putString(didStatusKey, "3");
            return oaid;
        }


        // Android 设备序列号
        String serialNumber = HardwareUtils.getSerialNumber(context);
        if (!serialNumber.equals("")) {
            SdkManager.getInstance().getConfig()
                    .setDeviceId(serialNumber);
            SpUtils.putString(didStatusKey, "4");
            return serialNumber;
        }

        // Shared prefix for steps 5 and 6, built from the hardware prefix and Build fields; each
        // field is "" while reporting is disabled.
        String uuidPrefix = HardwareUtils.getIdPrefix()+getBrand()+getBuildModel()+getDeviceName()+getProductName()+getBoardName();

        // build version

        if (!getBuildDisplay().equals("")) {
            String uuid = uuidPrefix + getBuildDisplay();
            // Here the config receives HashUtils.encode of the ID while the raw ID is returned.
            // getDeviceId later overwrites the config with the raw ID.
            SdkManager.getInstance().getConfig().setDeviceId(HashUtils.encode(uuid));
            SpUtils.putString(didStatusKey, "5");
            return uuid;
        }


        if (!getRadioVersion().equals("")) {
            String uuid = uuidPrefix + getRadioVersion();
            SdkManager.getInstance().getConfig().setDeviceId(uuid);
            SpUtils.putString(didStatusKey, "6");
            return uuid;
        }


        // "" tells getDeviceId to build the UUID-based ID.
        return "";
    }


    /**
     * 从Sharedpreference里面读取uuid，如果没有，新建生成uuid并且存储SharedPreferences
     */
    private static String getOrCreateUuid() {
        // The UUID lives in SpUtils under E_UUID. With storage permission it is also kept in a
        // hidden file, which is read only when SpUtils has no value.
        String rootPath = Environment.getExternalStorageDirectory().getPath() + "/EEventSdk/";
        File spuuid = new File(rootPath + ".spuuid");

        String uuid = SpUtils.getString("E_UUID");
        boolean hasPermission = PermissionUtils.hasStoragePermission(AppHelper.getContext());
        // 如果有权限,就尝试读一下
        if (hasPermission && TextUtils.isEmpty(uuid)) {
            StringBuilder uuidBuild = FileUtils
                    .readFile(spuuid.getAbsolutePath(), "UTF-8");
            if (uuidBuild != null) {
                uuid = StringHelper.normalize(uuidBuild.toString());
            }
        }
        //空的话,就自己加密生成
        if (TextUtils.isEmpty(uuid)) {
            // A new value hashes the device key, the current time and four random characters, so
            // each generation differs.
            uuid = StringHelper.normalize(HashUtils.hash(
                    HardwareUtils.getDeviceKey(AppHelper.getContext()) + System.currentTimeMillis()
                            + StringHelper.randomString(4)));
        }
        //无论是读取的,还是自己生成的(为空),再写进去
        SpUtils.putString("E_UUID", uuid);
        // Runs on every call, so the file is rewritten even when the value was just read from it.
        if (hasPermission) {
            FileUtils.writeFile(spuuid.getAbsolutePath(), uuid, false);
        }
        return uuid;
    }

    /**
     * 判断是否存在DID变量文件
     */
    private static String readSavedDid() {
        // Same directory as the UUID file.
        String rootPath = Environment.getExternalStorageDirectory().getPath() + "/EEventSdk/";
        File spdid = new File(rootPath + ".spdid");

        String did = "";
        boolean hasPermission = PermissionUtils.hasStoragePermission(AppHelper.getContext());
        // 如果有权限,就尝试读一下
        if (hasPermission && TextUtils.isEmpty(did)) {
            StringBuilder didBuild = FileUtils
                    .readFile(spdid.getAbsolutePath(), "UTF-8");
            if (didBuild != null) {
                String tempDid = StringHelper.normalize(didBuild.toString());
                // The file holds the status character followed by the raw ID, so "2abc" gives
                // status "2" and ID "abc". The ID is also copied into SpUtils under sdk_did.
                did = tempDid.substring(1, tempDid.length());
                SpUtils.putString(didStatusKey, tempDid.substring(0, 1)); // 首字符为DID状态码
                SpUtils.putString("sdk_did", did);
            }
        }
        return did;
    }

    /**
     * 将DID状态码与DID写入文件
     */
    private static void saveDid(String did) {

        boolean hasPermission = PermissionUtils.hasStoragePermission(AppHelper.getContext());
        // 如果没有存储,且有存储权限
        if (readSavedDid().equals("") && hasPermission) {
            String rootPath = Environment.getExternalStorageDirectory().getPath() + "/EEventSdk/";
            String didStatus = SpUtils.getString(didStatusKey);
            String saveDid = didStatus+ did;
            FileUtils.writeFile(new File(rootPath + ".spdid").getAbsolutePath(), saveDid, false);
        }

    }

}
