package com.ew.commonlogsdk.core;

/**
 * SDK 更新检查请求: timeout 为 1 表示已是最新版本, 否则 uploadUrl 给出最新版本号
 */
public class UpdateCheckRequest extends ConfigRequest {
}
