/*
 * Stand-in for the AdColony 2.x SDK's AdColonyV4VCAd: a rewarded video of a zone. The stand-in
 * has no daily cap, so the views left are the ad ready now.
 */
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd {
    public AdColonyV4VCAd(String zoneId) {
        super(zoneId);
    }

    public int getAvailableViews() {
        return isReady() ? 1 : 0;
    }
}
