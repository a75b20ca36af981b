package com.dorvofen.core.internal;

import android.content.Context;

/**
 * A view into the network state of the device.
 */
public interface ConnectivityI {
    boolean isConnected(Context context);

    /** The name of the active network's type, such as "WIFI" or "MOBILE"; null when offline. */
    String getConnectionType(Context context);
}
