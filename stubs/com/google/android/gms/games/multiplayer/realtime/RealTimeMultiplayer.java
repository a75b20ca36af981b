/*
 * Stand-in for Google Play Games services' RealTimeMultiplayer API, backed by the in-memory rooms
 * of standin.PlayGamesServer. The select-opponents and waiting-room screens are Google's and are
 * only asked for by intent.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import standin.PlayGamesServer;

public class RealTimeMultiplayer {
    public static final int REAL_TIME_MESSAGE_FAILED = -1;

    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    public void create(GoogleApiClient client, RoomConfig config) {
        PlayGamesServer.create(client, config);
    }

    public void join(GoogleApiClient client, RoomConfig config) {
        PlayGamesServer.join(client, config);
    }

    public void leave(GoogleApiClient client, RoomUpdateListener listener, String roomId) {
        PlayGamesServer.leave(client, listener, roomId);
    }

    public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
        PlayGamesServer.player(client);
        return new Intent("com.google.android.gms.games.SELECT_OPPONENTS")
                .putExtra("min_players", minPlayers).putExtra("max_players", maxPlayers);
    }

    public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
        PlayGamesServer.player(client);
        return new Intent("com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM")
                .putExtra("room_id", room.getRoomId()).putExtra("min_participants_to_start", minParticipantsToStart);
    }

    /** Returns a token id, or REAL_TIME_MESSAGE_FAILED. */
    public int sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback, byte[] data,
            String roomId, String recipientParticipantId) {
        return PlayGamesServer.send(client, callback, data, roomId, recipientParticipantId);
    }

    public int sendUnreliableMessage(GoogleApiClient client, byte[] data, String roomId, String recipientParticipantId) {
        return PlayGamesServer.send(client, null, data, roomId, recipientParticipantId);
    }
}
