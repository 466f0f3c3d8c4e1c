/*
 * Thin wrappers over MResource.getIdByName, one for each resource type: layout, string, style and
 * id. A name that does not exist gives 0, which later view or string lookups cannot resolve.
 */
package com.dalmeren.com.kingnet.fbsdk.utils;

import android.content.Context;

public class ResourceUtil {
    public static int getLayoutId(Context context, String name) {
        return MResource.getIdByName(context, "layout", name);
    }

    public static int getStringId(Context context, String name) {
        return MResource.getIdByName(context, "string", name);
    }

    public static int getStyleId(Context context, String name) {
        return MResource.getIdByName(context, "style", name);
    }

    public static int getId(Context context, String name) {
        return MResource.getIdByName(context, "id", name);
    }
}
