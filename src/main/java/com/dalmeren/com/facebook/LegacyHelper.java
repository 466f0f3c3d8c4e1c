/*
 * Deprecated static bridge that passes a token-extension result bundle to the given session's
 * extendTokenCompleted.
 */
package com.dalmeren.com.facebook;

import android.os.Bundle;

public class LegacyHelper {

    @Deprecated
    public static void extendTokenCompleted(Session session, Bundle bundle) {
        session.extendTokenCompleted(bundle);
    }


}
