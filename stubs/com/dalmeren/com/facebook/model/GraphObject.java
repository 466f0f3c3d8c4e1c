// Stand-in for the Facebook SDK's Graph object (a sign-in service's client): a JSON answer.
package com.dalmeren.com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    JSONObject getInnerJSONObject();
}
