/*
 * Takes the context from AppHelper, which must already hold one. It then decides debug logging and
 * stores the application context for ConfigManager.
 */
package com.ew.commonlogsdk.core;

import android.content.Context;

import com.ew.commonlogsdk.util.LogUtils;

/**
 * 绑定 Context 的启动工作 (与 onAppLaunch 相同): 日志和配置
 */
public class SdkStartup {

    public static void start() {
        Context context = AppHelper.getContext();
        LogUtils.init(context);
        ConfigManager.getInstance().init(context);
    }
}
