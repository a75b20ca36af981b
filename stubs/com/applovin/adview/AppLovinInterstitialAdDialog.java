/*
 * Stand-in for the AppLovin SDK's interstitial dialog: shows an ad as a dialog over the activity
 * and tells the display listener when it opens and closes.
 */
package com.applovin.adview;

import android.app.Activity;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

import standin.StandIn;

public class AppLovinInterstitialAdDialog {
    private final AppLovinSdk sdk;
    private final Activity activity;
    private AppLovinAdDisplayListener displayListener;

    AppLovinInterstitialAdDialog(AppLovinSdk sdk, Activity activity) {
        this.sdk = sdk;
        this.activity = activity;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void showAndRender(final AppLovinAd ad) {
        if (sdk.getUnshownAd() == ad) {
            sdk.setUnshownAd(null);
        }
        StandIn.showAd(activity, ad.toString(), () -> {
            if (displayListener != null) {
                displayListener.adHidden(ad);
            }
        });
        if (displayListener != null) {
            displayListener.adDisplayed(ad);
        }
    }
}
