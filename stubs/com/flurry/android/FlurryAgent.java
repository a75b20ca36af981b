/*
 * Stand-in for Flurry Analytics (com.flurry.android.FlurryAgent), an analytics service: the
 * Builder starts it with the app's API key; then each event goes to the log with its parameters.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private static String apiKey;

    public static void logEvent(String eventName, Map<String, String> parameters) {
        if (apiKey == null) {
            Log.w("FlurryAgent", "Flurry has not started; event dropped: " + eventName);
            return;
        }
        Log.i("FlurryAgent", "event " + eventName + " " + parameters + " for " + apiKey);
    }

    public static class Builder {
        public void build(Context context, String apiKey) {
            FlurryAgent.apiKey = apiKey;
        }
    }
}
