package com.app.pokktsdk.delegates;

import android.content.Context;

import com.app.pokktsdk.PokktConfig;

import java.util.Map;

/**
 * Forwards the SDK's own events to an analytics SDK.
 */
public interface AnalyticsDelegate {

    void init(Context context, PokktConfig config) throws Exception;

    void sendEvent(String eventName, Map<String, String> params) throws Exception;
}
