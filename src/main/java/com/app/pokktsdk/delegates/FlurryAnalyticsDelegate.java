/*
 * Adapts the analytics interface to Flurry: init builds the Flurry agent with the config's Flurry
 * key, and sendEvent logs each event with its parameter map unchanged.
 */
package com.app.pokktsdk.delegates;

import android.content.Context;

import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.util.Logger;
import com.flurry.android.FlurryAgent;

import java.util.Map;

public class FlurryAnalyticsDelegate implements AnalyticsDelegate {

    @Override
    public void init(Context context, PokktConfig pokktConfig) throws Exception {
        Logger.i("Initializing Flurry");
        new FlurryAgent.Builder().build(context, pokktConfig.getFlurryApplicationKey());
    }

    @Override
    public void sendEvent(String eventName, Map<String, String> params) throws Exception {
        Logger.i("Sending Event " + eventName + " For Flurry");
        FlurryAgent.logEvent(eventName, params);
    }
}
