/*
 * Stand-in for the Facebook SDK 3.x Graph Request. The Graph API is not called: the stand-in
 * accepts a request on the logged-in user's own object ("me") made with the open session's access
 * token while the device is online, and a POST only with the publish_actions permission (a photo
 * post also needs its "source" picture).
 */
package com.facebook;

import android.os.Bundle;

import standin.StandIn;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    /** Answers the callback later on the main thread. */
    public void executeAsync() {
        if (Settings.isLogging(LoggingBehavior.REQUESTS)) {
            System.out.println("Facebook request: " + httpMethod + " " + graphPath);
        }
        StandIn.post(() -> {
            Response response = new Response(check());
            if (callback != null) {
                callback.onCompleted(response);
            }
        });
    }

    private String check() {
        if (session == null || !session.isOpened()) {
            return "no open session";
        }
        if (!StandIn.online(session.activity)) {
            return "no network connection";
        }
        if (!graphPath.replaceFirst("^/", "").split("/")[0].equals("me")) {
            return "unknown object: " + graphPath;
        }
        String token = parameters.getString("access_token");
        if (token != null && !token.equals(session.getAccessToken())) {
            return "invalid access token";
        }
        if (httpMethod != HttpMethod.GET && !session.getPermissions().contains("publish_actions")) {
            return "publish_actions permission missing";
        }
        if (graphPath.endsWith("/photos") && httpMethod == HttpMethod.POST && parameters.getByteArray("source") == null) {
            return "no picture to post";
        }
        return null;
    }
}
