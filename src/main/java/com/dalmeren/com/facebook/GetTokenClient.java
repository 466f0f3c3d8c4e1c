/*
 * Subclass of PlatformServiceClient that passes three fixed numeric constants, the context and the
 * application id to its constructor, and adds nothing to the request bundle.
 */
package com.dalmeren.com.facebook;

import android.content.Context;
import android.os.Bundle;

import com.dalmeren.com.facebook.internal.PlatformServiceClient;

final class GetTokenClient extends PlatformServiceClient {
    GetTokenClient(Context context, String applicationId) {
        super(context, 65536, 65537, 20121101, applicationId);
    }

    @Override
    protected void populateRequestBundle(Bundle data) {
    }
}
