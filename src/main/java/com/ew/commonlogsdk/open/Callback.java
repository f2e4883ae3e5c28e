/*
 * BaseRequest calls at most one of these per request, and none after cancel.
 */
package com.ew.commonlogsdk.open;

/**
 * 请求结果回调: onSuccess 收到请求处理后的结果, onError 收到失败信息
 */
public interface Callback<T> {
    void onSuccess(T data);

    void onError(ExError error);
}
