package com.dalmeren.com.facebook.model;

/**
 * Extends GraphObject and provides accessors for objects that contain Graph "multi-result" data --
 * a result set from a Graph API enumerating methods, like:
 * <code>
 * { "data" : [] // an array of results }
 * </code>
 */
public interface GraphMultiResult extends GraphObject {

    /**
     * Gets the data.
     *
     * @return GraphObjectList<GraphObject>
     */
    GraphObjectList<GraphObject> getData();
}
