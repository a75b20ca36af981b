/*
 * Stand-in for Google Play services' GoogleApiClient (the shared connection to Play services),
 * with the members the project calls. An app makes and connects its own client.
 */
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {

    public abstract boolean isConnected();
}
