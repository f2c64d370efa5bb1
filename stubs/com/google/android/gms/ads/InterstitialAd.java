// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads 17/18), written from the app's calls. Not the
// real SDK: no network and no ad. A load succeeds, on the main looper, whenever an ad unit id is set (else it fails
// with ERROR_CODE_INVALID_REQUEST); show() of a loaded ad counts a showing, which getShowCount() reports.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener adListener;
    private String adUnitId;
    private boolean loaded;
    private int showCount;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
                return;
            }
            loaded = true;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    /** Shows a loaded ad once; without a loaded ad nothing happens, as in the real SDK. */
    public void show() {
        if (loaded) {
            loaded = false;
            showCount++;
        }
    }

    /** For tests: how many times this ad was shown. */
    public int getShowCount() {
        return showCount;
    }
}
