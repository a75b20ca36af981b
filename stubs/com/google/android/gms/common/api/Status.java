/*
 * Stand-in for Google Play services' Status: a status code of a call.
 */
package com.google.android.gms.common.api;

public class Status {
    public static final int CANCELED = 16;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isCanceled() {
        return statusCode == CANCELED;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
