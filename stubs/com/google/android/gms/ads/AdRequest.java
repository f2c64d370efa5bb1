// Stand-in for Google Mobile Ads' AdRequest (play-services-ads 17/18), written from the app's calls. Not the real SDK:
// a request carries nothing, because the stand-in ads never go to the network.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code the stand-in loaders report for a request without an ad unit id. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
