/*
 * Classifies a failure by its code: 404 counts as unrecoverable, while 500, 200, a negative code
 * or a null error do not.
 */
package com.ew.commonlogsdk.core;

import com.ew.commonlogsdk.open.ExError;

public class ErrorHelper {

    /**
     * 4xx: 服务端拒绝了这批数据, 重发也会被拒绝
     */
    public static boolean isUnrecoverable(ExError error) {
        return error != null && error.getCode() >= 400 && error.getCode() < 500;
    }
}
