package com.dalmeren.com.kingnet.fbsdk.utils;

import android.content.Context;

/**
 * Looks resources up by type and name, so the SDK's code needs no R class of the host app.
 */
public class MResource {
    public static int getIdByName(Context context, String className, String name) {
        return context.getResources().getIdentifier(name, className, context.getPackageName());
    }
}
