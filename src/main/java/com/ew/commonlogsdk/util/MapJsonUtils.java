/*
 * Turns attribute maps into JSON; RecordStore stores event attributes through toJson.
 */
package com.ew.commonlogsdk.util;

import com.ew.commonlogsdk.open.EEventExtend;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapJsonUtils {

    /**
     * Map 转 JSONObject, 嵌套的 Map 和 EEventExtend 转为嵌套对象
     */
    public static JSONObject toJson(Map<?, ?> map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof EEventExtend) {
                // The object is replaced by its getExtentMap result, which is then converted like
                // any nested Map.
                value = ((EEventExtend) value).getExtentMap();
            }
            // Keys become text through String.valueOf. A null value makes JSONObject.put drop the
            // key, so that key is absent when read back.
            json.put(String.valueOf(entry.getKey()), value instanceof Map ? toJson((Map<?, ?>) value) : value);
        }
        return json;
    }
}
