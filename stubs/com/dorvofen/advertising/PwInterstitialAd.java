/*
 * Stand-in for the advertising module's PwInterstitialAd: a full-screen ad; the module makes only
 * its video form (PwVideoInterstitialAd).
 */
package com.dorvofen.advertising;

public abstract class PwInterstitialAd {

    public interface PwInterstitialAdListener {
        void interstitialDidLoad(PwInterstitialAd ad);

        void interstitialDidFail(PwInterstitialAd ad, String error);

        void interstitialDidClose(PwInterstitialAd ad);

        void interstitialActionWillLeaveApplication(PwInterstitialAd ad);
    }

    /** Shows a loaded ad; throws when it isn't loaded. */
    public abstract void show();
}
