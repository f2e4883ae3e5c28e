/*
 * Value holder for one event as it is read back. The constructor sets every field and getters
 * expose them. EventRecord.fromEventData copies an instance into a mutable record.
 */
package com.ew.commonlogsdk.bean;

import java.util.Map;

import org.json.JSONObject;

/**
 * desc: 事件封装类
 */
public class EventData {
    private Long recordId;
    private int subType;
    /**
     * The -1 default marks an invalid type, and fromEventData rejects any negative type; the
     * constructor overwrites this value on every construction.
     */
    private int eventType = -1; //初始化一个不合法的类型;
    //事件记录的状态
    private int state = 0;
    private long timestamp;
    private Map<String, Object> attributes;
    private JSONObject extra;

    public EventData(Long recordId, int subType, int eventType, int state, Map<String, Object> attrs, long timestamp, JSONObject extra) {
        this.recordId = recordId;
        this.subType = subType;
        this.eventType = eventType;
        this.state = state;
        this.attributes = attrs;
        this.timestamp = timestamp;
        this.extra = extra;
    }

    /**
     * On the first call with a null extra, creates and keeps an empty JSONObject, so callers get a
     * non-null object from then on.
     */
    public JSONObject getExtra() {
        if (this.extra == null) {
            this.extra = new JSONObject();
        }
        return this.extra;
    }

    public Long getRecordId() {
        return this.recordId;
    }

    public int getSubType() {
        return this.subType;
    }

    public int getState() {
        return this.state;
    }

    public int getEventType() {
        return this.eventType;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public Map<String, Object> getAttributesMap() {
        return this.attributes;
    }
}
