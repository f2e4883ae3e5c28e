/*
 * String keys and values used in event payloads: top-level event fields, login attributes such as
 * the new-user flag and register time, and the startup and login event type names.
 */
package com.ew.commonlogsdk.bean;

public class EventConstants {
    public static final String EVENT = "event";

    public static final String IS_NEW = "lg_is_new";
    public static final String REGISTER_TIME = "lg_register_time";

    public static final String EVENT_TYPE = "event_type";
    public static final String EVENT_ACTION = "ev_action";
    public static final String EVENT_EXTEND = "ev_extend";
    public static final String EVENT_MORE = "ev_more";

    //事件类型
    public static final String STARTUP = "startup";
    public static final String LOGIN = "login";
    public static final String UID = "uid";
}
