/*
 * Stand-in for the Play Games sample helper GameHelper (BaseGameUtils, in the game's modified
 * form): signs the device's Google account in to the stand-in Play Games service through a
 * GoogleApiClient, on start and when the user asks, and tells its listener; a sign-in the user
 * asked for that fails shows the sign-in-failed dialog.
 */
package com.google.example.games.basegameutils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;

public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    /** While true, onStop disconnects from Google Play; the game turns it off during a match. */
    public static boolean USE_ORIGINAL_DISCONNECT_ON_STOP_AUTOMATICALLY = true;

    private final Activity activity;
    private final GoogleApiClient client;
    private GameHelperListener listener;
    private boolean connectOnStart = true;
    private boolean userInitiated;
    private Invitation invitation;

    public GameHelper(Activity activity) {
        this.activity = activity;
        client = new GoogleApiClient(activity, accountName(activity), this, this);
    }

    /** The device's first Google account; "Player" when it has none. */
    private static String accountName(Activity activity) {
        try {
            Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
            if (accounts.length > 0) {
                return accounts[0].name;
            }
        } catch (SecurityException e) {
            // no permission to list accounts
        }
        return "Player";
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
    }

    public GoogleApiClient getApiClient() {
        return client;
    }

    /** The invitation the game was started with (its launch intent), once signed in. */
    public Invitation getInvitation() {
        return invitation;
    }

    /** Signs in again unless the user signed out. */
    public void onStart(Activity act) {
        if (connectOnStart) {
            client.connect();
        }
    }

    public void onStop() {
        if (USE_ORIGINAL_DISCONNECT_ON_STOP_AUTOMATICALLY) {
            client.disconnect();
        }
    }

    public void beginUserInitiatedSignIn() {
        connectOnStart = true;
        userInitiated = true;
        if (client.isConnected()) {
            onConnected(null);
        } else {
            client.connect();
        }
    }

    public void signOut() {
        if (!client.isConnected()) {
            return;
        }
        connectOnStart = false;
        client.disconnect();
    }

    /** Signs out whatever the state, also ending a sign-in under way. */
    public void forceLogOut() {
        connectOnStart = false;
        client.disconnect();
    }

    public void disconnectFromGoogleApi() {
        client.disconnect();
    }

    public Dialog makeSimpleDialog(String text) {
        return new AlertDialog.Builder(activity).setMessage(text).setNeutralButton(android.R.string.ok, null).create();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onConnected(Bundle connectionHint) {
        userInitiated = false;
        Intent intent = activity.getIntent();
        invitation = intent == null ? null : (Invitation) intent.getParcelableExtra(Multiplayer.EXTRA_INVITATION);
        if (listener != null) {
            listener.onSignInSucceeded();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (userInitiated) {
            makeSimpleDialog(activity.getString(com.talmezo.common.R.string.gamehelper_sign_in_failed)).show();
        }
        userInitiated = false;
        if (listener != null) {
            listener.onSignInFailed();
        }
    }
}
