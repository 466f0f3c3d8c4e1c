/*
 * Single-method interface through which an implementer is handed the current Request.
 */
package com.dalmeren.com.facebook;

interface RequestOutputStream {
    void setCurrentRequest(Request currentRequest);
}
