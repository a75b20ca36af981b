/*
 * Stand-in for the Facebook 4.x Graph API request (com.facebook.GraphRequest), the Facebook
 * service. No user is signed in through 4.x, so the callback gets the error a signed-out user
 * gets (no object); Facebook's servers are never called.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final String graphPath;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(String graphPath, GraphJSONObjectCallback callback) {
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest("me", callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main thread. */
    public void executeAsync() {
        final String error = "An active access token must be used to query " + graphPath + " " + parameters.getString("fields", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(null, new GraphResponse(null, error));
            }
        });
    }
}
