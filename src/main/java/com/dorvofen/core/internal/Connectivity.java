/*
 * Answers network questions by asking the system ConnectivityManager for the active network on
 * every call, keeping no state. Both methods treat a missing manager, no active network or a
 * network that isn't connected as offline: isConnected gives false and getConnectionType gives
 * null, otherwise the NetworkInfo type name.
 */
package com.dorvofen.core.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the active network from the ConnectivityManager at each call.
 */
public class Connectivity implements ConnectivityI {

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    @Override
    public boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    @Override
    public String getConnectionType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() ? info.getTypeName() : null;
    }
}
