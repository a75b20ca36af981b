/*
 * Stand-in for the AppLovin SDK's AppLovinAd: one loaded ad.
 */
package com.applovin.sdk;

public class AppLovinAd {
    private final AppLovinAdSize size;
    private final int number;

    AppLovinAd(AppLovinAdSize size, int number) {
        this.size = size;
        this.number = number;
    }

    @Override
    public String toString() {
        return "AppLovin " + size + " ad #" + number;
    }
}
