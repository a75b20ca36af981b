/*
 * Stand-in for Google Play Games services' RealTimeMessageReceivedListener.
 */
package com.google.android.gms.games.multiplayer.realtime;

public interface RealTimeMessageReceivedListener {
    void onRealTimeMessageReceived(RealTimeMessage message);
}
