/*
 * Collects device traits. Model and maker come from DeviceInfo and the address from the network
 * interfaces. getDeviceKey joins the Android id, the serial and the build fingerprint into one
 * string.
 */
package com.ew.commonlogsdk.util;

import android.content.Context;
import android.os.Build;

import com.ew.commonlogsdk.util.permission.PermissionUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class HardwareUtils {

    public static boolean hasSimCard(Context context) {
        return DeviceInfo.hasSimCard(context);
    }

    public static String getModel() {
        return DeviceInfo.getModel();
    }

    public static String getManufacturer() {
        return DeviceInfo.getManufacturer();
    }

    /**
     * 广告 id 来自 Google Play 服务, 本 SDK 不接入广告服务, 所以总是 ""
     */
    public static String getGaid(Context context) {
        return "";
    }

    /**
     * 第一个非回环的 IPv4 地址, 没有时为 ""
     */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces and addresses are walked in the order the system lists them, and the
            // first match wins. IPv6 and loopback addresses are skipped, and any error yields "".
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.w("HardwareUtils", "ip: " + e);
        }
        return "";
    }

    /**
     * 伪设备号前缀: "35" 加上各 Build 字段长度的个位数
     */
    public static String getIdPrefix() {
        String[] fields = {Build.BOARD, Build.BRAND, Build.DEVICE, Build.DISPLAY, Build.HOST, Build.ID,
                Build.MANUFACTURER, Build.MODEL, Build.PRODUCT, Build.TAGS, Build.TYPE, Build.USER};
        StringBuilder prefix = new StringBuilder("35");
        for (String field : fields) {
            // Each of the 12 fields adds one digit, its length mod 10, with null as 0, so the
            // result is always 14 characters. For example a 12-character field adds 2.
            prefix.append(field == null ? 0 : field.length() % 10);
        }
        return prefix.toString();
    }

    /**
     * 设备序列号; 没有权限、系统未提供或为 "unknown" 时为 ""
     */
    public static String getSerialNumber(Context context) {
        String serial;
        try {
            // From Android O the serial comes from Build.getSerial and needs the phone permission;
            // older versions read the Build.SERIAL field.
            serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? (PermissionUtils.hasPhonePermission(context) ? Build.getSerial() : "")
                    : Build.SERIAL;
        } catch (SecurityException e) {
            // A SecurityException from getSerial is treated like a missing serial.
            serial = "";
        }
        return serial == null || Build.UNKNOWN.equals(serial) ? "" : serial;
    }

    /**
     * 生成 uuid 用的设备特征串
     */
    public static String getDeviceKey(Context context) {
        // The parts are joined with no separator, so a missing serial simply drops out of the
        // string.
        return DeviceInfo.getAndroidId(context) + getSerialNumber(context) + Build.FINGERPRINT;
    }
}
