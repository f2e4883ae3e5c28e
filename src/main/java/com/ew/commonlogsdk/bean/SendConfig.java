/*
 * Plain upload settings: target URL, timeout, interval, method, duration and retry count, each
 * with a getter and a setter that does no checking.
 */
package com.ew.commonlogsdk.bean;

/**
 * desc:发送配置类
 */

public class SendConfig  {

    private String uploadUrl;
    private int timeout;
    private long interval;
    /**
     * Defaults to 1; timeout, interval and retryTimes start at 0, and uploadUrl starts as null.
     */
    private int method = 1;
    /**
     * Defaults to 30; the setter does not check the range, so zero or negative values pass
     * through.
     */
    private int duration = 30;
    private int retryTimes;


    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }
}
