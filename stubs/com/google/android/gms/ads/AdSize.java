/*
 * Stand-in for the Google Mobile Ads SDK's AdSize: the one banner size the code asks for.
 */
package com.google.android.gms.ads;

public final class AdSize {
    /** A banner as wide as the screen. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
