/*
 * Stand-in for Google Mobile Ads' AdRequest, with its load rule: an ad needs its unit id and a
 * connected device.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.mediation.NetworkExtras;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private final List<NetworkExtras> extras;

    private AdRequest(List<NetworkExtras> extras) {
        this.extras = extras;
    }

    /** Answers the listener later on the main thread: loaded, or why not. */
    static void load(Context context, String adUnitId, AdListener listener, Runnable onLoaded) {
        StandIn.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
            } else if (!StandIn.online(context)) {
                listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
            } else {
                onLoaded.run();
                listener.onAdLoaded();
            }
        });
    }

    public static class Builder {
        private final List<NetworkExtras> extras = new ArrayList<>();

        public Builder addNetworkExtras(NetworkExtras networkExtras) {
            extras.add(networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(extras);
        }
    }
}
