/*
 * Flat configuration assembled for the event reporter: identifiers, version, app key and secret,
 * host, three channels and two parameter maps. The maps are not copied: both EEventExtend setters
 * store the extend's own map, so params added to that EEventExtend later also appear here. Setter
 * and getter names differ for the maps: setGlobalEnvinfoParam fills getMoreParam, and
 * setGlobalDataParam fills getGlobalParam.
 */
package com.ew.commonlogsdk.open;

import java.util.Map;

public class EEventConfig {
    private String appid;
    private String biz;
    private String devicecode;
    /**
     * Stays null until setGlobalDataParam receives a non-null argument.
     */
    private Map<String, Object> globalParam;
    private Map<String, Object> moreParam;
    private String version;
    private String appkey;
    private String appsec;
    private String host;
    private String mainChannel;
    private String secondChannel;
    private String extendChannel;


    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getBiz() {
        return biz;
    }

    public void setBiz(String biz) {
        this.biz = biz;
    }

    public String getDevicecode() {
        return devicecode;
    }

    public void setDevicecode(String devicecode) {
        this.devicecode = devicecode;
    }

    public Map<String, Object> getMoreParam() {
        return moreParam;
    }

    /**
     * A null argument is ignored and leaves the previous map in place, so this setter cannot clear
     * the map.
     */
    public void setGlobalEnvinfoParam(EEventExtend globalEnvinfoParam) {
        if (globalEnvinfoParam != null) {
            this.moreParam = globalEnvinfoParam.getExtentMap();
        }
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Map<String, Object> getGlobalParam() {
        return globalParam;
    }

    /**
     * Stores the same HashMap the EEventExtend holds, not a copy; null is ignored, as in
     * setGlobalEnvinfoParam.
     */
    public void setGlobalDataParam(EEventExtend globalDataParam) {
        if (globalDataParam != null) {
            this.globalParam = globalDataParam.getExtentMap();
        }
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getAppsec() {
        return appsec;
    }

    public void setAppsec(String appsec) {
        this.appsec = appsec;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getMainChannel() {
        return mainChannel;
    }

    public void setMainChannel(String mainChannel) {
        this.mainChannel = mainChannel;
    }

    public String getSecondChannel() {
        return secondChannel;
    }

    public void setSecondChannel(String secondChannel) {
        this.secondChannel = secondChannel;
    }

    public String getExtendChannel() {
        return extendChannel;
    }

    public void setExtendChannel(String extendChannel) {
        this.extendChannel = extendChannel;
    }
}
