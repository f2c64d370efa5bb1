/*
 * A plain WebView with only JavaScript turned on and no DOM storage or autoplay settings. Its page
 * address comes from VideoWebview.watchPageUrl, so both views load the same page.
 */
package com.evnelia.sharer.util;

import android.content.Context;
import android.webkit.WebView;

/**
 * The video web view for API 19 and below, which plays the page in place, without fullscreen.
 */
public class LegacyVideoWebview extends WebView {

    public LegacyVideoWebview(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Same pages as VideoWebview.loadVideo: url itself, or the id appended to baseUrl.
     */
    public void loadVideo(String baseUrl, String url) {
        loadUrl(VideoWebview.watchPageUrl(baseUrl, url));
    }
}
