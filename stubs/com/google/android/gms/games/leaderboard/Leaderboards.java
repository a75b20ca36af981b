/*
 * Stand-in for Google Play Games services' Leaderboards API; the service keeps each player's best
 * score in memory (standin.PlayGamesServer). The leaderboard screen is Google's and is only asked
 * for by intent.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import standin.PlayGamesServer;

public class Leaderboards {
    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        PlayGamesServer.submitScore(PlayGamesServer.player(client), leaderboardId, score);
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        PlayGamesServer.player(client);
        return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboard_id", leaderboardId);
    }
}
