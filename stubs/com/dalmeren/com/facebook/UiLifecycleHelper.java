// Stand-in for the Facebook SDK's activity helper (a sign-in service): while its activity is
// resumed, its callback hears each change of the sessions.
package com.dalmeren.com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        if (callback != null && !Session.callbacks.contains(callback)) {
            Session.callbacks.add(callback);
        }
    }

    public void onPause() {
        Session.callbacks.remove(callback);
    }

    public void onDestroy() {
        Session.callbacks.remove(callback);
    }

    /** Sign-in here needs no other activity, so there is nothing to keep or take back. */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
