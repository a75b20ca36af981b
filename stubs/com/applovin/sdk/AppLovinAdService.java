/*
 * Stand-in for the AppLovin SDK's ad service: an ad loads while the device is online; the answer
 * comes later on the main thread.
 */
package com.applovin.sdk;

import standin.StandIn;

public class AppLovinAdService {
    /** AppLovin's error code for a device without network. */
    public static final int NO_NETWORK = -103;

    private final AppLovinSdk sdk;
    private int loaded;

    AppLovinAdService(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        StandIn.post(() -> {
            if (StandIn.online(sdk.getContext())) {
                AppLovinAd ad = new AppLovinAd(size, ++loaded);
                sdk.setUnshownAd(ad);
                listener.adReceived(ad);
            } else {
                listener.failedToReceiveAd(NO_NETWORK);
            }
        });
    }
}
