/*
 * Stand-in for Google Mobile Ads' AdSize.
 */
package com.google.android.gms.ads;

public final class AdSize {
    /** The screen's width, with a height that fits it. */
    public static final AdSize SMART_BANNER = new AdSize();
}
