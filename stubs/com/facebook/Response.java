/*
 * Stand-in for the Facebook SDK 3.x Response of a Graph request.
 */
package com.facebook;

public class Response {
    private final String error;

    Response(String error) {
        this.error = error;
    }

    /** Why the request failed, or null when it succeeded. */
    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return "Response{" + (error == null ? "ok" : "error: " + error) + "}";
    }
}
