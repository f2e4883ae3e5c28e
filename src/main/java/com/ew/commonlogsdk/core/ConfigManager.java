/*
 * Moves the upload settings between the shared GlobalData held by SdkManager and
 * SharedPreferences. At startup, load reads the saved JSON through ConfigRequest.parse.
 * updateConfig sets the new value in memory first and then writes the same six keys that parse
 * reads, so a saved copy restores exactly. init must run before updateConfig, because saving uses
 * the stored context.
 */
package com.ew.commonlogsdk.core;

import android.content.Context;

import com.ew.commonlogsdk.bean.SendConfig;
import com.ew.commonlogsdk.util.CommonUtils;
import com.ew.commonlogsdk.util.LogUtils;
import com.ew.commonlogsdk.util.SpUtils;

import org.json.JSONObject;

/**
 * 保存服务端下发的 SendConfig (GlobalData.getSendConfig), 并在下次启动时恢复
 */
public class ConfigManager {

    private static final String TAG = LogUtils.makeTag("ConfigManager");
    private static final String KEY_SEND_CONFIG = "send_config";
    private static final ConfigManager instance = new ConfigManager();
    /**
     * Application context, so this singleton does not keep an activity alive.
     */
    private Context context;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 恢复上次保存的配置, 没有时保持默认值
     */
    public void load(Context context) {
        String saved = SpUtils.prefs(context).getString(KEY_SEND_CONFIG, "");
        if (CommonUtils.isEmpty(saved)) {
            return;
        }
        try {
            // Saved text that cannot be parsed is logged and skipped, so the in-memory config
            // keeps its defaults.
            SdkManager.getInstance().getConfig().setSendConfig(ConfigRequest.parse(saved));
        } catch (Exception e) {
            LogUtils.w(TAG, "load: " + e);
        }
    }

    public void updateConfig(SendConfig config) {
        // Set before saving, so a failed write still leaves the new config in effect for this run.
        SdkManager.getInstance().getConfig().setSendConfig(config);
        try {
            JSONObject json = new JSONObject();
            json.put("uploadUrl", config.getUploadUrl());
            json.put("timeout", config.getTimeout());
            json.put("interval", config.getInterval());
            json.put("method", config.getMethod());
            json.put("duration", config.getDuration());
            json.put("retryTimes", config.getRetryTimes());
            CommonUtils.putString(context, KEY_SEND_CONFIG, json.toString());
        } catch (Exception e) {
            LogUtils.w(TAG, "save: " + e);
        }
    }

    public SendConfig getReportConfig() {
        return SdkManager.getInstance().getConfig().getSendConfig();
    }
}
