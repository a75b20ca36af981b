/*
 * Stand-in for Google Play services' GoogleApiClient. A client made for an account (the Play Games
 * helper's) is that account's connection to the in-memory Play Games service
 * (standin.PlayGamesServer): connecting signs the account in while the device is online;
 * disconnecting leaves the rooms it was in. A client made with the Builder (Google sign-in)
 * connects while online. Callbacks arrive later on the main thread.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

import standin.PlayGamesServer;
import standin.StandIn;

public class GoogleApiClient {

    public static final int SIGN_IN_MODE_OPTIONAL = 2;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        /**
         * This is a no-op default here, while in Play services onConnectionSuspended is abstract
         * and implementations must define it.
         */
        default void onConnectionSuspended(int cause) {
        }
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final String accountName;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
    private final List<Api<?>> apis = new ArrayList<Api<?>>();
    private volatile boolean connected;
    private volatile boolean connecting;

    /**
     * Play services' GoogleApiClient is abstract and is made only through its Builder, so this
     * public constructor has no counterpart there.
     */
    public GoogleApiClient(Context context, String accountName, ConnectionCallbacks callbacks,
            OnConnectionFailedListener failedListener) {
        this.context = context;
        this.accountName = accountName;
        this.callbacks.add(callbacks);
        this.failedListeners.add(failedListener);
    }

    private GoogleApiClient(Builder builder) {
        this.context = builder.context;
        this.accountName = null;
        this.callbacks.addAll(builder.callbacks);
        this.failedListeners.addAll(builder.failedListeners);
        this.apis.addAll(builder.apis);
    }

    public boolean hasApi(Api<?> api) {
        return apis.contains(api);
    }

    /**
     * The sign-in mode is ignored here, so connect(int) behaves as connect().
     */
    public void connect(int signInMode) {
        connect();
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
                if (accountName != null) {
                    PlayGamesServer.signIn(accountName);
                }
                connected = true;
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            } else {
                for (OnConnectionFailedListener listener : failedListeners) {
                    // An offline connect fails with a bare ConnectionResult here, while Play
                    // services passes one that carries an error code.
                    listener.onConnectionFailed(new ConnectionResult());
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        if (connected) {
            connected = false;
            if (accountName != null) {
                PlayGamesServer.disconnected(this);
            }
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

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
        private final List<Api<?>> apis = new ArrayList<Api<?>>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api<?> api) {
            apis.add(api);
            return this;
        }

        /**
         * The options are ignored here, and only the API is recorded.
         */
        public <O> Builder addApi(Api<O> api, O options) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
