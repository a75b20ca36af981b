/*
 * Stand-in for Google Play Games services' GamesActivityResultCodes.
 */
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    /** The waiting-room screen's result when the player left the room. */
    public static final int RESULT_LEFT_ROOM = 10005;

    private GamesActivityResultCodes() {
    }
}
