// Stand-in for the Facebook SDK's login behaviours (a sign-in service): here every sign-in is
// granted at once, whichever is chosen.
package com.dalmeren.com.facebook;

public enum SessionLoginBehavior {
    SSO_WITH_FALLBACK, SUPPRESS_SSO
}
