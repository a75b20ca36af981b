/*
 * Stand-in for Google Play Games services' Invitations API, backed by standin.PlayGamesServer. The
 * invitation inbox is Google's screen and is only asked for by intent.
 */
package com.google.android.gms.games.multiplayer;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import standin.PlayGamesServer;

public class Invitations {

    public static class LoadInvitationsResult implements Result {
        private final Status status;
        private final InvitationBuffer invitations;

        public LoadInvitationsResult(Status status, InvitationBuffer invitations) {
            this.status = status;
            this.invitations = invitations;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public InvitationBuffer getInvitations() {
            return invitations;
        }
    }

    public Intent getInvitationInboxIntent(GoogleApiClient client) {
        PlayGamesServer.player(client);
        return new Intent("com.google.android.gms.games.SHOW_INVITATIONS");
    }

    /**
     * The result is built during the call and is already complete, so await returns at once,
     * unlike Play Games, which loads invitations from its servers.
     */
    public PendingResult<LoadInvitationsResult> loadInvitations(GoogleApiClient client) {
        return new PendingResult<>(PlayGamesServer.loadInvitations(client));
    }

    public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
        PlayGamesServer.registerInvitationListener(client, listener);
    }
}
