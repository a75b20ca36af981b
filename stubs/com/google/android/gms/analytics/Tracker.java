/*
 * Stand-in for Google Analytics v4's Tracker: keeps each hit it is sent, with the tracking id, the
 * current screen name and the fields set on it, and writes it to the log.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;
    private final Map<String, String> fields = new HashMap<>();
    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Sets a field that every later hit carries, such as "&cd1" (custom dimension 1). */
    public void set(String field, String value) {
        fields.put(field, value);
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        hit.put("&tid", trackingId);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        hits.add(hit);
        Log.i("GoogleAnalytics", "hit " + hit);
    }
}
