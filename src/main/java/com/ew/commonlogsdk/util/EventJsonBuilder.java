/*
 * Turns an event's parameter map and an EEventConfig into a JSON event object. buildEventJson
 * fills a flat data object from the config channels, selected and extended params, app version,
 * biz, appid and global params. It then hands that object to wrapEventEnvelope, which adds the
 * timestamp, app key, platform and event type, and nests the data next to buildEnvInfo's device
 * and app snapshot under context. Both timestamps add the time offset from SdkManager's config, so
 * that config must be available. Each builder catches its own exceptions and returns whatever it
 * had put so far.
 */
package com.ew.commonlogsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.ew.commonlogsdk.core.SdkManager;
import com.ew.commonlogsdk.open.EEventConfig;

import java.util.Map;

import org.json.JSONObject;

public class EventJsonBuilder {
    public static boolean enabled;

    /**
     * 构建事件json
     */
    public static JSONObject buildEventJson(Context context, EEventConfig config, Map<String, Object> params) {
        JSONObject eventJson = new JSONObject();

        try {
            // 添加渠道信息
            String mainChannel = config.getMainChannel() == null ? "" : config.getMainChannel();
            String secondChannel = config.getSecondChannel() == null ? "" : config.getSecondChannel();
            String extendChannel = config.getExtendChannel() == null ? "" : config.getExtendChannel();

            // Null channels are stored as empty strings, so mc, sc and extc are always present.
            eventJson.put("mc", mainChannel);
            eventJson.put("sc", secondChannel);
            eventJson.put("extc", extendChannel);

            if (params != null) {
                if (params.get("time") != null) {
                    // The caller's time is shifted by the configured offset: time 1000 with offset
                    // 50 is stored as 1050. A value that is not a whole number throws here, which
                    // ends the try block and leaves all later fields unset.
                    long time = Long.parseLong(params.get("time").toString()) + SdkManager.getInstance().getConfig().getTimeOffset();
                    eventJson.put("time", time);
                }

                if (params.get("uid") != null) {
                    eventJson.put("uid", params.get("uid"));
                } else {
                    // uid is present whenever params is non-null, as an empty string if the caller
                    // gave none.
                    eventJson.put("uid", "");
                }

                // Only these known keys are copied, under shorter output names; other top-level
                // params such as event_type go to the envelope or nowhere.
                if (params.get("lg_is_new") != null) {
                    eventJson.put("new", params.get("lg_is_new"));
                }

                if (params.get("lg_register_time") != null) {
                    eventJson.put("artime", params.get("lg_register_time"));
                }

                if (params.get("ev_action") != null) {
                    eventJson.put("action", params.get("ev_action"));
                }

                if (params.get("ev_extend") != null) {
                    // ev_extend must be a Map with String keys; any other type fails the cast and
                    // ends the try block.
                    Map<String, Object> extendParams = (Map<String, Object>) params.get("ev_extend");

                    if (extendParams.size() > 0) {
                        for (Map.Entry<String, Object> item : extendParams.entrySet()) {
                            // Blank keys are skipped. Non-blank keys are written as they are, so
                            // an extend entry named uid or action replaces the value set above.
                            if (item.getKey().trim().equals("")) {
                                continue;
                            }

                            eventJson.put(item.getKey(), item.getValue());
                        }
                    }
                }
            }

            // 添加应用版本号
            String appVersion = config.getVersion() == null ? "" : config.getVersion();
            eventJson.put("appv", appVersion);

            if (null != config.getBiz()) {
                eventJson.put("biz", config.getBiz());
            }

            if (null != config.getAppid()) {
                eventJson.put("appid", config.getAppid());
            }

            if (null != config.getGlobalParam()) {
                for (Map.Entry<String, Object> gparam : config.getGlobalParam().entrySet()) {
                    // Global params only fill keys that are still missing, so event and extend
                    // values win: a global uid is ignored whenever params is non-null, because uid
                    // is already set.
                    if (gparam.getKey().trim().equals("") || eventJson.has(gparam.getKey())) continue;
                    eventJson.put(gparam.getKey(), gparam.getValue());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The envelope is built even after an exception, carrying the partly filled data object.
        return wrapEventEnvelope(context, config, eventJson, params);
    }

    /**
     * 包装事件JSON信封格式
     */
    private static JSONObject wrapEventEnvelope(Context context, EEventConfig config, JSONObject dataJson, Map<String, Object> params) {
        JSONObject envelope = new JSONObject();
        JSONObject contextJson = new JSONObject();

        try {
            // when - 事件发生时间戳（毫秒）
            long when = System.currentTimeMillis() + SdkManager.getInstance().getConfig().getTimeOffset();
            // Uses the same offset as the data time, but applies it to the device clock at build
            // time rather than to the caller's value.
            envelope.put("when", when);

            // who - 产品app标识
            envelope.put("who", config.getAppkey());

            // platform - 设备平台固定标识
            envelope.put("platform", "app");

            // what - 事件标识代码
            Object eventType = params == null ? null : params.get("event_type");
            // With no params or no event_type the value is null, and org.json put removes the key,
            // so what is then absent; the same holds for a null app key under who.
            envelope.put("what", eventType);

            // context - 包含envinfo和data
            JSONObject envinfo = buildEnvInfo(context, config, params);
            contextJson.put("envinfo", envinfo);
            contextJson.put("data", dataJson);
            envelope.put("context", contextJson);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return envelope;
    }

    /**
     * 构建环境信息
     */
    public static JSONObject buildEnvInfo(Context context, EEventConfig config, Map<String, Object> params) {
        JSONObject envInfo = new JSONObject();

        try {
            envInfo.put("carrier", DeviceInfo.getOperatorName(context));
            envInfo.put("jbk", DeviceInfo.isDeviceRooted() ? 1 : 0);
            envInfo.put("did", DeviceInfo.getDeviceId(context));
            envInfo.put("tz", DeviceInfo.getTimeZoneOffset());
            envInfo.put("lang", DeviceInfo.getLanguage(context));
            envInfo.put("width", ScreenUtils.getScreenWidth(context));
            envInfo.put("height", ScreenUtils.getScreenHeight(context));

            // 网络类型 (0: 无网络, 1: 其他, 2: WiFi/Ethernet)
            int netType;
            // Example: online over Wi-Fi or Ethernet gives 2, online over another link gives 1,
            // and offline gives 0.
            if (NetworkUtils.isNetworkAvailable(context)) {
                netType = DeviceInfo.isWifiOrEthernetConnected(context) ? 2 : 1;
            } else {
                netType = 0;
            }
            envInfo.put("net", netType);

            envInfo.put("model", HardwareUtils.getModel());
            envInfo.put("os", "android");
            envInfo.put("osver", OSUtils.getOsVersion());
            envInfo.put("osbrand", OSUtils.getOsBrand());
            envInfo.put("vercode", AppInfoUtils.getVersionCode(context));
            envInfo.put("vername", AppInfoUtils.getVersionName(context));
            envInfo.put("apil", DeviceInfo.getSdkVersion());
            // A null IMEI is stored as an empty string; for the other fields a null helper result
            // leaves the key out.
            envInfo.put("imei", DeviceInfo.getImei(context) == null ? "" : DeviceInfo.getImei(context));
            envInfo.put("idfa", DeviceInfo.getOaid());
            envInfo.put("idfv", DeviceInfo.getAndroidId(context));
            envInfo.put("gaid", HardwareUtils.getGaid(context));
            envInfo.put("ip", HardwareUtils.getIpAddress(context));
            envInfo.put("wifi", NetworkUtils.getWifiInfo(context));
            envInfo.put("device_code", config.getDevicecode() == null ? "" : config.getDevicecode());
            envInfo.put("hostname", "");
            envInfo.put("pkg", AppInfoUtils.getPackageName(context));

            // 从 AndroidManifest meta_data 读取 SDK 版本
            try {
                PackageManager pm = context.getPackageManager();
                Bundle metaData = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                // A missing EEvent_SDK_VERSION entry yields null and omits sdkv, while an unknown
                // package stores an empty sdkv instead. Other exceptions here, such as a null
                // metaData bundle, reach the outer catch and skip brand, factory and mores.
                String sdkVersion = metaData.getString("EEvent_SDK_VERSION");
                envInfo.put("sdkv", sdkVersion);
            } catch (PackageManager.NameNotFoundException e) {
                envInfo.put("sdkv", "");
                Log.d("EEventSDK", e.getMessage());
            }

            envInfo.put("brand", DeviceInfo.getBrand());
            envInfo.put("factory", HardwareUtils.getManufacturer());

            if (config.getMoreParam() != null && config.getMoreParam().size() > 0) {
                // mores holds the extra params serialized to a JSON string, not a nested object,
                // and is empty when there are none.
                envInfo.put("mores", MapJsonUtils.toJson(config.getMoreParam()).toString());
            } else {
                envInfo.put("mores", "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return envInfo;
    }
}
