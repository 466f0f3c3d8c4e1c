package com.dalmeren.com.facebook.internal;

/**
 * Defines the various authorization workflows the Facebook SDK supports. This enum is DEPRECATED and not intended for
 * public usage.
 */
public enum SessionAuthorizationType {
    /**
     * Indicates that an access token for reading will be obtained.
     */
    READ,

    /**
     * Indicates that an access token with publishing permissions will be obtained.
     */
    PUBLISH
}
