/*
 * Stand-in for Google Play Games services' RoomConfig: what a room is created or joined with, and
 * the listeners the service calls for this player.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Multiplayer;

import java.util.ArrayList;
import java.util.List;

public class RoomConfig {
    private final Builder b;

    /**
     * Keeps the builder itself, so setting or adding on the builder after build() still changes
     * this config; a Play Games config copies the builder's values when it is built.
     */
    private RoomConfig(Builder builder) {
        b = builder;
    }

    public static Builder builder(RoomUpdateListener listener) {
        return new Builder(listener);
    }

    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minAutoMatchPlayers);
        criteria.putInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, maxAutoMatchPlayers);
        criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
        return criteria;
    }

    public RoomUpdateListener getRoomUpdateListener() {
        return b.updateListener;
    }

    public RoomStatusUpdateListener getRoomStatusUpdateListener() {
        return b.statusListener;
    }

    public RealTimeMessageReceivedListener getMessageReceivedListener() {
        return b.messageListener;
    }

    public int getVariant() {
        return b.variant;
    }

    public List<String> getInvitedPlayerIds() {
        return b.invitees;
    }

    public Bundle getAutoMatchCriteria() {
        return b.autoMatchCriteria;
    }

    public String getInvitationId() {
        return b.invitationId;
    }

    public static class Builder {
        final RoomUpdateListener updateListener;
        RoomStatusUpdateListener statusListener;
        RealTimeMessageReceivedListener messageListener;
        int variant = -1;
        final List<String> invitees = new ArrayList<>();
        Bundle autoMatchCriteria;
        String invitationId;

        Builder(RoomUpdateListener listener) {
            updateListener = listener;
        }

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
            messageListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
            statusListener = listener;
            return this;
        }

        public Builder setVariant(int variant) {
            this.variant = variant;
            return this;
        }

        public Builder addPlayersToInvite(ArrayList<String> playerIds) {
            invitees.addAll(playerIds);
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle criteria) {
            autoMatchCriteria = criteria;
            return this;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            this.invitationId = invitationId;
            return this;
        }

        public RoomConfig build() {
            return new RoomConfig(this);
        }
    }
}
