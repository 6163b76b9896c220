/*
 * Stand-in for the Facebook SDK's GraphResponse: the answer of a GraphRequest, holding the JSON
 * object or an error message.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;
    private final String error;

    GraphResponse(JSONObject jsonObject, String error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    @Override
    public String toString() {
        return "{GraphResponse: " + (error != null ? "error=" + error : jsonObject) + "}";
    }
}
