/*
 * Subclass of PlatformServiceClient built with fixed numeric constants and an object id; it copies
 * that id into the request bundle under the OBJECT_ID extra key.
 */
package com.dalmeren.com.facebook.internal;

import android.content.Context;
import android.os.Bundle;

final class LikeStatusClient extends PlatformServiceClient {
    private String objectId;

    LikeStatusClient(Context context, String applicationId, String objectId) {
        super(context, 65542, 65543, 20141001, applicationId);
        this.objectId = objectId;
    }

    @Override
    protected void populateRequestBundle(Bundle data) {
        data.putString("com.facebook.platform.extra.OBJECT_ID", this.objectId);
    }
}
