/*
 * Forwards script requests and Activity lifecycle events to the SuperPlatform singleton, passing
 * mainActivity wherever the SDK takes one. Calls that open SDK screens (pay, switchAccount,
 * onBackPressed, exitGame) are posted to the UI thread first. Results go back through DeviceInfo,
 * which queues them on the GL thread. Login and account-switch callbacks store the user's openId
 * in shared state for getOpenId. SDK keys and flags are read from manifest meta-data by
 * getMetaData.
 */
package com.dratemex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import cn.ewan.supersdk.open.CollectInfo;
import cn.ewan.supersdk.open.InitInfo;
import cn.ewan.supersdk.open.PayInfo;
import cn.ewan.supersdk.open.SuperInitListener;
import cn.ewan.supersdk.open.SuperLogin;
import cn.ewan.supersdk.open.SuperLoginListener;
import cn.ewan.supersdk.open.SuperLogoutListener;
import cn.ewan.supersdk.open.SuperPayListener;
import cn.ewan.supersdk.open.SuperPlatform;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge between the game script and SuperPlatform. init must run first, because every SDK
 * call and getMetaData use mainActivity. Results reach the script through
 * DeviceInfo.runJavaScriptFunc as a JSON object whose "ret" holds an EventType value.
 */
public class SdkPlatform {

    /**
     * Null until init runs, so any SDK call made earlier receives null.
     */
    private static Activity mainActivity;
    /**
     * Stops initSdk from running twice. restart clears it, and so does an init failure, so the
     * next initSdk can try again.
     */
    private static Boolean isInitSdk = false;
    /**
     * openId from the latest successful login or account switch; "" before either.
     */
    private static String openId = "";
    /**
     * Only kept for callers of setServerId and getServerId. pay reads its own serverId from the
     * JSON, and that local shadows this field.
     */
    private static String serverId = "";

    public static void init(Activity activity) {
        mainActivity = activity;
    }

    /**
     * Only clears the flag so initSdk can run again; no SDK call is made here.
     */
    public static void restart() {
        isInitSdk = false;
    }

    /**
     * The flag is set before the asynchronous init, so repeat calls while it is pending return at
     * once. onSuccess leaves it set and onFail clears it. onCreate is called before init. app_id,
     * sign_key and packet_id come from meta-data and are null when absent.
     */
    public static void initSdk() {
        if (isInitSdk) return;
        isInitSdk = true;
        SuperPlatform.getInstance().onCreate(mainActivity);
        InitInfo initInfo = new InitInfo();
        initInfo.setAppId(getMetaData("app_id"));
        initInfo.setSignKey(getMetaData("sign_key"));
        initInfo.setPacketId(getMetaData("packet_id"));
        SuperPlatform.getInstance().init(mainActivity, initInfo, new SuperInitListener() {
            @Override
            public void onSuccess() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Init results go to lets.sdk.onInitSdkCallback. msg is added only on failure.
                    jsonObject.put("ret", EventType.InitSdkSuccess);
                    DeviceInfo.runJavaScriptFunc("lets.sdk.onInitSdkCallback", jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String s) {
                try {
                    isInitSdk = false;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ret", EventType.InitSdkFail);
                    jsonObject.put("msg", s);
                    DeviceInfo.runJavaScriptFunc("lets.sdk.onInitSdkCallback", jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Login outcomes go to lets.sdk.onLoginCallback with ret LoginSuccess, LoginFail or
     * LoginCancel. The same listener also reports account switches to
     * lets.sdk.onSwitchAccountCallback.
     */
    public static void login() {
        SuperPlatform.getInstance().login(mainActivity, new SuperLoginListener() {
            @Override
            public void onLoginSuccess(SuperLogin login) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ret", EventType.LoginSuccess);
                    jsonObject.put("openId", login.getOpenId());
                    jsonObject.put("token", login.getToken());
                    // Concatenation with "" sends timestamp to the script as a string, not a
                    // number.
                    jsonObject.put("timestamp", "" + login.getTimestamp());
                    jsonObject.put("sign", login.getSign());
                    jsonObject.put("isAuthenticated", login.isAuthenticated());
                    jsonObject.put("birthday", login.getBirthday());
                    jsonObject.put("areaId", login.getAreaId());
                    jsonObject.put("tpUid", SuperPlatform.getInstance().getTpUid());
                    jsonObject.put("isTourist", login.isTourist());
                    // Stored after the puts, so if one of them throws JSONException, the previous
                    // openId stays and no callback is sent.
                    openId = login.getOpenId();
                    DeviceInfo.runJavaScriptFunc("lets.sdk.onLoginCallback", jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFail(String s) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ret", EventType.LoginFail);
                    jsonObject.put("msg", s);
                    DeviceInfo.runJavaScriptFunc("lets.sdk.onLoginCallback", jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginCancel() {
                // Cancel and both switch callbacks post to the UI thread before reporting. Login
                // success and failure report on whatever thread the SDK calls them from.
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("ret", EventType.LoginCancel);
                            jsonObject.put("msg", "取消登录");
                            DeviceInfo.runJavaScriptFunc("lets.sdk.onLoginCallback", jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onNoticeGameToSwitchAccount() {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("ret", EventType.SwitchAccountSuccess);
                            // type 2 is sent with no login fields. onSwitchAccountSuccess sends
                            // type 1 with the full login fields and updates openId, and the script
                            // tells the two apart by this value.
                            jsonObject.put("type", 2);
                            DeviceInfo.runJavaScriptFunc("lets.sdk.onSwitchAccountCallback", jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onSwitchAccountSuccess(final SuperLogin login) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("ret", EventType.SwitchAccountSuccess);
                            jsonObject.put("type", 1);
                            jsonObject.put("openId", login.getOpenId());
                            jsonObject.put("token", login.getToken());
                            jsonObject.put("timestamp", "" + login.getTimestamp());
                            jsonObject.put("sign", login.getSign());
                            jsonObject.put("isAuthenticated", login.isAuthenticated());
                            jsonObject.put("birthday", login.getBirthday());
                            jsonObject.put("areaId", login.getAreaId());
                            jsonObject.put("tpUid", SuperPlatform.getInstance().getTpUid());
                            jsonObject.put("isTourist", login.isTourist());
                            openId = login.getOpenId();
                            DeviceInfo.runJavaScriptFunc("lets.sdk.onSwitchAccountCallback", jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Expects a JSON object with serverId, order, price, productNumber, productName, productId and
     * overseasPayId, where price and productNumber are integers. A missing key or bad number
     * throws JSONException, which is only logged, so neither the SDK pay call nor a script
     * callback happens.
     */
    public static void pay(final String data) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    JSONObject jsonObj = new JSONObject(data);

                    String serverId = jsonObj.getString("serverId");
                    String order = jsonObj.getString("order");
                    int price = jsonObj.getInt("price");
                    int productNumber = jsonObj.getInt("productNumber");
                    String productName = jsonObj.getString("productName");
                    // The value is not kept, but the key must still be present because getString
                    // throws otherwise.
                    jsonObj.getString("productId");
                    String overseasPayId = jsonObj.getString("overseasPayId");

                    PayInfo payInfo = new PayInfo();
                    payInfo.setServerId(serverId);
                    payInfo.setOrder(order);
                    payInfo.setPrice(price);
                    payInfo.setProductNumber(productNumber);
                    payInfo.setProductName(productName);

                    // The order id is also passed as the custom info, and overseasPayId, not
                    // productId, is the product id the SDK receives.
                    payInfo.setCutsomInfo(order);
                    payInfo.setProductId(overseasPayId);

                    // Results go to lets.sdk.onPayCallback: ret is PaySuccess on complete and
                    // PayCancel on both cancel and fail. Only the fail case adds the SDK message
                    // under msg.
                    SuperPlatform.getInstance().pay(mainActivity, payInfo, new SuperPayListener() {
                        @Override
                        public void onComplete() {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("ret", EventType.PaySuccess);
                                DeviceInfo.runJavaScriptFunc("lets.sdk.onPayCallback", jsonObject.toString());

                                System.out.println("EventType.PaySuccess============");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancel() {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("ret", EventType.PayCancel);

                                System.out.println("EventType.PayCancel============");

                                DeviceInfo.runJavaScriptFunc("lets.sdk.onPayCallback", jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(String s) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("ret", EventType.PayCancel);
                                jsonObject.put("msg", s);

                                System.out.println("EventType.PayCancel============");

                                DeviceInfo.runJavaScriptFunc("lets.sdk.onPayCallback", jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void switchAccount() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SuperPlatform.getInstance().switchAccount(mainActivity);
            }
        });
    }

    public static boolean isHasSwitchAccount() {
        return SuperPlatform.getInstance().isHasSwitchAccount();
    }

    /**
     * Expects dataType and roleLevel as integers and serverId, serverName, roleId and roleName as
     * strings. The last two constructor arguments are always "" and null. A missing key or bad
     * integer is logged and nothing is sent.
     */
    public static void collectData(String data) {
        try {
            System.out.println("data===================================================================" + data);

            JSONObject jsonObj = new JSONObject(data);
            CollectInfo collectInfo = new CollectInfo(
                    jsonObj.getInt("dataType"),
                    jsonObj.getString("serverId")
                    , jsonObj.getString("serverName")
                    , jsonObj.getString("roleId")
                    , jsonObj.getString("roleName")
                    , jsonObj.getInt("roleLevel")
                    , "", null);
            SuperPlatform.getInstance().collectData(mainActivity, collectInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getAppId() {
        return SuperPlatform.getInstance().getAppId(mainActivity);
    }

    public static String getUUID() {
        return SuperPlatform.getInstance().getSdkUUID();
    }

    public static String getOAID() {
        return SuperPlatform.getInstance().getOAID(mainActivity);
    }

    public static String getOpenId() {
        return openId;
    }

    public static void setServerId(String serverId) {
        SdkPlatform.serverId = serverId;
    }

    public static String getServerId() {
        return serverId;
    }

    public static boolean isHasPlatform() {
        return SuperPlatform.getInstance().isHasPlatform();
    }

    /**
     * Casts the SDK result to Boolean and unboxes it. A null result throws NullPointerException
     * and a non-Boolean throws ClassCastException.
     */
    public static boolean commonApi3() {
        return (Boolean) SuperPlatform.getInstance().commonApi3(mainActivity);
    }

    public static void gotoUserCenter() {
        SuperPlatform.getInstance().enterPlatform(mainActivity);
    }

    /**
     * Calls the SDK logout on the UI thread. onGamePopExitDialog sends LogoutSuccess to
     * lets.sdk.onLogoutCallback, while onGameExit goes straight to exitGame and the process ends
     * without a script callback.
     */
    public static void onBackPressed() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SuperPlatform.getInstance().logout(mainActivity, new SuperLogoutListener() {
                    @Override
                    public void onGamePopExitDialog() {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("ret", EventType.LogoutSuccess);

                            System.out.println("EventType.LogoutSuccess============");

                            DeviceInfo.runJavaScriptFunc("lets.sdk.onLogoutCallback", jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onGameExit() {
                        exitGame();
                    }
                });
            }
        });
    }

    /**
     * The SDK exit call is made while mainActivity is still live. System.exit(0) then ends the whole
     * process, so queued UI or GL work never runs.
     */
    public static void exitGame() {

        System.out.println("exitGame=========================================================================");

        // SDK exit, finish and System.exit run in that order on the UI thread.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SuperPlatform.getInstance().exit(mainActivity);
                mainActivity.finish();
                System.exit(0);
            }
        });
    }

    /**
     * Reads this package's manifest meta-data and returns the value's toString, so integer values
     * come back as decimal text. Returns null when there is no meta-data or no such key, or when
     * anything throws, including before init while mainActivity is still null.
     */
    public static String getMetaData(String key) {
        try {
            ApplicationInfo appInfo = mainActivity.getPackageManager().getApplicationInfo(mainActivity.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData == null) {
                return null;
            }
            if (appInfo.metaData.get(key) == null) {
                return null;
            }
            return appInfo.metaData.get(key).toString();
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * These lifecycle forwarders each pass mainActivity, so they need init to have run first.
     */
    public static void onStart() {
        SuperPlatform.getInstance().onStart(mainActivity);
    }

    public static void onRestart() {
        SuperPlatform.getInstance().onRestart(mainActivity);
    }

    public static void onResume() {
        SuperPlatform.getInstance().onResume(mainActivity);
    }

    public static void onPause() {
        SuperPlatform.getInstance().onPause(mainActivity);
    }

    public static void onStop() {
        SuperPlatform.getInstance().onStop(mainActivity);
    }

    public static void onDestroy() {
        SuperPlatform.getInstance().onDestroy(mainActivity);
    }

    public static void onNewIntent(Intent intent) {
        SuperPlatform.getInstance().onNewIntent(mainActivity, intent);
    }

    /**
     * This one and onWindowFocusChanged pass no Activity, so they do not use mainActivity.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        SuperPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                  @NonNull int[] grantResults) {
        // The request code and arrays are passed through unchanged, with mainActivity added.
        SuperPlatform.getInstance().onRequestPermissionsResult(mainActivity, requestCode, permissions,
                grantResults);
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        SuperPlatform.getInstance().onWindowFocusChanged(hasFocus);
    }

}
