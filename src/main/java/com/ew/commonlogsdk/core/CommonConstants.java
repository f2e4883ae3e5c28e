/*
 * Holds the SDK's fixed values, grouped in nested classes. The groups cover report types, on and
 * off states, result codes, and base settings such as the config file path, charset, record
 * expiry, timer interval and batch size. Further groups hold the preference store name and keys,
 * the key names read from the config file, and version information. Nothing here changes at run
 * time, so every group works as a plain lookup of names.
 */
package com.ew.commonlogsdk.core;

import java.util.concurrent.TimeUnit;

public final class CommonConstants {

    /**
     * 上报类型
     */
    public static final class ReportType {
        /**
         * EventReporter tags each new event record with TYPE_SYNC and sends stored records in one
         * request with TYPE_BATCH.
         */
        public static final int TYPE_SYNC = 1;

        public static final int TYPE_ASYNC = 2;

        public static final int TYPE_BATCH = 3;
    }

    /**
     * 上报类的启停状态
     */
    public static final class ReportState {
        /**
         * 状态-关闭
         */
        public static final int STATE_OFF = 0;

        /**
         * 状态-开启
         */
        public static final int STATE_ON = 1;
    }

    /**
     * 上报结果码
     */
    public static final class ResultCode {
        /**
         * 上报失败
         */
        public static final int CODE_FAILURE = 0;

        /**
         * 上报成功
         */
        public static final int CODE_SUCCESS = 1;
    }

    /**
     * SDK 基础配置
     */
    public static final class SdkConfig {

        /**
         * 配置文件路径
         */
        public static final String CONFIG_FILE_PATH = "mrsdk/mr_config.txt";


        /**
         * Kept as a name string, so it can be passed to APIs that take a charset name.
         */
        public static final String CHARSET_NAME = "UTF-8";
        /**
         * 调试模式开关
         */
        public static final boolean DEBUG_MODE = false;

        /**
         * 保留的记录有效期（毫秒）
         * 超过此时间的缓存记录视为过期，清除时直接删除
         */
        public static final long RECORD_EXPIRE_MILLIS = TimeUnit.DAYS.toMillis(14);

        /**
         * 上报定时间隔（秒）
         */
        public static final int REPORT_INTERVAL_SECONDS = 120;

        public static final int MAX_BATCH_SIZE = 20;
    }

    /**
     * KEY_LAST_METHOD holds the method value from a successful init config response. EventReporter
     * reads it back as an int and defaults to 1 when nothing has been saved.
     */
    public static final class StorageKeys {
        public static final String DATA_STORE_NAME = "core_data";
        /**
         * 是否激活标识
         */
        public static final String KEY_IS_ACTIVE = "isAct";

        public static final String KEY_LAST_METHOD = "LastMethod";

        /**
         * 初始化域类型
         */
        public static final String KEY_INIT_DOMAIN_TYPE = "init_domain_type";
        /**
         * 首次运行标识键
         */
        public static final String KEY_FIRST_OPEN = "FirstOpen";

        public static final String KEY_OAID = "OAID";
    }

    /**
     * 配置文件中的键名
     */
    public static final class ConfigKeys {
        /**
         * 业务密钥
         */
        public static final String KEY_APP_KEY = "MR_SDK_APP_KEY";

        /**
         * 是否开启心跳
         */
        public static final String KEY_ENABLE_HEARTBEAT = "MR_SDK_ENABLE_HB";

        /**
         * 心跳时长
         */
        public static final String KEY_HEARTBEAT_DURATION = "MR_SDK_HB_DURATION";

        /**
         * Keys in this group are names looked up in the config file, not the values themselves.
         */
        public static final String KEY_APP_MODE = "MR_SDK_APP_MODE";
    }

    /**
     * SDK 版本信息
     */
    public static final class VersionInfo {
        /** SDK 版本号 */
        public static final int SDK_VERSION_CODE = 112;

        /** SDK 版本名称 */
        public static final String SDK_VERSION_NAME = "1.1.2";

        /** SDK 打包日期 */
        public static final String SDK_BUILD_DATE = "202303011409";
    }
}
