/*
 * String keys for global parameters, global device parameters and the device code field.
 */
package com.ew.commonlogsdk.open;

public class EventName {
    public static final String GLOBAL_PARAM = "globalParam";
    public static final String GLOBAL_DEVICE_PARAM = "globalDeviceParam";
    public static final String DEVICE_CODE="device_code";

}
