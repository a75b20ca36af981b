/*
 * Forwards SDK analytics events to Fabric Answers as custom events. init must run first: it starts
 * Fabric with the Answers kit once per instance and sets initDone, and until then sendEvent only
 * logs.
 */
package com.app.pokktsdk.delegates;

import android.content.Context;

import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.PokktUtils;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.Map;
import java.util.Set;

public class FabricAnalyticsDelegate implements AnalyticsDelegate {

    private boolean initDone = false;

    @Override
    public void init(Context context, PokktConfig pokktConfig) throws Exception {
        Logger.i("Initializing Fabric");

        try{
            // If Fabric.with throws, the exception is logged and initDone stays false, so a later
            // init call tries again.
            if (!initDone) {
               Fabric.with(context, new Kit[]{Answers.getInstance()});
               initDone = true;
            } else {
                Logger.i("Already Initialized Fabric");
            }
        }catch (Exception e){
            Logger.printStackTrace(e.getMessage(), e);
        }
    }

    @Override
    public void sendEvent(String eventName, Map<String, String> params) throws Exception{
        Logger.i("Sending Event " + eventName +" For Fabric");
        if (initDone) {
            try {
                String key = "";
                // Only one parameter is sent: the first key the map's key-set iterator yields. For
                // a map with several entries, which one is kept depends on the map's iteration
                // order.
                if (params != null && !params.isEmpty()) {
                    Logger.i("Event Params" + params.toString() + " For Fabric");
                    Set<String> clientKeys = params.keySet();
                    if (clientKeys != null && !clientKeys.isEmpty()) {
                        key = clientKeys.iterator().next();
                    }
                }

                CustomEvent event = null;

                // The event is built only for a non-empty name, and the attribute is added only
                // for a non-empty key.
                if (PokktUtils.hasValue(eventName)) {
                    event = new CustomEvent(eventName);
                    if (PokktUtils.hasValue(key)) {
                        event.putCustomAttribute(key, params.get(key));
                    }
                }

                Answers.getInstance().logCustom(event);
            }catch (Exception e){
                Logger.printStackTrace(e.getMessage(), e);
            }

        }else{
            Logger.i("Fabric is Not Initialised");
        }
    }
}
