/*
 * Holds one process-wide GlobalData. ConfigManager reads and replaces its send config through
 * getConfig, so all callers share one object.
 */
package com.ew.commonlogsdk.core;

import com.ew.commonlogsdk.bean.GlobalData;

/**
 * 持有 SDK 的全局数据
 */
public class SdkManager {

    private static final SdkManager instance = new SdkManager();
    private final GlobalData config = new GlobalData();

    private SdkManager() {
    }

    public static SdkManager getInstance() {
        return instance;
    }

    public GlobalData getConfig() {
        return config;
    }
}
