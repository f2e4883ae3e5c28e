/*
 * Tests how EventJsonBuilder turns an event map and an EEventConfig into the uploaded JSON, how
 * the enabled flag blanks device values until the SDK's init, and how DeviceInfo derives and keeps
 * the device id. setUp clears the record store, binds AppHelper to the application and empties the
 * config device id, so each test derives its own. enabled is a static flag, so tests that need
 * device values set it themselves.
 */
package com.ew.commonlogsdk;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ew.commonlogsdk.core.AppHelper;
import com.ew.commonlogsdk.core.SdkManager;
import com.ew.commonlogsdk.open.EEventConfig;
import com.ew.commonlogsdk.open.EEventExtend;
import com.ew.commonlogsdk.open.EEventInitConfig;
import com.ew.commonlogsdk.open.EEventInstanceConfig;
import com.ew.commonlogsdk.open.EEventSDK;
import com.ew.commonlogsdk.util.DeviceInfo;
import com.ew.commonlogsdk.util.EventJsonBuilder;
import com.ew.commonlogsdk.util.HashUtils;
import com.ew.commonlogsdk.util.SpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventJsonTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetRecordStore();
        AppHelper.init(app);
        SdkManager.getInstance().getConfig().setDeviceId("");
    }

    /**
     * A buy event whose ev_extend carries its own uid, used to check that extend keys are
     * flattened into data.
     */
    private static Map<String, Object> buyEvent() {
        Map<String, Object> extend = new HashMap<>();
        extend.put("item", "sword");
        extend.put("uid", "from-extend");
        Map<String, Object> params = new HashMap<>();
        params.put("event_type", "event");
        params.put("ev_action", "buy");
        params.put("ev_extend", extend);
        // time is given explicitly so that data.time can be compared exactly.
        params.put("time", 1700000000000L);
        return params;
    }

    @Test
    public void recordEnvelopeCarriesChannelsDataAndEnvironment() throws Exception {
        // Turns device values on directly, without going through init.
        EventJsonBuilder.enabled = true;
        EEventConfig config = new EEventConfig();
        config.setAppkey("k1");
        config.setMainChannel("main");
        config.setSecondChannel("second");
        config.setVersion("2.3");
        config.setBiz("biz1");
        config.setAppid("1001");
        EEventExtend global = new EEventExtend();
        global.addParam("zone", "eu");
        // The global param tries to set action, but data.action still comes from ev_action, so
        // event fields win over global ones.
        global.addParam("action", "not-this");
        config.setGlobalDataParam(global);
        EEventExtend env = new EEventExtend();
        env.addParam("gpu", "mali");
        config.setGlobalEnvinfoParam(env);

        JSONObject json = EventJsonBuilder.buildEventJson(app, config, buyEvent());
        // who carries the appkey, what carries the event_type, and platform is fixed to "app".
        assertEquals("k1", json.getString("who"));
        assertEquals("event", json.getString("what"));
        assertEquals("app", json.getString("platform"));
        assertTrue(json.getLong("when") > 0);
        JSONObject data = json.getJSONObject("context").getJSONObject("data");
        assertEquals("main", data.getString("mc"));
        assertEquals("second", data.getString("sc"));
        // extc is "" because no third channel was set.
        assertEquals("", data.getString("extc"));
        assertEquals("2.3", data.getString("appv"));
        assertEquals("biz1", data.getString("biz"));
        assertEquals("1001", data.getString("appid"));
        assertEquals(1700000000000L, data.getLong("time"));
        assertEquals("buy", data.getString("action"));
        assertEquals("sword", data.getString("item"));
        // The uid from ev_extend lands in data unchanged.
        assertEquals("from-extend", data.getString("uid"));
        assertEquals("eu", data.getString("zone"));

        JSONObject envinfo = json.getJSONObject("context").getJSONObject("envinfo");
        for (String key : new String[]{"did", "lang", "tz", "width", "height", "net", "model", "os", "osver",
                "vercode", "vername", "apil", "pkg"}) {
            assertTrue(key, envinfo.has(key));
        }
        // sdkv is the SDK's own version, 1.1.2.
        assertEquals("1.1.2", envinfo.getString("sdkv"));
        assertEquals("com.dratemex", envinfo.getString("pkg"));
        assertEquals("android", envinfo.getString("os"));
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, envinfo.getInt("width"));
        // Environment extras travel as a JSON string under mores rather than as a nested object,
        // so they are parsed a second time.
        assertEquals("mali", new JSONObject(envinfo.getString("mores")).getString("gpu"));

        config.getMoreParam().clear();
        // Once the more params are cleared, mores becomes "" rather than "{}".
        assertEquals("", EventJsonBuilder.buildEnvInfo(app, config, buyEvent()).getString("mores"));
    }

    @Test
    public void consentGatesDeviceValuesUntilInitStoresIt() throws Exception {
        EEventInstanceConfig instance = new EEventInstanceConfig();
        instance.setAppkey("consent");
        instance.setAppsec("sec");
        instance.setHost("http://127.0.0.1:9");
        EEventSDK sdk = EEventSDK.getInstance(app, instance);
        // onAppLaunch on its own must leave enabled false.
        sdk.onAppLaunch();
        assertFalse(EventJsonBuilder.enabled);
        EEventConfig config = new EEventConfig();
        JSONObject before = EventJsonBuilder.buildEnvInfo(app, config, buyEvent());
        // While disabled, the fields are still present, but the strings come back "" and apil
        // comes back 0.
        assertEquals("", before.getString("lang"));
        assertEquals("", before.getString("tz"));
        assertEquals(0, before.getInt("apil"));
        assertEquals("", before.getString("idfv"));

        // init with a default EEventInitConfig turns the flag on, after which language, API level
        // and time zone are filled in.
        sdk.init(new EEventInitConfig());
        JSONObject after = EventJsonBuilder.buildEnvInfo(app, config, buyEvent());
        assertEquals(app.getResources().getConfiguration().locale.getLanguage(), after.getString("lang"));
        // apil is the running API level, 35 under this test setup.
        assertEquals(35, after.getInt("apil"));
        assertNotEquals("", after.getString("tz"));
    }

    @Test
    public void deviceIdIsStatusPlusSaltedDigestAndStable() {
        SpUtils.putString("OAID", "oaid-1");
        String id = DeviceInfo.getDeviceId(app);
        // The id is the status "13" followed by the hash of the hashed OAID joined with a fixed
        // salt string; a second call must return the same id.
        assertEquals("13" + HashUtils.hash(HashUtils.hash("oaid-1") + "OjdjsoeNSKSdsw"), id);
        assertEquals(id, DeviceInfo.getDeviceId(app));
    }

    @Test
    public void deviceIdFileIsWrittenOnceAndReadBack() throws Exception {
        // Write permission lets getDeviceId keep its source in EEventSdk/.spdid on external
        // storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SpUtils.putString("OAID", "oaid-1");
        String id = DeviceInfo.getDeviceId(app);
        File did = new File(Environment.getExternalStorageDirectory(), "EEventSdk/.spdid");
        // The file holds the raw OAID behind a one-character prefix, not the hashed id.
        assertEquals("3oaid-1", new String(Files.readAllBytes(did.toPath()), "UTF-8"));

        // another source and status now, but the file wins and is not rewritten
        SpUtils.putString("OAID", "oaid-2");
        // Both OAID and DID_STATUS change here, yet the id is rebuilt from the file, and the file
        // keeps its first content.
        SpUtils.putString("DID_STATUS", "6");
        // Clearing the config id stops the second call from simply returning a config value.
        SdkManager.getInstance().getConfig().setDeviceId("");
        assertEquals(id, DeviceInfo.getDeviceId(app));
        assertEquals("3oaid-1", new String(Files.readAllBytes(did.toPath()), "UTF-8"));
    }

    @Test
    public void mainModuleDeviceIdIsSavedWithItsStatusAndReadBack() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SdkManager.getInstance().getConfig().setDeviceId("main-id");
        // An id supplied through the config is saved, so once the config is cleared the same id
        // still comes back.
        String id = DeviceInfo.getDeviceId(app);
        SdkManager.getInstance().getConfig().setDeviceId("");
        assertEquals(id, DeviceInfo.getDeviceId(app));
    }

    @Test
    public void refusedOrMissingPhoneIdsFallBack() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // enabled must be true here, otherwise device values would be blanked before the refusal
        // is reached.
        EventJsonBuilder.enabled = true;
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Android 10 and later refuse the subscriber id to a normal app even with READ_PHONE_STATE
        shadowOf(tm).setReadPhoneStatePermission(false);
        try {
            // A refused subscriber id read gives a null carrier name, not an exception.
            assertNull(DeviceInfo.getCarrierName(app));
        } finally {
            shadowOf(tm).setReadPhoneStatePermission(true);
        }
        // a device below API 23 with no IMEI, such as a Wi-Fi tablet, takes the Android id
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Forcing sdkInt to 22 takes the path below API 23; with ANDROID_ID set, the id starts
        // with "12".
        ReflectionHelpers.setStaticField(DeviceInfo.class, "sdkInt", 22);
        try {
            assertTrue(DeviceInfo.getDeviceId(app).startsWith("12"));
        } finally {
            // Set to 0 in finally so that the forced level 22 cannot leak into other tests.
            ReflectionHelpers.setStaticField(DeviceInfo.class, "sdkInt", 0);
        }
    }
}
