/*
 * Stand-in for Google Play services' GoogleApiClient: one account's connection to the in-memory
 * Play Games service (standin.PlayGamesServer). Connecting signs the account in while the device
 * is online; disconnecting leaves the rooms it was in.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import standin.PlayGamesServer;
import standin.StandIn;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final String accountName;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private volatile boolean connected;
    private volatile boolean connecting;

    public GoogleApiClient(Context context, String accountName, ConnectionCallbacks callbacks,
            OnConnectionFailedListener failedListener) {
        this.context = context;
        this.accountName = accountName;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    /** Answers later on the main thread through the callbacks. */
    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        StandIn.post(() -> {
            if (!connecting) {
                return;
            }
            connecting = false;
            if (StandIn.online(context)) {
                PlayGamesServer.signIn(accountName);
                connected = true;
                callbacks.onConnected(null);
            } else {
                failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR));
            }
        });
    }

    public void disconnect() {
        connecting = false;
        if (connected) {
            connected = false;
            PlayGamesServer.disconnected(this);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public String getAccountName() {
        return accountName;
    }
}
