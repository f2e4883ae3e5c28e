/*
 * Stand-in for the platform SDK's SuperPlatform. Sign-in and billing services are not rebuilt
 * here: this is a plain local stand-in that lets the game's code run. Login gives a local guest
 * account, and payments answer unpaid.
 */
package cn.ewan.supersdk.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.UUID;

/**
 * The platform's single entry point. Every callback is made at once on the calling thread.
 */
public class SuperPlatform {

    private static final String TAG = "SuperPlatform";
    private static final String PREFS_NAME = "super_platform";
    private static final String KEY_UUID = "sdk_uuid";

    private static final SuperPlatform INSTANCE = new SuperPlatform();

    /**
     * Set only by tests through setPaidForTest.
     */
    private static volatile boolean paidForTest = false;

    private final SecureRandom random = new SecureRandom();

    /**
     * Application context of the last Activity passed in; used for SharedPreferences.
     */
    private Context context;
    private String appId;
    private String signKey;
    private SuperLoginListener loginListener;
    private String tpUid = "";

    private SuperPlatform() {
    }

    public static SuperPlatform getInstance() {
        return INSTANCE;
    }

    /**
     * For tests only: makes pay answer onComplete (true) or the default unpaid onFail (false).
     * Nothing in the main code calls it.
     */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * Keeps the Activity's application context for the per-install data.
     */
    public synchronized void onCreate(Activity activity) {
        remember(activity);
    }

    /**
     * Fails when the app id or sign key is null or empty, and then forgets any earlier init.
     * Otherwise keeps both and reports success.
     */
    public void init(Activity activity, InitInfo info, SuperInitListener listener) {
        boolean ok;
        synchronized (this) {
            remember(activity);
            ok = info != null && !isEmpty(info.getAppId()) && !isEmpty(info.getSignKey());
            if (ok) {
                appId = info.getAppId();
                signKey = info.getSignKey();
            } else {
                appId = null;
                signKey = null;
            }
        }
        if (ok) {
            listener.onSuccess();
        } else {
            listener.onFail("init failed: app id or sign key is missing");
        }
    }

    /**
     * Keeps the listener for switchAccount. Before a successful init it reports onLoginFail;
     * after one it logs in the local guest account and reports onLoginSuccess.
     */
    public void login(Activity activity, SuperLoginListener listener) {
        SuperLogin login = null;
        synchronized (this) {
            remember(activity);
            loginListener = listener;
            if (appId != null) {
                // Unlike the platform SDK, which signs the player in through its own account
                // service, this builds a local guest account. The openId is "guest_" plus the
                // per-install UUID, and the token is 32 random hex characters from 16 random
                // bytes. The sign is the MD5 hex of appId, openId, the timestamp in seconds and
                // signKey, joined in that order.
                String openId = "guest_" + getSdkUUID();
                long timestamp = System.currentTimeMillis() / 1000L;
                String sign = md5Hex(appId + openId + timestamp + signKey);
                login = new SuperLogin(openId, randomHex(16), timestamp, sign,
                        false, "", "", true);
                tpUid = openId;
            }
        }
        if (login == null) {
            listener.onLoginFail("login failed: the platform is not initialized");
        } else {
            listener.onLoginSuccess(login);
        }
    }

    /**
     * The openId of the logged-in account, or "" before login.
     */
    public synchronized String getTpUid() {
        return tpUid;
    }

    /**
     * Billing is not rebuilt: answers onFail (unpaid) unless a test has set it paid, then
     * onComplete.
     */
    public void pay(Activity activity, PayInfo info, SuperPayListener listener) {
        synchronized (this) {
            remember(activity);
        }
        Log.i(TAG, "pay serverId=" + info.getServerId() + " order=" + info.getOrder()
                + " productId=" + info.getProductId() + " productName=" + info.getProductName()
                + " price=" + info.getPrice() + " productNumber=" + info.getProductNumber()
                + " customInfo=" + info.getCutsomInfo());
        // Unlike the platform SDK, this shows no payment screen and charges nothing. The listener
        // is called at once on the calling thread, with onFail unless setPaidForTest(true) was
        // called.
        if (paidForTest) {
            listener.onComplete();
        } else {
            listener.onFail("unpaid: billing is not available, order " + info.getOrder());
        }
    }

    /**
     * Asks the game to switch account through the listener kept from login; does nothing if
     * login was never called.
     */
    public void switchAccount(Activity activity) {
        SuperLoginListener listener;
        synchronized (this) {
            remember(activity);
            listener = loginListener;
        }
        if (listener != null) {
            listener.onNoticeGameToSwitchAccount();
        }
    }

    public boolean isHasSwitchAccount() {
        return true;
    }

    /**
     * Logs the role data (tag "SuperPlatform", info level); nothing is sent anywhere.
     */
    public void collectData(Activity activity, CollectInfo info) {
        synchronized (this) {
            remember(activity);
        }
        Log.i(TAG, "collectData dataType=" + info.getDataType() + " serverId=" + info.getServerId()
                + " serverName=" + info.getServerName() + " roleId=" + info.getRoleId()
                + " roleName=" + info.getRoleName() + " roleLevel=" + info.getRoleLevel());
    }

    /**
     * The app id from the last successful init, or null.
     */
    public synchronized String getAppId(Activity activity) {
        remember(activity);
        return appId;
    }

    /**
     * A random UUID created once per install and kept in SharedPreferences "super_platform".
     * Returns "" before any Activity was passed in, as there is nowhere to keep it.
     */
    public synchronized String getSdkUUID() {
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        if (isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    /**
     * Always "": there is no OAID provider here.
     */
    public String getOAID(Activity activity) {
        return "";
    }

    public boolean isHasPlatform() {
        return false;
    }

    /**
     * Always Boolean.FALSE.
     */
    public Object commonApi3(Activity activity) {
        return Boolean.FALSE;
    }

    /**
     * No exit dialog here: always asks the game to show its own through onGamePopExitDialog.
     */
    public void logout(Activity activity, SuperLogoutListener listener) {
        if (listener != null) {
            listener.onGamePopExitDialog();
        }
    }

    /**
     * Does nothing: there is no platform session to close; the game finishes itself.
     */
    public void exit(Activity activity) {
    }

    // enterPlatform and the lifecycle forwards below do nothing: there is no platform UI or
    // service behind this stand-in.

    public void enterPlatform(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode,
                                           String[] permissions, int[] grantResults) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    private void remember(Activity activity) {
        if (activity == null) {
            return;
        }
        Context app = activity.getApplicationContext();
        context = app != null ? app : activity;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    private static String md5Hex(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(text.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
