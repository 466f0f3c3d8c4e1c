/*
 * Logout callback with a single no-argument notification for implementers.
 */
package com.dalmeren.com.kingnet.fbsdk.inters;

public interface LogoutCallbackInterface {
    public abstract void onLogout();
}
