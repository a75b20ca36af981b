/*
 * Adapts the analytics interface to Google Analytics: init creates a tracker from the config's
 * tracking ID, and sendEvent turns each event into one event hit on it. sendEvent uses the tracker
 * that init stored, so init has to come first.
 */
package com.app.pokktsdk.delegates;

import android.content.Context;

import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.util.Logger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

public class GoogleAnalyticsDelegate implements AnalyticsDelegate {

    /**
     * Null until init runs; sendEvent dereferences it.
     */
    private Tracker tracker;

    @Override
    public void init(Context context, PokktConfig pokktConfig) throws Exception {
        Logger.i("Initializing Google Analytics");
        tracker = GoogleAnalytics.getInstance(context).newTracker(pokktConfig.getGoogleAnalyticsID());
    }

    /** One event hit: category "Pokkt", the event name as its action, the parameters as its label. */
    @Override
    public void sendEvent(String eventName, Map<String, String> params) throws Exception {
        Logger.i("Sending Event " + eventName + " For Google Analytics");
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder().setCategory("Pokkt").setAction(eventName);
        if (params != null) {
            // The label is the map's toString, for example {coins=5}.
            event.setLabel(params.toString());
        }
        tracker.send(event.build());
    }
}
