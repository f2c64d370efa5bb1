// Stand-in for Google Mobile Ads' formats.UnifiedNativeAd (play-services-ads 17/18), written from the app's calls.
// Not the real SDK: it holds the assets the AdLoader stand-in gives it and has no video. The obfuscated names the
// app calls: e() = getHeadline(), d() = getCallToAction(), b() = getAdvertiser(), a() = destroy().
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

public class UnifiedNativeAd {
    private final String headline;
    private final String callToAction;
    private final String advertiser;
    private final Double starRating;
    private final VideoController videoController = new VideoController();

    public UnifiedNativeAd(String headline, String callToAction, String advertiser, Double starRating) {
        this.headline = headline;
        this.callToAction = callToAction;
        this.advertiser = advertiser;
        this.starRating = starRating;
    }

    /** getHeadline(). */
    public String e() {
        return headline;
    }

    /** getCallToAction(). */
    public String d() {
        return callToAction;
    }

    /** getAdvertiser(). */
    public String b() {
        return advertiser;
    }

    public Double getStarRating() {
        return starRating;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    /** destroy(): the stand-in holds nothing to release. */
    public void a() {
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
