/*
 * Stand-in for the Google Mobile Ads SDK's full-screen ad: requests are never filled, so it is never
 * loaded and show does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    /** Whether an ad is loaded and ready to show: never, here. */
    public boolean isLoaded() {
        // Always false; in the SDK it turns true once a requested ad has loaded.
        return false;
    }

    /** Shows the loaded ad, when there is one. */
    public void show() {
    }
}
