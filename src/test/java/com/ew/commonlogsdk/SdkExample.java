/*
 * Runs the SDK the way an app would against a reporting server already running at -Dhost:
 * configure, launch, init, then a custom event, a login and a resume, with pauses so the
 * background sends can finish.
 */
package com.ew.commonlogsdk;

import android.content.Context;

import com.ew.commonlogsdk.open.EEventExtend;
import com.ew.commonlogsdk.open.EEventInitConfig;
import com.ew.commonlogsdk.open.EEventInstanceConfig;
import com.ew.commonlogsdk.open.EEventSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: an app's part only, run under Robolectric against the reporting server at
 * -Dhost (the back-end stand-in). Not part of the test suite; run it with
 * {@code mvn -B -q test -Dtest=SdkExample -Dhost=http://127.0.0.1:8765}.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        EEventInstanceConfig config = new EEventInstanceConfig();
        // Each of appkey, appsec and host can be overridden with a system property; otherwise the
        // defaults shown are used.
        config.setAppkey(System.getProperty("appkey", "demo_key"));
        config.setAppsec(System.getProperty("appsec", "demo_secret"));
        config.setHost(System.getProperty("host", "http://127.0.0.1:8765"));
        EEventSDK sdk = EEventSDK.getInstance(context, config);
        sdk.onAppLaunch();

        EEventInitConfig init = new EEventInitConfig();
        init.setAppid("1001");
        init.setMainChannel("official");
        init.setVersion("1.0");
        sdk.init(init);
        Thread.sleep(3000); // the app goes on; meanwhile the SDK fetches its config and reports the launch

        EEventExtend extend = new EEventExtend();
        extend.addParam("item", "sword");
        extend.addParam("price", 600);
        sdk.customEvent("buy", extend);
        // The login time is given in seconds, hence the division by 1000.
        sdk.loginEvent("u1", 1, System.currentTimeMillis() / 1000);
        // onResume triggers sending the events recorded above.
        sdk.onResume();
        // Keeps the test alive long enough for the background send to complete before Robolectric
        // tears down.
        Thread.sleep(3000);
        System.out.println("example done: the server has printed the events it received");
    }
}
