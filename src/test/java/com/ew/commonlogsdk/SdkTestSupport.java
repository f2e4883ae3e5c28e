/*
 * Provides the helpers the SDK tests share: await polls a condition until it holds or the time
 * runs out, events parses the server's JSON-lines file, and resetRecordStore clears RecordStore's
 * static state through reflection between tests.
 */
package com.ew.commonlogsdk;

import com.ew.commonlogsdk.core.RecordStore;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import static org.junit.Assert.fail;

/** Shared by the SDK tests: waiting, reading the stand-in server's events, clearing SDK statics. */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    public static void await(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms for up to 15 s. An exception thrown by the condition ends the wait at
        // once and propagates.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Parses one JSON object per line. A missing file gives an empty list, while a blank or
     * partial line would throw.
     */
    public static List<JSONObject> events(File file) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        if (file.exists()) {
            for (String line : Files.readAllLines(file.toPath())) {
                events.add(new JSONObject(line));
            }
        }
        return events;
    }

    /** Robolectric gives each test a new Application; the record store must not keep the old one. */
    public static void resetRecordStore() throws Exception {
        // These are private static fields of RecordStore, reached by name, so renaming either
        // breaks this with NoSuchFieldException. null is passed as the target because the fields
        // are static.
        Field helper = RecordStore.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, null);
        Field instances = RecordStore.class.getDeclaredField("instances");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
    }
}
