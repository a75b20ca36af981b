/*
 * Stand-in for the AdColony 2.x SDK's AdColonyAd: one showing of a zone's ad.
 */
package com.jirbo.adcolony;

public class AdColonyAd {
    final String zone;
    AdColonyAdListener listener;
    boolean shown;
    boolean canceled;

    AdColonyAd(String zone) {
        this.zone = zone;
    }

    public AdColonyAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean isReady() {
        return AdColony.isReady(zone);
    }

    /** Shows the ad; one that isn't ready only finishes, unshown. */
    public void show() {
        AdColony.show(this);
    }

    /** True when the ad was watched to its end. */
    public boolean shown() {
        return shown;
    }

    public boolean canceled() {
        return canceled;
    }

    void finish() {
        if (listener != null) {
            listener.onAdColonyAdAttemptFinished(this);
        }
    }
}
