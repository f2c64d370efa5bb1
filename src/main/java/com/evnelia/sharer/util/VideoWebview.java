/*
 * A WebView set up for video pages: JavaScript, DOM storage and playback without a user tap are
 * turned on at construction. watchPageUrl decides whether the given string is already an address.
 */
package com.evnelia.sharer.util;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebSettings;

/**
 * The web view that plays a video page, with fullscreen video through FullscreenChromeClient.
 */
public class VideoWebview extends FullscreenWebView {

    public VideoWebview(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
    }

    /**
     * url is either the video's own page (an http or https URL) or a video id, which is appended
     * to baseUrl, the configured watch page.
     */
    public void loadVideo(String baseUrl, String url) {
        loadUrl(watchPageUrl(baseUrl, url));
    }

    static String watchPageUrl(String baseUrl, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return baseUrl + Uri.encode(url);
    }
}
