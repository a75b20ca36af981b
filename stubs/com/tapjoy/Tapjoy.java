/*
 * Stand-in for the Tapjoy SDK's Tapjoy: connecting succeeds while the device is online; the
 * answer reaches the listener later on the main thread.
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

import standin.StandIn;

public final class Tapjoy {
    private static volatile boolean connected;

    private Tapjoy() {
    }

    public static void connect(final Context context, String sdkKey, Hashtable<String, Object> flags,
            final TJConnectListener listener) {
        StandIn.post(() -> {
            connected = sdkKey != null && StandIn.online(context);
            if (connected) {
                listener.onConnectSuccess();
            } else {
                listener.onConnectFailure();
            }
        });
    }

    public static void setDebugEnabled(boolean enabled) {
    }

    public static boolean isConnected() {
        return connected;
    }

    /** Session reports to Tapjoy's servers; the stand-in keeps none. */
    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }
}
