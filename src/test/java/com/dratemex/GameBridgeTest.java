/*
 * Drives SdkPlatform the way the game script would and checks the script callbacks it sends back.
 * Each callback shows up as a log entry under the "jsb" tag whose message is the full script text.
 * scripts() first drains the main looper and the GL event queue, then filters those entries by
 * function name, and last() parses the JSON argument of the newest one. setUp restarts
 * SdkPlatform, resets the paid flag and builds a fresh AppActivity, so every test starts
 * uninitialised and unpaid.
 */
package com.dratemex;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import cn.ewan.supersdk.open.SuperPlatform;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The script's calls into SdkPlatform and DeviceInfo, and the answers the script gets back. */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {

    private AppActivity activity;

    @Before
    public void setUp() {
        // SdkPlatform is used only through static calls, so its state is restarted before each
        // test instead of relying on a new instance.
        SdkPlatform.restart();
        // Every test starts unpaid; the pay test turns the flag on itself partway through.
        SuperPlatform.setPaidForTest(false);
        // setup() takes the activity through create, start and resume, so whatever AppActivity
        // wires up in those callbacks is ready before the test makes its calls.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Scripts sent so far to fn, once the UI and GL queues have run. */
    static List<String> scripts(String fn) throws Exception {
        // Pending main-thread work runs first, because a callback may still be posted there.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch drained = new CountDownLatch(1);
        // The GL queue runs its events in order, so once this countdown runs, every script queued
        // before it has been logged.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(drained::countDown);
        // The 10-second limit makes a stalled GL thread fail the test instead of hanging it.
        assertTrue(drained.await(10, TimeUnit.SECONDS));
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("jsb")) {
            // Only messages that begin with the name followed by "(" count, so asking for "f" does
            // not pick up a call to "foo".
            if (item.msg.startsWith(fn + "(")) out.add(item.msg);
        }
        return out;
    }

    /** The JSON argument of the last script sent to fn, with the JS string escapes undone. */
    static JSONObject last(String fn) throws Exception {
        List<String> all = scripts(fn);
        assertFalse("no call to " + fn, all.isEmpty());
        String s = all.get(all.size() - 1);
        StringBuilder b = new StringBuilder();
        // Skips the name and "('" at the front and "')" at the end; for fn "f" and s =
        // f('{"a":1}'), i runs from index 3 up to length-3, which covers exactly {"a":1}.
        for (int i = fn.length() + 2; i < s.length() - 2; i++) {
            char c = s.charAt(i);
            // A backslash is dropped and the next character copied unchanged, so \' becomes ' and
            // \\ becomes \; ++i keeps that character from being read again as an escape.
            b.append(c == '\\' ? s.charAt(++i) : c);
        }
        return new JSONObject(b.toString());
    }

    private static Bundle metaData() {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.dratemex");
        return info.applicationInfo.metaData;
    }

    @Test
    public void initSdk_reportsSuccessOnce() throws Exception {
        SdkPlatform.initSdk();
        // The second initSdk must not send another callback.
        SdkPlatform.initSdk();
        List<String> calls = scripts("lets.sdk.onInitSdkCallback");
        assertEquals(1, calls.size());
        // The full script text is compared, which pins the quoting as well as ret 1.
        assertEquals("lets.sdk.onInitSdkCallback('{\"ret\":1}')", calls.get(0));
    }

    @Test
    public void initSdk_withoutAppId_failsBlocksLoginAndRetries() throws Exception {
        // The original app_id is kept so the same value can be put back later in the test.
        Object appId = metaData().get("app_id");
        metaData().remove("app_id");
        // With app_id missing, init is expected to fail and to give a non-empty message.
        SdkPlatform.initSdk();
        JSONObject fail = last("lets.sdk.onInitSdkCallback");
        assertEquals(EventType.InitSdkFail, fail.getInt("ret"));
        assertFalse(fail.getString("msg").isEmpty());

        // A login after a failed init must report LoginFail with a reason instead of staying
        // silent.
        SdkPlatform.login();
        JSONObject login = last("lets.sdk.onLoginCallback");
        assertEquals(EventType.LoginFail, login.getInt("ret"));
        assertFalse(login.getString("msg").isEmpty());

        // The saved value goes back with putInt, matching the Integer that was read from the
        // bundle.
        metaData().putInt("app_id", (Integer) appId);
        SdkPlatform.initSdk();
        // A failed init does not count as done: the retry sends a second callback, this time
        // InitSdkSuccess.
        assertEquals(2, scripts("lets.sdk.onInitSdkCallback").size());
        assertEquals(EventType.InitSdkSuccess, last("lets.sdk.onInitSdkCallback").getInt("ret"));
    }

    @Test
    public void login_afterInit_sendsAccount() throws Exception {
        SdkPlatform.initSdk();
        SdkPlatform.login();
        JSONObject json = last("lets.sdk.onLoginCallback");
        assertEquals(EventType.LoginSuccess, json.getInt("ret"));
        for (String key : new String[]{"token", "sign", "isAuthenticated", "birthday", "areaId",
                "tpUid", "isTourist"}) {
            assertTrue(key, json.has(key));
        }
        // timestamp must reach the script as a JSON string, not a number.
        assertTrue(json.get("timestamp") instanceof String);
        assertFalse(json.getString("openId").isEmpty());
        // The openId the script receives must match what getOpenId returns afterwards.
        assertEquals(json.getString("openId"), SdkPlatform.getOpenId());
    }

    @Test
    public void switchAccount_afterLogin_asksScriptToSwitch() throws Exception {
        SdkPlatform.initSdk();
        SdkPlatform.login();
        SdkPlatform.switchAccount();
        JSONObject json = last("lets.sdk.onSwitchAccountCallback");
        assertEquals(EventType.SwitchAccountSuccess, json.getInt("ret"));
        // Besides ret, the switch callback must carry type 2.
        assertEquals(2, json.getInt("type"));
    }

    @Test
    public void pay_unpaidCancels_paidSucceeds_badOrderIsDropped() throws Exception {
        String order = "{\"serverId\":\"s1\",\"order\":\"o42\",\"price\":6,\"productNumber\":1,"
                + "\"productName\":\"gems\",\"productId\":\"p1\",\"overseasPayId\":\"g1\"}";
        SdkPlatform.pay(order);
        JSONObject unpaid = last("lets.sdk.onPayCallback");
        // Before setPaidForTest(true) the order is treated as unpaid, and the script sees
        // PayCancel with "unpaid" in the message.
        assertEquals(EventType.PayCancel, unpaid.getInt("ret"));
        assertTrue(unpaid.getString("msg").contains("unpaid"));

        SuperPlatform.setPaidForTest(true);
        SdkPlatform.pay(order);
        assertEquals(EventType.PaySuccess, last("lets.sdk.onPayCallback").getInt("ret"));

        // An order without price produces no callback at all, so the count stays at the two from
        // the earlier payments.
        SdkPlatform.pay(order.replace("\"price\":6,", ""));
        assertEquals(2, scripts("lets.sdk.onPayCallback").size());
    }

    @Test
    public void collectData_sendsRole_badJsonSendsNothing() throws Exception {
        SdkPlatform.collectData("{\"dataType\":3,\"serverId\":\"s1\",\"serverName\":\"One\","
                + "\"roleId\":\"r7\",\"roleName\":\"Hero\",\"roleLevel\":12}");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SuperPlatform");
        // A role report must reach SuperPlatform as a single log line that lists the fields as
        // key=value in this order.
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).msg.contains(
                "dataType=3 serverId=s1 serverName=One roleId=r7 roleName=Hero roleLevel=12"));

        // Truncated JSON must never reach SuperPlatform, so the log count stays at one.
        SdkPlatform.collectData("{\"dataType\":3");
        assertEquals(1, ShadowLog.getLogsForTag("SuperPlatform").size());
    }

    @Test
    public void backPressed_reportsLogout() throws Exception {
        // Pressing back on the activity is expected to report LogoutSuccess to the script.
        activity.onBackPressed();
        assertEquals(EventType.LogoutSuccess, last("lets.sdk.onLogoutCallback").getInt("ret"));
    }

    @Test
    public void getters_answerTheScript() throws Exception {
        SdkPlatform.initSdk();
        // app_id from the metadata is answered as the string "1001".
        assertEquals("1001", SdkPlatform.getAppId());
        String uuid = SdkPlatform.getUUID();
        assertFalse(uuid.isEmpty());
        // The UUID must be the same on every call.
        assertEquals(uuid, SdkPlatform.getUUID());
        assertEquals("", SdkPlatform.getOAID());
        SdkPlatform.setServerId("s9");
        assertEquals("s9", SdkPlatform.getServerId());
        assertTrue(SdkPlatform.isHasSwitchAccount());
        assertFalse(SdkPlatform.isHasPlatform());
        assertFalse(SdkPlatform.commonApi3());
        assertEquals("1001", SdkPlatform.getMetaData("app_id"));
        // For a key the metadata lacks, getMetaData returns null, not "".
        assertNull(SdkPlatform.getMetaData("no_such_key"));
    }

    @Test
    public void runJavaScriptFunc_escapesForASingleQuotedLiteral() throws Exception {
        DeviceInfo.runJavaScriptFunc("f", "{\"a\":\"it's\"}");
        DeviceInfo.runJavaScriptFunc("f", "x\\'y");
        DeviceInfo.runJavaScriptFunc("f", "");
        List<String> calls = scripts("f");
        // it's becomes it\'s, so the quote cannot end the single-quoted literal.
        assertEquals("f('{\"a\":\"it\\'s\"}')", calls.get(0));
        // The backslash is escaped before the quote: x\'y becomes x\\\'y, and the escaped quote is
        // not doubled again.
        assertEquals("f('x\\\\\\'y')", calls.get(1));
        // An empty argument produces f() with no quotes at all.
        assertEquals("f()", calls.get(2));
    }
}
