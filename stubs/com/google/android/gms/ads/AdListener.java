// Stand-in for Google Mobile Ads' AdListener, written from the app's calls. Not the real SDK.
// d() is the obfuscated onAdLoaded(), the name the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    /** onAdLoaded(). */
    public void d() {
    }
}
