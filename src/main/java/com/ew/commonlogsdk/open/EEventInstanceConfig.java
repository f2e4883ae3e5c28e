/*
 * Per-instance credentials and host. EEventSDK.getInstance uses the app key as its cache key, so
 * each app key maps to one SDK instance.
 */
package com.ew.commonlogsdk.open;

public class EEventInstanceConfig {
    private String appkey;
    private String appsec;
    private String host;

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
}
