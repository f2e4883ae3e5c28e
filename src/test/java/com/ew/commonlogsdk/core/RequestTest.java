/*
 * Sends single requests to a fresh ReportServer for appkey "k" with secret "s" and checks URL
 * building, response parsing, error codes and cancel. The callback puts either the parsed
 * SendConfig or the ExError into one queue. result() waits up to 10 s for it and returns null on
 * timeout.
 */
package com.ew.commonlogsdk.core;

import com.ew.commonlogsdk.bean.SendConfig;
import com.ew.commonlogsdk.open.Callback;
import com.ew.commonlogsdk.open.ExError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import server.ReportServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The request rules the reporting rests on: URL, GET or POST, defaults, errors and cancel. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    /**
     * Capacity 4 is ample, since each test expects at most one callback.
     */
    private final BlockingQueue<Object> results = new ArrayBlockingQueue<>(4);
    private ReportServer server;

    /**
     * Both outcomes share one queue, so each test casts to the type it expects, and a
     * ClassCastException shows the other branch ran.
     */
    private final Callback<SendConfig> callback = new Callback<SendConfig>() {
        @Override
        public void onSuccess(SendConfig data) {
            results.add(data);
        }

        @Override
        public void onError(ExError error) {
            results.add(error);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = ReportServer.start(0, Collections.singletonMap("k", "s"), "1.1.2", File.createTempFile("events", ".jsonl"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object result() throws InterruptedException {
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void urlCarriesPathEncodedParamsActionAndEncryptedValues() {
        // Overrides path and action so the assertion below can check where each appears in the
        // URL.
        AbstractRequest request = new ConfigRequest() {
            @Override
            protected String getPath() {
                return "/up";
            }

            @Override
            protected String getAction() {
                return "check";
            }
        };
        // A plain param is URL-encoded: the space becomes "+" and "&" becomes "%26".
        request.addParam("v", "1.1 beta&x");
        // With true the value is sent transformed, as "YWJj" in the URL.
        request.putParam("id", "abc", true);
        request.setCallback(callback);
        request.send(server.getUrl());
        // The action comes last, after the params in the order they were added. The URL is checked
        // without waiting for the answer.
        assertEquals(server.getUrl() + "/up?v=1.1+beta%26x&id=YWJj&action=check", request.getRequestUrl());
    }

    @Test
    public void getParsesConfigKeepingDefaultsForMissingKeys() throws Exception {
        UpdateCheckRequest request = new UpdateCheckRequest();
        request.addParam("v", "1.1.2");
        request.setCallback(callback);
        request.send(server.getUrl() + "/up");
        // The expected values are timeout 1, duration 30 and method 1, with no upload URL.
        SendConfig config = (SendConfig) result();
        assertEquals(1, config.getTimeout());
        assertEquals(30, config.getDuration());
        assertEquals(1, config.getMethod());
        assertNull(config.getUploadUrl());
    }

    @Test
    public void refusedPostIsAnUnrecoverableErrorWithItsStatus() throws Exception {
        ReportRequest request = new ReportRequest(CommonConstants.ReportType.TYPE_BATCH);
        // A wrong sign makes the server refuse the batch with 403, which counts as unrecoverable.
        request.addParam("sign", "wrong");
        request.setItems(Collections.singletonList(Collections.singletonMap("who", "k")));
        request.setCallback(callback);
        request.send(server.getUrl());
        ExError error = (ExError) result();
        assertEquals(403, error.getCode());
        assertTrue(ErrorHelper.isUnrecoverable(error));
        assertEquals(1, server.getRefusedCount());
    }

    @Test
    public void noAnswerIsCodeMinusOneAndRecoverable() throws Exception {
        String url = server.getUrl();
        // Stopping the server first leaves nothing listening at the URL, so the request fails
        // without any HTTP status.
        server.stop();
        ConfigRequest request = new ConfigRequest();
        request.setCallback(callback);
        request.send(url);
        ExError error = (ExError) result();
        assertEquals(-1, error.getCode());
        assertFalse(ErrorHelper.isUnrecoverable(error));
    }

    @Test
    public void canceledRequestCallsNothingBack() throws Exception {
        ConfigRequest request = new ConfigRequest();
        request.addParam("init", "1");
        request.setCallback(callback);
        // This executor cancels the request just before running it, so the work runs already
        // cancelled.
        request.setRequestExecutor(new java.util.concurrent.Executor() {
            @Override
            public void execute(Runnable command) {
                request.cancel();
                command.run();
            }
        });
        request.send(server.getUrl());
        // No result arrives within a second, so neither callback was called.
        assertNull(results.poll(1, TimeUnit.SECONDS));
    }
}
