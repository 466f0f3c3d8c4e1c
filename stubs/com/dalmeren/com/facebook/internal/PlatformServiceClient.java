// Stand-in for the Facebook SDK's client of the Facebook app's platform service (a sign-in
// service on the device, which is not here): its subclasses build, nothing starts it.
package com.dalmeren.com.facebook.internal;

import android.content.Context;
import android.os.Bundle;

public abstract class PlatformServiceClient {
    public PlatformServiceClient(Context context, int requestMessage, int replyMessage, int protocolVersion,
            String applicationId) {
    }

    protected abstract void populateRequestBundle(Bundle data);
}
