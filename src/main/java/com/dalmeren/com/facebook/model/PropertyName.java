package com.dalmeren.com.facebook.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Use this annotation to associate an arbitrary string with a property name so that convertiblity to and from Graph
 * JSON is not a requirement for a given property on a graph object.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface PropertyName {
    /**
     * RUNTIME retention is required so this string can be read by reflection on a live method.
     */
    String value();
}
