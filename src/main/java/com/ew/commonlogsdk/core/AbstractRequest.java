/*
 * Gives request subclasses a base that answers null for the action and path, and passes every
 * header, parameter, body, executor, callback, send, cancel and URL call straight to BaseRequest
 * unchanged. The only hook it adds is on the response side: process hands the raw response string
 * to execute, and the default execute ignores it and returns null. A subclass therefore parses a
 * response by overriding execute, or by overriding process when it needs a non-null result.
 */
package com.ew.commonlogsdk.core;

import com.ew.commonlogsdk.open.Callback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * 请求抽象基类，各方法委托至父类 BaseRequest
 */
public abstract class AbstractRequest extends BaseRequest {

    /**
     * 处理请求结果，默认返回 null，由子类覆写
     */
    protected Void execute(String response) throws Exception {
        // Because the return type is Void, an override can only return null, so process yields a
        // real value only when a subclass overrides process itself.
        return null;
    }

    /**
     * 委托至 execute
     */
    @Override
    protected Object process(String response) throws Exception {
        return execute(response);
    }

    @Override
    protected String getAction() {
        // Subclasses that do not override getAction and getPath inherit null for both.
        return null;
    }

    @Override
    protected String getPath() {
        return null;
    }

    @Override
    public void putHeader(String key, Object value, boolean encrypt) {
        super.putHeader(key, value, encrypt);
    }

    @Override
    public void putParam(String key, Object value, boolean encrypt) {
        super.putParam(key, value, encrypt);
    }

    @Override
    public void addParam(String key, Object value) {
        super.addParam(key, value);
    }

    @Override
    public void addHeader(String key, Object value) {
        super.addHeader(key, value);
    }

    @Override
    public void addHeaders(Map map) {
        super.addHeaders(map);
    }

    @Override
    public void addParams(Map map) {
        super.addParams(map);
    }

    @Override
    public BaseRequest setCallback(Callback callback) {
        return super.setCallback(callback);
    }

    @Override
    public BaseRequest setRequestExecutor(Executor executor) {
        return super.setRequestExecutor(executor);
    }

    @Override
    public BaseRequest setCallbackExecutor(Executor executor) {
        return super.setCallbackExecutor(executor);
    }

    @Override
    public void send(String url) {
        super.send(url);
    }

    @Override
    public void setBody(String data) {
        super.setBody(data);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void putParams(Map map, boolean encrypt) {
        super.putParams(map, encrypt);
    }

    @Override
    public void putHeaders(Map map, boolean encrypt) {
        super.putHeaders(map, encrypt);
    }

    @Override
    public void setItems(List list) {
        super.setItems(list);
    }

    @Override
    public String getRequestUrl() {
        return super.getRequestUrl();
    }
}
