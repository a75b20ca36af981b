/*
 * Stand-in for Google Play Games services' Invitation to a real-time room. It travels in intents
 * by its id; the service (standin.PlayGamesServer) holds the rest.
 */
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

import standin.PlayGamesServer;

/**
 * Parcels only its id, and unparceling fetches the invitation from the in-memory service; a Play
 * Games invitation parcels all its fields.
 */
public class Invitation implements Parcelable {
    private final String invitationId;
    private final int variant;
    private final Participant inviter;

    public Invitation(String invitationId, int variant, Participant inviter) {
        this.invitationId = invitationId;
        this.variant = variant;
        this.inviter = inviter;
    }

    public String getInvitationId() {
        return invitationId;
    }

    public int getVariant() {
        return variant;
    }

    public Participant getInviter() {
        return inviter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(invitationId);
    }

    public static final Parcelable.Creator<Invitation> CREATOR = new Parcelable.Creator<Invitation>() {
        @Override
        public Invitation createFromParcel(Parcel in) {
            return PlayGamesServer.invitation(in.readString());
        }

        @Override
        public Invitation[] newArray(int size) {
            return new Invitation[size];
        }
    };

    @Override
    public String toString() {
        return "Invitation{" + invitationId + ", variant=" + variant + "}";
    }
}
