/*
 * Serializable set of SDK-wide settings: app key and secret, version, host, channels, a global
 * parameter map, debug flag, send type, platform, data tag, send configuration, time offset and
 * device id. It has no behaviour beyond the constructor's defaults and lazy creation of the send
 * configuration.
 */
package com.ew.commonlogsdk.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class GlobalData implements Serializable {
    /**
     * Serialized copies carry this value, and Java deserialization rejects a copy whose value
     * differs.
     */
    private static final long serialVersionUID = 1L;
    private String appKey;
    private String version;
    private String host;
    private String mainChannel;
    private String extendChannel;
    private Map<String, Object> globalParam;
    private boolean debugMode; //是否调试模式
    private String sendType;
    private String platform;
    private String dataTag;
    private SendConfig sendConfig;
    private String appSecret;
    private long timeOffset;
    /**
     * Starts as an empty string, while appKey, host, dataTag and appSecret start as null.
     */
    private String deviceId = "";

    /**
     * Defaults are debug off, send type "0", platform "1", an empty version and empty channels,
     * and an empty mutable parameter map; timeOffset starts at 0.
     */
    public GlobalData() {
        this.debugMode = false; //默认关闭
        this.sendType = "0";
        this.platform = "1";
        this.extendChannel = "";
        this.version = "";
        this.mainChannel = "";
        this.globalParam = new HashMap<>();
    }

    public String getMainChannel() {
        return mainChannel;
    }

    public void setMainChannel(String mainChannel) {
        this.mainChannel = mainChannel;
    }

    public Map<String, Object> getGlobalParam() {
        return globalParam;
    }

    public void setGlobalParam(Map<String, Object> globalParam) {
        // Accepts null, which replaces the map the constructor created.
        this.globalParam = globalParam;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getExtendChannel() {
        return extendChannel;
    }

    public void setExtendChannel(String extendChannel) {
        this.extendChannel = extendChannel;
    }

    public String getSendType() {
        return sendType;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public String getDataTag() {
        return dataTag;
    }

    public void setDataTag(String dataTag) {
        this.dataTag = dataTag;
    }

    public SendConfig getSendConfig() {
        // If none was set, one is created on the first read, so callers get a default SendConfig
        // rather than null; calling setSendConfig(null) sends the next read back down this path.
        if (sendConfig == null) {
            sendConfig = new SendConfig();
        }
        return sendConfig;
    }

    public void setSendConfig(SendConfig sc) {
        this.sendConfig = sc;
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
