/*
 * Stand-in for Google Mobile Ads' NetworkExtras: settings for one ad network of a request.
 */
package com.google.android.gms.ads.mediation;

public interface NetworkExtras {
}
