/*
 * Builds a string-keyed parameter map from string, long or nested EEventExtend values, for use as
 * event and global parameters.
 */
package com.ew.commonlogsdk.open;

import java.util.HashMap;

public class EEventExtend {

    private HashMap<String, Object> params = new HashMap<>();

    public void addParam(String key, String value) {
        // Blank keys are ignored, and a null key throws NullPointerException from trim; a null
        // string value is stored as an empty string.
        if (key.trim().equals("")) {
            return;
        }
        if (value == null) {
            params.put(key, "");
        } else {
            params.put(key, value);
        }
    }

    public void addParam(String key, long value) {
        if (key.trim().equals("")) {
            return;
        }
        params.put(key, value);
    }

    public void addParam(String key, EEventExtend val) {
        if (key.trim().equals("")) {
            return;
        }
        params.put(key, val);
    }

    public HashMap<String, Object> getExtentMap() {
        return this.params;
    }
}
