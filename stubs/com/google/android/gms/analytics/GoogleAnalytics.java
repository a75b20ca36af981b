/*
 * Stand-in for Google Analytics v4's GoogleAnalytics: makes trackers and notes which activities
 * are started. Nothing leaves the device; the hits stay on each Tracker.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    /** Names of the activities reported started and not yet stopped. */
    public final List<String> startedActivities = new ArrayList<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public void reportActivityStart(Activity activity) {
        startedActivities.add(activity.getClass().getName());
    }

    public void reportActivityStop(Activity activity) {
        startedActivities.remove(activity.getClass().getName());
    }
}
