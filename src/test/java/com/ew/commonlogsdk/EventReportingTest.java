/*
 * Runs the event SDK end to end under Robolectric against a local ReportServer, which appends each
 * accepted event as one JSON line to eventsFile, then checks both what reached that file and what
 * is left in the RecordStore. Each test that reports calls start: it boots the server for this
 * test's appkey and server-side secret, then drives the SDK through getInstance, onAppLaunch and
 * init in that order. Since sending happens in the background, tests poll with await until the
 * file or the store reaches the expected state. setUp clears RecordStore's statics and leaves
 * eventsFile absent, so events() reads an empty list until the server has written.
 */
package com.ew.commonlogsdk;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ew.commonlogsdk.bean.EventRecord;
import com.ew.commonlogsdk.core.RecordStore;
import com.ew.commonlogsdk.open.EEventConfig;
import com.ew.commonlogsdk.open.EEventExtend;
import com.ew.commonlogsdk.open.EEventInitConfig;
import com.ew.commonlogsdk.open.EEventInstanceConfig;
import com.ew.commonlogsdk.open.EEventSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import server.ReportServer;

import static com.ew.commonlogsdk.SdkTestSupport.await;
import static com.ew.commonlogsdk.SdkTestSupport.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventReportingTest {

    /**
     * Static because JUnit makes a new instance for every test, so successive tests get key1, key2
     * and so on.
     */
    private static final AtomicInteger COUNTER = new AtomicInteger();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A distinct appkey per test keeps records stored under an earlier test's key out of this
     * test's queries.
     */
    private final String appkey = "key" + COUNTER.incrementAndGet();
    private File eventsFile;
    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetRecordStore();
        // createTempFile only reserves a unique name; deleting it means the file exists only once
        // the server has stored an event.
        eventsFile = File.createTempFile("events", ".jsonl");
        eventsFile.delete();
    }

    @After
    public void tearDown() {
        // server stays null in a test that never calls start, such as the store batch test.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Port 0 lets the system pick a free port. The SDK always signs with "sec", so any other
     * serverSecret makes the server refuse its batches; latest is the version the server offers to
     * the update check.
     */
    private EEventSDK start(String serverSecret, String latest) throws Exception {
        server = ReportServer.start(0, Collections.singletonMap(appkey, serverSecret), latest, eventsFile);
        EEventInstanceConfig config = new EEventInstanceConfig();
        config.setAppkey(appkey);
        config.setAppsec("sec");
        config.setHost(server.getUrl());
        EEventSDK sdk = EEventSDK.getInstance(app, config);
        sdk.onAppLaunch();
        EEventInitConfig init = new EEventInitConfig();
        init.setMainChannel("main");
        sdk.init(init);
        return sdk;
    }

    /**
     * Uses >= rather than == because the server may already hold more lines than the step waits
     * for.
     */
    private Callable<Boolean> eventCount(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return events(eventsFile).size() >= count;
            }
        };
    }

    /** The server keeps a batch before it answers, so the SDK deletes it a moment after the server has it. */
    private Callable<Boolean> storeEmpty() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return stored().isEmpty();
            }
        };
    }

    /**
     * Builds a new config for this test's appkey on each call. queryNotReported returns at most 20
     * records, oldest first, as the batch test below shows.
     */
    private List<EventRecord> stored() throws Exception {
        EEventConfig config = new EEventConfig();
        config.setAppkey(appkey);
        return RecordStore.getInstance(app, config).queryNotReported(appkey);
    }

    @Test
    public void launchIsReportedSignedAfterInit() throws Exception {
        start("sec", "1.1.2");
        await("startup batch", eventCount(1));
        JSONObject startup = events(eventsFile).get(0);
        assertEquals("startup", startup.getString("what"));
        assertEquals(appkey, startup.getString("who"));
        // The main channel given to init travels in the event data under "mc".
        assertEquals("main", startup.getJSONObject("context").getJSONObject("data").getString("mc"));
        // the server stores only a batch whose sign verifies with its appsec
        assertEquals(0, server.getRefusedCount());
    }

    @Test
    public void customAndLoginEventsReachServerOnResumeAndLeaveTheStore() throws Exception {
        EEventSDK sdk = start("sec", "1.1.2");
        await("startup batch", eventCount(1));
        await("startup record deleted", storeEmpty());
        EEventExtend extend = new EEventExtend();
        extend.addParam("item", "sword");
        extend.addParam("count", 2);
        sdk.customEvent("buy", extend);
        sdk.loginEvent("u1", 1, 1700000000L);
        // onResume is what sends the stored custom and login records here.
        sdk.onResume();
        await("custom and login batch", eventCount(3));
        // The extend params sit in data beside the action name.
        JSONObject buy = events(eventsFile).get(1).getJSONObject("context").getJSONObject("data");
        assertEquals("buy", buy.getString("action"));
        assertEquals("sword", buy.getString("item"));
        assertEquals(2, buy.getInt("count"));
        JSONObject login = events(eventsFile).get(2);
        assertEquals("login", login.getString("what"));
        JSONObject data = login.getJSONObject("context").getJSONObject("data");
        assertEquals("u1", data.getString("uid"));
        assertEquals(1, data.getInt("new"));
        // The login time is passed through unchanged as a long.
        assertEquals(1700000000L, data.getLong("artime"));
        await("reported records deleted", storeEmpty());
    }

    @Test
    public void refusedSendKeepsRecordsAndInitDeletesOutdatedOnes() throws Exception {
        EEventConfig config = new EEventConfig();
        config.setAppkey(appkey);
        RecordStore store = RecordStore.getInstance(app, config);
        store.open();
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("event_type", "event");
        long now = System.currentTimeMillis();
        // Two records written straight into the store before the SDK starts: one 15 days old and
        // one 13 days old.
        store.insertRecords(java.util.Arrays.asList(
                new EventRecord(null, 1, 2, now - TimeUnit.DAYS.toMillis(15), attrs, null),
                new EventRecord(null, 1, 2, now - TimeUnit.DAYS.toMillis(13), attrs, null)));
        // The server knows a different secret, so it refuses the signed startup batch and every
        // record stays stored.
        start("wrong-secret", "1.1.2");
        await("refused report", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getRefusedCount() > 0;
            }
        });
        // Waits until the store holds 2: the 15-day record has been removed during init, while the
        // 13-day record and the unsent startup record remain.
        await("outdated record deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return stored().size() == 2;
            }
        });
        List<EventRecord> kept = stored();
        // The record kept is the younger one, newer than 14 days.
        assertTrue(kept.get(0).getTimestamp() > now - TimeUnit.DAYS.toMillis(14));
        // The startup record comes second because it is newer and the query orders records oldest
        // first.
        assertEquals("startup", kept.get(1).getAttributes().get("event_type"));
        // Every batch was refused, so the server never created the events file.
        assertTrue(events(eventsFile).isEmpty());
    }

    @Test
    public void storeHandsOutOnlyItsAppkeysOldestBatch() throws Exception {
        EEventConfig other = new EEventConfig();
        other.setAppkey("other-" + appkey);
        Map<String, Object> attrs = Collections.<String, Object>singletonMap("event_type", "event");
        List<EventRecord> records = new java.util.ArrayList<>();
        // Timestamps 1 to 25 make the order easy to check.
        for (int i = 1; i <= 25; i++) {
            records.add(new EventRecord(null, 1, 2, i, attrs, null));
        }
        RecordStore otherStore = RecordStore.getInstance(app, other);
        otherStore.open();
        // The other appkey's store gets one record with timestamp 1, which must not show up in
        // this appkey's batch.
        otherStore.insertRecords(records.subList(0, 1));
        EEventConfig own = new EEventConfig();
        own.setAppkey(appkey);
        RecordStore store = RecordStore.getInstance(app, own);
        store.open();
        store.insertRecords(records);
        List<EventRecord> batch = stored();
        // Of 25 stored records only the oldest 20 come back: timestamps 1 through 20.
        assertEquals(20, batch.size());
        assertEquals(1, batch.get(0).getTimestamp());
        assertEquals(20, batch.get(19).getTimestamp());
    }

    @Test
    public void updateCheckSaysCurrentWhenVersionsMatch() throws Exception {
        // Marks the test application debuggable before the SDK starts; this check relies on that
        // for its up-to-date log line.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        start("sec", "1.1.2");
        await("up-to-date log", logged("eevent sdk is new"));
    }

    @Test
    public void updateCheckShowsBothVersionsWhenServerHasNewer() throws Exception {
        start("sec", "2.0.0");
        // The banner puts the SDK's own version and, after a line break, indentation and a label,
        // the server's newer one.
        await("update banner", logged("1.1.2\n|                             最新sdk版本： 2.0.0"));
    }

    /**
     * Matches when any Robolectric log message contains text, so it can be passed to await.
     */
    private static Callable<Boolean> logged(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                    if (item.msg != null && item.msg.contains(text)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    @Test
    public void networkBroadcastReportsOnceInitSucceeded() throws Exception {
        EEventSDK sdk = start("sec", "1.1.2");
        await("startup batch", eventCount(1));
        await("startup record deleted", storeEmpty());
        // A custom event with no extend still reports its action.
        sdk.customEvent("open_shop", null);
        // The connectivity broadcast goes to the SDK's receiver only when the main looper is
        // idled, which the next line does.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        await("batch after network change", eventCount(2));
        assertEquals("open_shop", events(eventsFile).get(1).getJSONObject("context").getJSONObject("data").getString("action"));
    }
}
