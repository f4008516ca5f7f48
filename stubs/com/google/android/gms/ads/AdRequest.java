/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest (the SDK can't be had here): a request carries
 * nothing, and no request is ever filled.
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code the stand-in reports for every request: nothing to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
