/*
 * Stand-in for Google Play Games services' Players API: the player of a connected client.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

import standin.PlayGamesServer;

public class Players {
    public Player getCurrentPlayer(GoogleApiClient client) {
        return PlayGamesServer.player(client);
    }

    public String getCurrentPlayerId(GoogleApiClient client) {
        return PlayGamesServer.player(client).getPlayerId();
    }
}
