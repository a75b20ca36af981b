/*
 * Stand-in for the AppLovin SDK's AppLovinInterstitialAd: makes interstitial dialogs, and shows
 * the SDK's last loaded ad that nobody has shown yet.
 */
package com.applovin.adview;

import android.app.Activity;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinSdk;

public final class AppLovinInterstitialAd {
    private AppLovinInterstitialAd() {
    }

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Activity activity) {
        return new AppLovinInterstitialAdDialog(sdk, activity);
    }

    public static boolean isAdReadyToDisplay(Activity activity) {
        return AppLovinSdk.getInstance(activity).getUnshownAd() != null;
    }

    public static void show(Activity activity) {
        AppLovinAd ad = AppLovinSdk.getInstance(activity).getUnshownAd();
        if (ad != null) {
            create(AppLovinSdk.getInstance(activity), activity).showAndRender(ad);
        }
    }
}
