/*
 * Stand-in for Google Play Games services' Room: a real-time room as it was when the service sent
 * it (standin.PlayGamesServer).
 */
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.List;

public class Room {
    public static final int ROOM_STATUS_AUTO_MATCHING = 1;
    public static final int ROOM_STATUS_ACTIVE = 3;

    private final String roomId;
    private final int status;
    private final List<Participant> participants;

    public Room(String roomId, int status, List<Participant> participants) {
        this.roomId = roomId;
        this.status = status;
        this.participants = new ArrayList<>(participants);
    }

    public String getRoomId() {
        return roomId;
    }

    public int getStatus() {
        return status;
    }

    public ArrayList<Participant> getParticipants() {
        return new ArrayList<>(participants);
    }

    /** The participant id of the given player in this room, or null. */
    public String getParticipantId(String playerId) {
        for (Participant p : participants) {
            if (p.getPlayerId().equals(playerId)) {
                return p.getParticipantId();
            }
        }
        return null;
    }

    public boolean isDataValid() {
        return true;
    }

    @Override
    public String toString() {
        return "Room{" + roomId + ", status=" + status + ", " + participants + "}";
    }
}
