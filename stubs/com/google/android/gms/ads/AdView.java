/*
 * Stand-in for Google Mobile Ads' banner AdView: a loaded banner is a line of text naming its ad
 * unit.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener listener = new AdListener() {
    };

    public AdView(Context context) {
        super(context);
    }

    /** The stand-in banner takes the size of its text. */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.load(getContext(), adUnitId, listener, () -> {
            removeAllViews();
            TextView banner = new TextView(getContext());
            banner.setText("Ad: " + adUnitId);
            addView(banner);
        });
    }

    /** The stand-in banner doesn't refresh, so there is nothing to pause or resume. */
    public void pause() {
    }

    public void resume() {
    }
}
