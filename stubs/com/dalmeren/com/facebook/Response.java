// Stand-in for the Facebook SDK's Graph response (a sign-in service's client): the answer's JSON,
// or its error message.
package com.dalmeren.com.facebook;

import com.dalmeren.com.facebook.model.GraphUser;

import org.json.JSONObject;

public class Response {
    private final GraphObjectResult graphObject;
    private final String error;

    Response(JSONObject json) {
        JSONObject error = json.optJSONObject("error");
        this.error = error == null ? null : error.optString("message");
        this.graphObject = error == null ? new GraphObjectResult(json) : null;
    }

    Response(String error) {
        this.error = error;
        this.graphObject = null;
    }

    public GraphUser getGraphObject() {
        return graphObject;
    }

    /**
     * The error is only the message of the answer's error object, where the Facebook SDK gives a
     * FacebookRequestError.
     */
    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{Response: " + (error != null ? "error: " + error : graphObject.json) + "}";
    }

    private static class GraphObjectResult implements GraphUser {
        final JSONObject json;

        GraphObjectResult(JSONObject json) {
            this.json = json;
        }

        @Override
        public JSONObject getInnerJSONObject() {
            return json;
        }
    }
}
