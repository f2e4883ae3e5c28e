/*
 * Parses replies the same way as ConfigRequest; it only adds the type parameter.
 */
package com.ew.commonlogsdk.core;

/**
 * 事件上报请求, 上报类型作为参数 type 发送
 */
public class ReportRequest extends ConfigRequest {

    public ReportRequest(int reportType) {
        addParam("type", reportType);
    }
}
