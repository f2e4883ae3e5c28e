/*
 * Settings passed to init: app id, biz, device code, version, three channels and three
 * EEventExtend parameter holders. The holders are stored by reference, so params added to them
 * after they are set are still visible to whoever reads them later.
 */
package com.ew.commonlogsdk.open;

public class EEventInitConfig {
    private String appid;
    private String biz;
    private String devicecode;
    /**
     * The three holder fields start as null, so their getters can return null before
     * configuration.
     */
    private EEventExtend globalDataParam;
    private EEventExtend envinfoParam;
    private EEventExtend eventExtend;
    private String version;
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

    public EEventExtend getEEventExtend() {
        return eventExtend;
    }

    /**
     * Unlike the two global setters, this one accepts null and clears the holder.
     */
    public void setEEventExtend(EEventExtend eventExtend) {
        this.eventExtend = eventExtend;
    }

    public String getDevicecode() {
        return devicecode;
    }

    public void setDevicecode(String devicecode) {
        this.devicecode = devicecode;
    }

    public EEventExtend getEnvinfoParam() {
        return envinfoParam;
    }

    /**
     * Null is ignored, so a holder that has been set cannot be cleared here; the value is read
     * back through getEnvinfoParam.
     */
    public void setGlobalEnvinfoParam(EEventExtend globalEnvinfoParam) {
        if (globalEnvinfoParam != null) {
            this.envinfoParam = globalEnvinfoParam;
        }
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public EEventExtend getGlobalDataParam() {
        return globalDataParam;
    }

    /**
     * Follows the same null rule as setGlobalEnvinfoParam.
     */
    public void setGlobalDataParam(EEventExtend globalDataParam) {
        if (globalDataParam != null) {
            this.globalDataParam = globalDataParam;
        }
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
