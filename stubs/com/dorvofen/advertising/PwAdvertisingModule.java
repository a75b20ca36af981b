/*
 * Stand-in for the advertising module of the analytics core (com.dorvofen.advertising), as
 * TapItKaniPart calls it: ad requests for a zone and video interstitials made from them.
 */
package com.dorvofen.advertising;

import android.content.Context;

public final class PwAdvertisingModule {
    private static final PwAdvertisingModule INSTANCE = new PwAdvertisingModule();

    private PwAdvertisingModule() {
    }

    public static PwAdvertisingModule get() {
        return INSTANCE;
    }

    public PwAdRequest.Builder getAdRequestBuilder(String zoneId) {
        return new PwAdRequest.Builder(zoneId);
    }

    public PwVideoInterstitialAd getVideoInterstitialAd(Context context, PwAdRequest request) {
        return new PwVideoInterstitialAd(context, request);
    }
}
