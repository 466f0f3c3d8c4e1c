// Stand-in for the Facebook SDK's client of the Facebook app's platform service (a sign-in
// service on the device, not here): it keeps what its subclasses give it.
package com.dalmeren.com.facebook.internal;

import android.content.Context;
import android.os.Bundle;

public abstract class PlatformServiceClient {
    protected final Context context;
    protected final int requestMessage;
    protected final int replyMessage;
    protected final int protocolVersion;
    protected final String applicationId;

    public PlatformServiceClient(Context context, int requestMessage, int replyMessage, int protocolVersion,
            String applicationId) {
        this.context = context;
        this.requestMessage = requestMessage;
        this.replyMessage = replyMessage;
        this.protocolVersion = protocolVersion;
        this.applicationId = applicationId;
    }

    protected abstract void populateRequestBundle(Bundle data);
}
