/*
 * Stand-in for Google Mobile Ads' AdSize.
 */
package com.google.android.gms.ads;

public final class AdSize {
    /** The screen's width, with a height that fits it. */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
