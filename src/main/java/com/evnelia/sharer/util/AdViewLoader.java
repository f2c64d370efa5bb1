/*
 * Does all its work in the constructor. It builds a standard banner AdView for the unit, makes it
 * the container's only child and requests an ad. The ad listener then sets the container's
 * visibility from the outcome, and the object keeps nothing afterwards.
 */
package com.evnelia.sharer.util;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Loads a banner ad of the given unit into the container, replacing what it held. The container is shown once the
 * banner loads and hidden when it fails.
 */
public class AdViewLoader {

    public AdViewLoader(Activity activity, String adUnitId, LinearLayout container) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                container.setVisibility(View.GONE);
            }
        });
        // Clearing first keeps a reused container to a single banner. The container's visibility
        // is left as it was until the load answers.
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
