/*
 * Answers whether a network is connected by delegating to DeviceInfo, and names the joined Wi-Fi
 * network through the application context's WifiManager.
 */
package com.ew.commonlogsdk.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return DeviceInfo.isNetworkConnected(context);
    }

    /**
     * 已连接 Wi-Fi 的 SSID, 否则 ""
     */
    public static String getWifiInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // A network id of -1 means no configured network is joined; that case, a null manager or
        // info, and UNKNOWN_SSID all give "".
        if (info == null || info.getNetworkId() == -1 || info.getSSID() == null
                || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return "";
        }
        // SSIDs come back wrapped in double quotes, so stripping them turns "\"Home\"" into Home.
        return info.getSSID().replace("\"", "");
    }
}
