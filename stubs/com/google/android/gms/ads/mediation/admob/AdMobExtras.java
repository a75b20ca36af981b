/*
 * Stand-in for Google Mobile Ads' AdMobExtras: AdMob's settings (such as colours) for a request.
 */
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.NetworkExtras;

public final class AdMobExtras implements NetworkExtras {
    /** The stand-in's ads don't use AdMob's settings. */
    public AdMobExtras(Bundle extras) {
    }
}
