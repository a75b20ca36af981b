/*
 * Stand-in for Google Mobile Ads' InterstitialAd: a loaded ad shows as a dialog over the activity
 * and is used up by showing it.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;

import standin.StandIn;

public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener listener = new AdListener() {
    };
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        // A missing ad unit id reaches the listener as ERROR_CODE_INVALID_REQUEST here, where the
        // SDK's loadAd throws IllegalStateException.
        AdRequest.load(context, adUnitId, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                loading = false;
                listener.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                listener.onAdLoaded();
            }
        }, () -> {
            loading = false;
            loaded = true;
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        StandIn.showAd((Activity) context, "AdMob interstitial " + adUnitId, listener::onAdClosed);
        listener.onAdOpened();
    }
}
