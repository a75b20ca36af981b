/*
 * Stand-in for Google Play Games services' Multiplayer: the extras of the multiplayer screens'
 * results and of auto-match criteria.
 */
package com.google.android.gms.games.multiplayer;

public final class Multiplayer {
    public static final String EXTRA_INVITATION = "invitation";
    public static final String EXTRA_MIN_AUTOMATCH_PLAYERS = "min_automatch_players";
    public static final String EXTRA_MAX_AUTOMATCH_PLAYERS = "max_automatch_players";

    private Multiplayer() {
    }
}
