/*
 * Turns a JSON reply into a new SendConfig through parse, which ConfigManager also uses to restore
 * its saved copy.
 */
package com.ew.commonlogsdk.core;

import com.ew.commonlogsdk.bean.SendConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化配置请求: 把服务端返回的 JSON 解析为 SendConfig. 缺少的键保留 SendConfig 的默认值.
 * UpdateCheckRequest 和 ReportRequest 的响应格式相同, 都继承此类.
 */
public class ConfigRequest extends AbstractRequest {

    @Override
    protected Object process(String response) throws Exception {
        return parse(response);
    }

    /**
     * Each key falls back to the value a fresh SendConfig holds. The opt getters also convert
     * numeric text, so {"timeout":"30"} sets 30 while {"timeout":"abc"} keeps the default. Text
     * that is not a JSON object throws JSONException.
     */
    static SendConfig parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        SendConfig config = new SendConfig();
        config.setUploadUrl(object.optString("uploadUrl", config.getUploadUrl()));
        config.setTimeout(object.optInt("timeout", config.getTimeout()));
        config.setInterval(object.optLong("interval", config.getInterval()));
        config.setMethod(object.optInt("method", config.getMethod()));
        config.setDuration(object.optInt("duration", config.getDuration()));
        config.setRetryTimes(object.optInt("retryTimes", config.getRetryTimes()));
        return config;
    }
}
