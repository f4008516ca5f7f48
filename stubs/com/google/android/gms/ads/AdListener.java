/*
 * Stand-in for the Google Mobile Ads SDK's AdListener: the ad events the stand-in reports.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    /** The request was not filled; the stand-in reports this for every request. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
