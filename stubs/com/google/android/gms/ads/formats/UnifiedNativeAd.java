// Stand-in for Google Mobile Ads' formats.UnifiedNativeAd (play-services-ads 17/18), written from the app's calls.
// Not the real SDK: it holds the assets the AdLoader stand-in gives it and has no video.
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

    public String getHeadline() {
        return headline;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public Double getStarRating() {
        return starRating;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    /** The stand-in holds nothing to release. */
    public void destroy() {
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
