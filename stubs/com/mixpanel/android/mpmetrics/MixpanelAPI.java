/*
 * Stand-in for Mixpanel (com.mixpanel.android.mpmetrics.MixpanelAPI), an analytics service: an
 * instance for the project's token; each tracked event goes to the log with its properties.
 */
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class MixpanelAPI {

    private final String token;

    private MixpanelAPI(String token) {
        this.token = token;
    }

    public static MixpanelAPI getInstance(Context context, String token, boolean trackAutomaticEvents) {
        return new MixpanelAPI(token);
    }

    public void track(String eventName, JSONObject properties) {
        Log.i("MixpanelAPI", "event " + eventName + " " + properties + " for " + token);
    }
}
