/*
 * RptTask.onResult passes its task's result here when a callback is set.
 */
package com.ew.commonlogsdk.open;

/**
 * 只带结果的简单回调
 */
public interface SimpleCallback<T> {
    void callback(T data);
}
