package com.dalmeren.com.facebook.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Use this annotation to give a method on a GraphObjectWrapper extends interface a custom GraphObject
 * -implemented returnType.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface CreateGraphObject {
    /**
     * RUNTIME retention is required so this string can be read by reflection while the app runs.
     */
    String value();
}
