/*
 * Resolves an anim resource id by name at runtime, searching only the context's own package, so a
 * misspelt name yields 0 rather than throwing.
 */
package com.ew.commonlogsdk.util;

import android.content.Context;

public class ResourceUtils {

    /**
     * 应用自身 anim 资源的 id, 没有时为 0
     */
    public static int getAnimId(Context context, String name) {
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }
}
