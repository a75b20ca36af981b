/*
 * Stand-in for the Facebook 4.x Graph API response (com.facebook.GraphResponse): the JSON answer
 * or the error of one request.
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
        return error != null ? error : String.valueOf(jsonObject);
    }
}
