/*
 * Adds nothing to WebView beyond a nested, empty WebViewClient subclass; VideoWebview builds on
 * it, and the fullscreen handling lives in FullscreenChromeClient.
 */
package com.evnelia.sharer.util;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view that shows its page's fullscreen video through a FullscreenChromeClient.
 */
public class FullscreenWebView extends WebView {

    public FullscreenWebView(Context context) {
        super(context);
    }

    /**
     * Having a client set keeps every link the page follows inside this web view, instead of
     * handing it to a browser.
     */
    public static class WebClient extends WebViewClient {
    }
}
