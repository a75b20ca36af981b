/*
 * Stand-in for the advertising module's PwVideoInterstitialAd: loads while the zone is set and the
 * device is online (the answer comes later on the main thread), and shows as a dialog over the
 * activity.
 */
package com.dorvofen.advertising;

import android.app.Activity;
import android.content.Context;

import standin.StandIn;

public class PwVideoInterstitialAd extends PwInterstitialAd {

    public interface PwVideoInterstitialAdListener {
        void videoInterstitialDidLoad(PwVideoInterstitialAd ad);

        void videoInterstitialDidFail(PwVideoInterstitialAd ad, String error);

        void videoInterstitialDidClose(PwVideoInterstitialAd ad);

        void videoInterstitialActionWillLeaveApplication(PwVideoInterstitialAd ad);
    }

    private final Context context;
    private final PwAdRequest request;
    private PwVideoInterstitialAdListener listener;
    private volatile boolean loaded;

    PwVideoInterstitialAd(Context context, PwAdRequest request) {
        this.context = context;
        this.request = request;
    }

    public void setListener(PwVideoInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        StandIn.post(() -> {
            if (request.zoneId == null || request.zoneId.isEmpty()) {
                listener.videoInterstitialDidFail(this, "No zone id");
            } else if (!StandIn.online(context)) {
                listener.videoInterstitialDidFail(this, "No network connection");
            } else {
                loaded = true;
                listener.videoInterstitialDidLoad(this);
            }
        });
    }

    @Override
    public void show() {
        if (!loaded) {
            throw new IllegalStateException("Ad not loaded");
        }
        loaded = false;
        StandIn.showAd((Activity) context, "Video ad for zone " + request.zoneId,
                () -> listener.videoInterstitialDidClose(this));
    }
}
