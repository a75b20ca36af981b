/*
 * Stand-in for the AppLovin SDK's AppLovinSdk: one instance with one ad service. It remembers the
 * last ad loaded until that ad is shown.
 */
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {
    private static AppLovinSdk instance;

    private final Context context;
    private final AppLovinAdService adService;
    private volatile AppLovinAd unshownAd;

    private AppLovinSdk(Context context) {
        this.context = context;
        this.adService = new AppLovinAdService(this);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(context.getApplicationContext());
        }
        return instance;
    }

    /** Nothing to set up: the ad service works from the start. */
    public void initializeSdk() {
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    public Context getContext() {
        return context;
    }

    /** The last loaded ad not shown yet, or null. */
    public AppLovinAd getUnshownAd() {
        return unshownAd;
    }

    public void setUnshownAd(AppLovinAd ad) {
        unshownAd = ad;
    }
}
