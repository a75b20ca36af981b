/*
 * Stand-in for the AdColony 2.x SDK's AdColonyVideoAd: an interstitial video of a zone.
 */
package com.jirbo.adcolony;

public class AdColonyVideoAd extends AdColonyAd {
    public AdColonyVideoAd(String zoneId) {
        super(zoneId);
    }
}
