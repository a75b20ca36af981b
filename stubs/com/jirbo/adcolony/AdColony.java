/*
 * Stand-in for the AdColony 2.x SDK's AdColony: configuring fetches one ad for each zone while the
 * device is online, and a shown ad is replaced by a new fetch. An ad shows as a dialog; closing it
 * finishes the ad, backing out of it cancels it. Callbacks come later on the main thread.
 */
package com.jirbo.adcolony;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.StandIn;

public final class AdColony {
    private static Activity activity;
    private static final Set<String> readyZones = new HashSet<>();
    private static final List<AdColonyAdAvailabilityListener> listeners = new ArrayList<>();

    private AdColony() {
    }

    public static void configure(Activity a, String clientOptions, String appId, String... zoneIds) {
        activity = a;
        for (String zone : zoneIds) {
            fetch(zone);
        }
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        listeners.add(listener);
    }

    /** Nothing runs in the background, so there is nothing to pause. */
    public static void pause() {
    }

    public static void resume(Activity a) {
        activity = a;
    }

    private static void fetch(String zone) {
        StandIn.post(() -> {
            if (activity != null && StandIn.online(activity) && readyZones.add(zone)) {
                for (AdColonyAdAvailabilityListener l : new ArrayList<>(listeners)) {
                    l.onAdColonyAdAvailabilityChange(true, zone);
                }
            }
        });
    }

    static boolean isReady(String zone) {
        return readyZones.contains(zone);
    }

    static void show(final AdColonyAd ad) {
        if (!readyZones.remove(ad.zone)) {
            StandIn.post(() -> ad.finish());
            return;
        }
        AlertDialog dialog = StandIn.showAd(activity, "AdColony video " + ad.zone, () -> {
            ad.shown = !ad.canceled;
            ad.finish();
            fetch(ad.zone);
        });
        dialog.setOnCancelListener(d -> ad.canceled = true);
        if (ad.listener != null) {
            ad.listener.onAdColonyAdStarted(ad);
        }
    }
}
