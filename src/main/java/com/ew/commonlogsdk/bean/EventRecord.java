/*
 * Mutable event record holding a type, sub type, timestamp, attribute map and JSON extra.
 * Attributes live in a map owned by the record: the constructor and putAttributes copy entries
 * into it, so later changes to the caller's map do not show up here. fromEventData builds a record
 * from an EventData and returns null for input with a negative type.
 */
package com.ew.commonlogsdk.bean;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * desc: 事件的实体类</br>
 */
public class EventRecord {

    public static final int TYPE_SYNC = 1;

    public static final int TYPE_ASYNC = 2;

    private final Long recordId;
    private final int eventType;
    private final long timestamp;
    /**
     * This map is never reassigned, so getAttributes and getAttributesMap return the same live
     * map, and edits through either one change this record.
     */
    private final Map<String, Object> attributes = new HashMap<>();
    private int subType;
    private JSONObject extra;

    /**
     * 创建一个事件记录对象
     *
     * @param recordId  记录ID
     * @param eventType 事件类型
     * @param subType   事件子类型
     * @param timestamp 事件发生的时间戳
     * @param attrs     事件属性
     * @param extra     扩展属性
     */
    public EventRecord(Long recordId, int eventType, int subType, long timestamp, Map<String, Object> attrs, JSONObject extra) {
        this.recordId = recordId;
        this.eventType = eventType;
        this.subType = subType;
        this.timestamp = timestamp;
        this.extra = extra;
        // Entries are copied into the record's own map; a null or empty map adds nothing.
        this.putAttributes(attrs);
    }

    public Long getRecordId() {
        return recordId;
    }

    public JSONObject getExtra() {
        return extra;
    }

    public void setExtra(JSONObject extra) {
        this.extra = extra;
    }

    public int getEventType() {
        return eventType;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    /**
     * 把键值对放入 Map 集合中, 字段名为空时忽略
     *
     * @param fieldName  字段名
     * @param fieldValue 字段值
     * @return EventRecord
     */
    public EventRecord putAttribute(String fieldName, Object fieldValue) {
        // A null or empty name is dropped silently; a null value is stored, because HashMap
        // accepts null values.
        if (!TextUtils.isEmpty(fieldName)) {
            this.attributes.put(fieldName, fieldValue);
        }
        return this;
    }

    /**
     * 将Map对象填充至内部的Map
     *
     * @param map 字段映射
     * @return EventRecord
     */
    public EventRecord putAttributes(Map<String, Object> map) {
        if (map != null && !map.isEmpty()) {
            // When a key already exists, the incoming value replaces the existing one.
            this.attributes.putAll(map);
        }
        return this;
    }

    public EventRecord clearAttributes() {
        this.attributes.clear();
        return this;
    }

    public Map<String, Object> getAttributesMap() {
        return attributes;
    }

    public static EventRecord fromEventData(EventData eventData) {
        // A negative type, such as the -1 default in EventData, yields null instead of a record.
        if (eventData == null || eventData.getEventType() < 0) {
            return null;
        }

        return new EventRecord(
                eventData.getRecordId(),
                eventData.getEventType(),
                eventData.getSubType(),
                eventData.getTimestamp(),
                eventData.getAttributesMap(),
                eventData.getExtra()
        );
    }
}
