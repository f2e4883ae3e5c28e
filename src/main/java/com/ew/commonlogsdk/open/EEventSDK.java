/*
 * Public entry point that keeps one instance per app key. Each instance holds an EventReporter
 * obtained at construction from the same context and config. Callers get an instance from
 * getInstance, and each interface method passes its arguments unchanged to that reporter.
 */
package com.ew.commonlogsdk.open;

import android.content.Context;

import com.ew.commonlogsdk.core.EventReporter;

import java.util.HashMap;
import java.util.Map;

public class EEventSDK implements ICommonLogSDK {
    private static volatile EEventSDK instance;
    private Context appContext;
    private EventReporter manager; //上报管理器

    private String appkey;
    private String appsec;
    private String host;

    private Map<String, Object> extraParams;
    private String mainChannel;
    private String secondChannel;
    private String extendChannel;
    private String version;

    private EEventConfig eventConfig = new EEventConfig();

    // 按 appkey 缓存的实例
    private static Map<String, EEventSDK> instances;

    /**
     * config must be non-null, because its app key is read first. A later call with an app key
     * that is already cached returns the first instance and ignores the new context and config. A
     * null app key is a valid HashMap key, so all such calls share one instance.
     */
    public static synchronized EEventSDK getInstance(Context context, EEventInstanceConfig config) {

        String key = config.getAppkey();

        if (instances == null) {
            instances = new HashMap<>();
        }
        if (instances.get(key) == null) {
            synchronized (EEventSDK.class) {
                EEventSDK instance = new EEventSDK(context, config);
                instances.put(key, instance);
            }
        }
        return instances.get(key);
    }

    private EEventSDK(Context context, EEventInstanceConfig config) {
        // Keeps the context exactly as passed, which may be an Activity.
        this.appContext = context;
        this.manager = EventReporter.getInstance(context, config);
    }

    @Override
    public void onAppLaunch() {
        this.manager.onAppLaunch();
    }

    @Override
    public void init(EEventInitConfig config) {
        this.manager.init(config);
    }


    @Override
    public void customEvent(String eventName, EEventExtend eventExtend) {
        this.manager.customEvent(eventName, eventExtend);
    }

    @Override
    public void loginEvent(String uid, int isNew, long registerTime) {
        this.manager.loginEvent(uid, isNew, registerTime);
    }


    @Override
    public void onResume() {
        this.manager.onResume();
    }

    @Override
    public void onDestroy() {
        this.manager.onDestroy();
    }

}
