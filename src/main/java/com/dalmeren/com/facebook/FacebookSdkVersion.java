package com.dalmeren.com.facebook;

/**
 * NOTE: This class is automatically generated.
 * DO NOT EDIT
 */
final class FacebookSdkVersion {
    public static final String BUILD = "3.20.0";
}
