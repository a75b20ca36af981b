/*
 * Stand-in for Google Play Games services' Participant: one player in a room, as the room was when
 * the service sent it.
 */
package com.google.android.gms.games.multiplayer;

public class Participant {
    public static final int STATUS_INVITED = 1;
    public static final int STATUS_JOINED = 2;
    public static final int STATUS_LEFT = 4;

    private final String participantId;
    private final String displayName;
    private final String playerId;
    private final int status;
    private final boolean connected;

    public Participant(String participantId, String displayName, String playerId, int status, boolean connected) {
        this.participantId = participantId;
        this.displayName = displayName;
        this.playerId = playerId;
        this.status = status;
        this.connected = connected;
    }

    public String getParticipantId() {
        return participantId;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The player's id, which the room maps to this participant id. */
    public String getPlayerId() {
        return playerId;
    }

    public int getStatus() {
        return status;
    }

    public boolean isConnectedToRoom() {
        return connected;
    }

    @Override
    public String toString() {
        return "Participant{" + participantId + ", " + displayName + ", status=" + status + "}";
    }
}
