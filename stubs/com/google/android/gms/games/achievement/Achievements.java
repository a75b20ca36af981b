/*
 * Stand-in for Google Play Games services' Achievements API; the service keeps them in memory
 * (standin.PlayGamesServer). The achievements screen is Google's and is only asked for by intent.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import standin.PlayGamesServer;

public class Achievements {
    public void unlock(GoogleApiClient client, String id) {
        PlayGamesServer.unlock(PlayGamesServer.player(client), id);
    }

    public void increment(GoogleApiClient client, String id, int numSteps) {
        PlayGamesServer.increment(PlayGamesServer.player(client), id, numSteps);
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        PlayGamesServer.player(client);
        return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }
}
