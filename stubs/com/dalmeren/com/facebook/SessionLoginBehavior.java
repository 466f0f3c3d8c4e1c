// Stand-in for the Facebook SDK's login behaviours (a sign-in service).
package com.dalmeren.com.facebook;

public enum SessionLoginBehavior {
    SUPPRESS_SSO
}
