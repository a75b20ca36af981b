/*
 * Stand-in for Google Play Games services' GamesStatusCodes: the codes the stand-in service gives.
 */
package com.google.android.gms.games;

/**
 * Only five codes are defined here, while Play Games defines many more.
 */
public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;
    public static final int STATUS_INTERNAL_ERROR = 1;
    public static final int STATUS_SNAPSHOT_NOT_FOUND = 4000;
    public static final int STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE = 4002;
    public static final int STATUS_SNAPSHOT_CONFLICT = 4004;

    private GamesStatusCodes() {
    }

    public static String getStatusString(int statusCode) {
        switch (statusCode) {
            case STATUS_OK: return "STATUS_OK";
            case STATUS_INTERNAL_ERROR: return "STATUS_INTERNAL_ERROR";
            case STATUS_SNAPSHOT_NOT_FOUND: return "STATUS_SNAPSHOT_NOT_FOUND";
            case STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE: return "STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE";
            case STATUS_SNAPSHOT_CONFLICT: return "STATUS_SNAPSHOT_CONFLICT";
            default: return "unknown status code: " + statusCode;
        }
    }
}
