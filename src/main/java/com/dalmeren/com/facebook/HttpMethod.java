package com.dalmeren.com.facebook;

/**
 * Enum used to indicate which HTTP method to use for a Request.
 */
public enum HttpMethod {
    /**
     * Indicates that the HTTP GET method should be used for this request.
     */
    GET,
    /**
     * Indicates that the HTTP POST method should be used for this request.
     */
    POST,
    /**
     * Indicates that the HTTP DELETE method should be used for this request.
     */
    DELETE;
}
