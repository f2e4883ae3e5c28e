/*
 * Runs the main script flow once (init, login, a sample payment and a back press) and prints each
 * call followed by every script callback it produced. After each call, script() drains the main
 * looper and the GL event queue, then prints only the "jsb" log entries past the count held in
 * printed, so output from earlier calls is not repeated.
 */
package com.dratemex;

import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game under Robolectric and plays the engine's part only: it creates AppActivity, makes
 * the script's calls and prints each script callback the engine stand-in receives.
 * Not part of the test suite; run it with {@code mvn -B -q test -Dtest=GameLauncher}.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

    /**
     * Number of jsb entries already printed; it carries over from one script() call to the next
     * within the run.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        final AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("started " + activity.getLocalClassName());
        script("SdkPlatform.initSdk()", new Runnable() {
            public void run() {
                SdkPlatform.initSdk();
            }
        });
        script("SdkPlatform.login()", new Runnable() {
            public void run() {
                SdkPlatform.login();
            }
        });
        script("SdkPlatform.pay(order)", new Runnable() {
            public void run() {
                SdkPlatform.pay("{\"serverId\":\"s1\",\"order\":\"o-1001\",\"price\":600,\"productNumber\":1,"
                        + "\"productName\":\"60 gems\",\"productId\":\"gems60\",\"overseasPayId\":\"p60\"}");
            }
        });
        script("SdkPlatform.onBackPressed()", new Runnable() {
            public void run() {
                activity.onBackPressed();
            }
        });
    }

    /** Makes one script call, lets the UI and GL threads run, then prints the new script callbacks. */
    private void script(String call, Runnable runnable) throws Exception {
        System.out.println("script -> " + call);
        runnable.run();
        // Main-thread work is run before the GL queue is drained, the same order scripts() in
        // GameBridgeTest uses.
        shadowOf(Looper.getMainLooper()).idle();
        final CountDownLatch drained = new CountDownLatch(1);
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            public void run() {
                drained.countDown();
            }
        });
        // The await result is ignored, so a stalled GL thread delays the output by up to five
        // seconds but never fails the run.
        drained.await(5, TimeUnit.SECONDS);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("jsb");
        // Starts at the previous count, so only entries added by this call are printed.
        for (; printed < logs.size(); printed++) {
            System.out.println("  engine <- " + logs.get(printed).msg);
        }
    }
}
