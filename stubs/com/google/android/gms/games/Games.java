/*
 * Stand-in for Google Play Games services' entry point Games: the APIs the hub calls, backed by
 * the in-memory service standin.PlayGamesServer.
 */
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games {
    /** Extra of the select-opponents result: the invited player ids. */
    public static final String EXTRA_PLAYER_IDS = "players";

    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Players Players = new Players();
    public static final RealTimeMultiplayer RealTimeMultiplayer = new RealTimeMultiplayer();
    public static final Invitations Invitations = new Invitations();
    public static final Snapshots Snapshots = new Snapshots();

    private Games() {
    }
}
