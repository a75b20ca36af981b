/*
 * Stand-in for the AppLovin SDK's AppLovinAdSize.
 */
package com.applovin.sdk;

public final class AppLovinAdSize {
    /**
     * Only this size exists here; AppLovin's real class also has BANNER.
     */
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize("interstitial");

    private final String label;

    private AppLovinAdSize(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
