/*
 * Checks what DeviceInfo reports about the app, the phone identifiers, the network type, the
 * display, the clipboard, the OBB file and external storage, with an AppActivity built in setUp
 * for DeviceInfo to read from. The Config qualifiers fix the screen at 360x780 dp and xxhdpi, that
 * is density 3, which becomes 1080x2340 pixels. Each test sets up device state through Robolectric
 * shadows (permissions, TelephonyManager ids, secure settings, the active network, metadata,
 * files) and then compares DeviceInfo's answers.
 */
package com.dratemex;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** DeviceInfo's app, device, network, display, clipboard and storage answers, AppActivity as mContext. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class GameDeviceInfoTest {

    private AppActivity activity;
    private Application app;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void getAppInfo_reportsDevice_phoneIdsNeedPermission() throws Exception {
        // With READ_PHONE_STATE granted and ids set on the TelephonyManager shadow, getAppInfo
        // should pass both ids through unchanged.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId("460001234567890");
        shadowOf(tm).setDeviceId("861234567890123");
        // deviceId in the app info comes from Settings.Secure.ANDROID_ID, not from the IMEI.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        JSONObject info = new JSONObject(DeviceInfo.getAppInfo());
        // Only the presence of these keys is checked; their values are not pinned here.
        for (String key : new String[]{"mac", "model", "sdCardPath", "ip", "netType"}) {
            assertTrue(key, info.has(key));
        }
        assertEquals("com.dratemex", info.getString("packageName"));
        assertEquals("1.0", info.getString("versionName"));
        assertEquals(1, info.getInt("versionCode"));
        assertEquals("1", info.getString("packageType"));
        assertEquals("android", info.getString("platType"));
        assertEquals("a1b2c3", info.getString("deviceId"));
        // The sizes inside the JSON must equal DeviceInfo's own getters.
        assertEquals(DeviceInfo.getResolutionSize(), info.getString("resolutionSize"));
        assertEquals(DeviceInfo.getScreenSize(), info.getString("screenSize"));
        assertEquals("460001234567890", info.getString("imsi"));
        assertEquals("861234567890123", info.getString("imei"));

        // Android 10 and later refuse both ids to a normal app even with READ_PHONE_STATE
        shadowOf(tm).setReadPhoneStatePermission(false);
        // The shadow is switched back in finally, so a failed assertion does not leave reads
        // refused for the rest of the test.
        try {
            info = new JSONObject(DeviceInfo.getAppInfo());
            // A refused read shows up as the string "0", not as an error or an empty value.
            assertEquals("0", info.getString("imsi"));
            assertEquals("0", info.getString("imei"));
        } finally {
            shadowOf(tm).setReadPhoneStatePermission(true);
        }

        // With the permission denied outright, both ids also fall back to "0".
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        info = new JSONObject(DeviceInfo.getAppInfo());
        assertEquals("0", info.getString("imsi"));
        assertEquals("0", info.getString("imei"));
    }

    @Test
    public void getNetType_wifiMobileOrNone() {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true));
        // getNetType maps wifi to 1 and mobile to 2.
        assertEquals(1, DeviceInfo.getNetType(activity));
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, true));
        assertEquals(2, DeviceInfo.getNetType(activity));
        // A wifi network that is disconnected gives 0, so the state is checked as well as the
        // type; no active network at all also gives 0.
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, false));
        assertEquals(0, DeviceInfo.getNetType(activity));
        cm.setActiveNetworkInfo(null);
        assertEquals(0, DeviceInfo.getNetType(activity));
    }

    @Test
    public void displaySizes_pixelsAndDp() {
        // xxhdpi fixes density at 3, so 360x780 dp becomes 1080x2340 px.
        assertEquals(3.0f, activity.getResources().getDisplayMetrics().density, 0f);
        // getResolutionSize reports pixels joined with x, getScreenSize reports dp, and
        // getResolution joins pixels with * for the context it is given.
        assertEquals("1080x2340", DeviceInfo.getResolutionSize());
        assertEquals("360x780", DeviceInfo.getScreenSize());
        assertEquals("1080*2340", DeviceInfo.getResolution(activity));
        // Passing the Application instead of the activity gives 0*0 rather than the screen size.
        assertEquals("0*0", DeviceInfo.getResolution(app));
    }

    @Test
    public void setClipboardData_putsTextOnClipboard() {
        DeviceInfo.setClipboardData("abc");
        // The main looper is run before the clip is read, since the write may be posted there.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager cb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("abc", cb.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void isNeedDownloadObb_onlyWhenSupportedAndFileMissingOrWrongSize() throws Exception {
        // Registers an external storage root so that getObbDir resolves to a path under
        // Android/obb.
        ShadowEnvironment.addExternalDir("sdcard");
        // The name follows main.<versionCode>.<package>.obb with versionCode 1.
        File obb = new File(activity.getObbDir(), "main.1.com.dratemex.obb");
        assertTrue(obb.getPath(), obb.getPath().contains("/Android/obb/"));
        Bundle meta = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo("com.dratemex").applicationInfo.metaData;
        // obbLength alone is not enough: nothing is needed until supportObb is "1".
        meta.putString("obbLength", "5");
        assertFalse(DeviceInfo.isNeedDownloadObb());
        meta.putString("supportObb", "1");
        // Once OBB is supported, a download is needed while the file is missing or its size (3
        // here) differs from obbLength 5, and not needed once the file is exactly 5 bytes.
        assertTrue(DeviceInfo.isNeedDownloadObb());
        Files.write(obb.toPath(), new byte[3]);
        assertTrue(DeviceInfo.isNeedDownloadObb());
        Files.write(obb.toPath(), new byte[5]);
        assertFalse(DeviceInfo.isNeedDownloadObb());
    }

    @Test
    public void getSdCardContent_joinsLinesOrEmpty() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "dir");
        assertTrue(dir.mkdirs());
        Files.write(new File(dir, "f.txt").toPath(), "a\nb\n".getBytes("UTF-8"));
        // Lines are joined without separators, so "a\nb\n" reads back as "ab"; the path is
        // relative to external storage.
        assertEquals("ab", DeviceInfo.getSdCardContent("dir/f.txt"));
        // A missing file yields "", not null or an exception.
        assertEquals("", DeviceInfo.getSdCardContent("dir/none.txt"));
    }
}
