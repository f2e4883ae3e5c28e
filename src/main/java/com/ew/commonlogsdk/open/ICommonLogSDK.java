/*
 * Interface for the public logging SDK, covering init, app launch, custom and login events, resume
 * and destroy; EEventSDK implements every method by passing the call to its reporter.
 */
package com.ew.commonlogsdk.open;

public interface ICommonLogSDK {
    /**
     * 应用启动，则调用此方法
     */
    void onAppLaunch();
    /**
     * 初始化
     */
    void init(EEventInitConfig config);
    /**
     * 自定义事件
     */
    void customEvent(String eventName, EEventExtend eventExtend);
    /**
     * 登录事件
     */
    void loginEvent(String uid, int isNew, long registerTime);
    /**
     * 切换到前台
     */
    void onResume();
    /**
     * 销毁
     */
    void onDestroy();

}
