/*
 * Stand-in for the Tapjoy SDK's TJPlacement: content is fetched once Tapjoy is connected and the
 * device is online, and shows as a dialog over the placement's activity; showing uses it up.
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import standin.StandIn;

public class TJPlacement {
    private final Context context;
    private final String name;
    private final TJPlacementListener listener;
    private volatile boolean contentReady;

    public TJPlacement(Context context, String name, TJPlacementListener listener) {
        this.context = context;
        this.name = name;
        this.listener = listener;
    }

    public void requestContent() {
        StandIn.post(() -> {
            if (!Tapjoy.isConnected() || !StandIn.online(context)) {
                listener.onRequestFailure(this, new TJError());
            } else {
                contentReady = true;
                listener.onRequestSuccess(this);
                listener.onContentReady(this);
            }
        });
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void showContent() {
        if (!contentReady || !(context instanceof Activity)) {
            return;
        }
        contentReady = false;
        StandIn.showAd((Activity) context, "Tapjoy " + name, () -> listener.onContentDismiss(this));
        listener.onContentShow(this);
    }
}
