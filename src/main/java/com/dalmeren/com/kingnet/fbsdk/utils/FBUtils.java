/*
 * Activates AppEventsLogger for the app, passing the app_id string resource that ResourceUtil
 * looks up by name.
 */
package com.dalmeren.com.kingnet.fbsdk.utils;

import android.content.Context;

import com.dalmeren.com.facebook.AppEventsLogger;

public class FBUtils {
    public static void initFb(Context context){
        AppEventsLogger.activateApp(context, context.getResources()
                .getString(ResourceUtil.getStringId(context,"app_id")));
    }
}
