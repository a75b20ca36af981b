/*
 * Stand-in for Moat's factory (com.moat.analytics.mobile), an ad viewability service: it makes
 * video trackers for the activity that shows the ad.
 */
package com.moat.analytics.mobile;

import android.app.Activity;

public class MoatFactory {

    private final Activity activity;

    private MoatFactory(Activity activity) {
        this.activity = activity;
    }

    public static MoatFactory create(Activity activity) {
        return new MoatFactory(activity);
    }

    public NativeVideoTracker createNativeVideoTracker(String partnerId) {
        return new NativeVideoTracker(activity, partnerId);
    }
}
