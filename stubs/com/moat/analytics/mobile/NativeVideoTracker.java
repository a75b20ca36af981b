/*
 * Stand-in for Moat's video tracker (com.moat.analytics.mobile): it watches one video ad and
 * writes what it measures (start, events) to the log instead of the Moat service.
 */
package com.moat.analytics.mobile;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

import java.util.Map;

public class NativeVideoTracker {

    private final String partnerId;
    private Map<String, String> adIds;

    NativeVideoTracker(Activity activity, String partnerId) {
        this.partnerId = partnerId;
    }

    public boolean trackVideoAd(Map<String, String> adIds, MediaPlayer player, View view) {
        this.adIds = adIds;
        Log.i("Moat", partnerId + " tracking " + adIds + ", duration " + player.getDuration() + " ms, view shown " + view.isShown());
        return true;
    }

    public void dispatchEvent(Map<String, String> event) {
        Log.i("Moat", partnerId + " " + adIds + " event " + event);
    }
}
