// Stand-in for the Facebook SDK's app events logger (a sign-in service's client): activating the
// app posts its activation to the Graph stand-in, as <app id>/activities.
package com.dalmeren.com.facebook;

import android.content.Context;
import android.os.Bundle;

public class AppEventsLogger {
    public static void activateApp(Context context, String applicationId) {
        Bundle params = new Bundle();
        params.putString("event", "MOBILE_APP_INSTALL");
        params.putString("application_package_name", context.getPackageName());
        new Request(null, applicationId + "/activities", params, HttpMethod.POST).executeAsync();
    }
}
