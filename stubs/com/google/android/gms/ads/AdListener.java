// Stand-in for Google Mobile Ads' AdListener, written from the app's calls. Not the real SDK.
package com.google.android.gms.ads;

/**
 * Lacks the SDK's other callbacks, such as onAdClicked.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
