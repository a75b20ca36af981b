/*
 * Stand-in for Fabric Answers (com.crashlytics.android.answers), an analytics service: custom
 * events are written to the log once Fabric has started the kit.
 */
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Answers extends Kit {

    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        if (event == null) {
            throw new IllegalArgumentException("event must not be null");
        }
        if (!Fabric.isStarted(this)) {
            Log.w("Answers", "Fabric has not started Answers; event dropped: " + event);
            return;
        }
        Log.i("Answers", "event " + event);
    }
}
