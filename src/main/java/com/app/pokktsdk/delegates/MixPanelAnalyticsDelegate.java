/*
 * Adapts the analytics interface to Mixpanel: init gets the Mixpanel instance for the config's
 * project token, and sendEvent tracks each event with its parameters. sendEvent relies on the
 * instance that init stored.
 */
package com.app.pokktsdk.delegates;

import android.content.Context;

import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.util.Logger;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;

import java.util.Map;

public class MixPanelAnalyticsDelegate implements AnalyticsDelegate {

    private MixpanelAPI mixpanel;

    @Override
    public void init(Context context, PokktConfig pokktConfig) throws Exception {
        Logger.i("Initializing Mixpanel");
        // The SDK's own events only; the app's automatic events are the app's to track.
        mixpanel = MixpanelAPI.getInstance(context, pokktConfig.getMixPanelProjectToken(), false);
    }

    @Override
    public void sendEvent(String eventName, Map<String, String> params) throws Exception {
        Logger.i("Sending Event " + eventName + " For Mixpanel");
        // Null parameters send the event with no properties; otherwise each map entry becomes one
        // JSON string property.
        mixpanel.track(eventName, params == null ? null : new JSONObject(params));
    }
}
