/*
 * Swaps a WebView page's fullscreen video in and out of a container. onShowCustomView hides the
 * page layout, adds the engine's view to videoLayout and keeps its callback; onHideCustomView
 * undoes each step and then calls that callback. customView doubles as the fullscreen flag, so a
 * second show is refused and a hide without a show does nothing. The listener hears true or false
 * after each change, and it may be set, replaced or left null at any time.
 */
package com.evnelia.sharer.util;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a web page's fullscreen video: the page's layout (nonVideoLayout) is hidden and the video
 * view fills videoLayout until the page leaves fullscreen. The listener hears
 * each change.
 */
public class FullscreenChromeClient extends WebChromeClient {

    public interface OnToggledFullscreen {
        void toggled(boolean fullscreen);
    }

    private final View nonVideoLayout;
    private final ViewGroup videoLayout;
    private final View loadingView;
    private OnToggledFullscreen onToggledFullscreen;
    private View customView;
    private CustomViewCallback customViewCallback;

    /**
     * loadingView, when not null, shows while the video loads.
     */
    public FullscreenChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView,
                                  FullscreenWebView webView) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
    }

    public void setOnToggledFullscreen(OnToggledFullscreen onToggledFullscreen) {
        this.onToggledFullscreen = onToggledFullscreen;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (customView != null) {
            // Already fullscreen: the new view is refused.
            callback.onCustomViewHidden();
            return;
        }
        // Both are kept until the hide, which needs the view to remove it and the callback to tell
        // the engine it is gone.
        customView = view;
        customViewCallback = callback;
        nonVideoLayout.setVisibility(View.INVISIBLE);
        videoLayout.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        if (onToggledFullscreen != null) {
            onToggledFullscreen.toggled(true);
        }
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        videoLayout.setVisibility(View.INVISIBLE);
        videoLayout.removeView(customView);
        nonVideoLayout.setVisibility(View.VISIBLE);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        customViewCallback.onCustomViewHidden();
        // Clearing customView is what lets the next onShowCustomView through.
        customView = null;
        customViewCallback = null;
        if (onToggledFullscreen != null) {
            onToggledFullscreen.toggled(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // The same loadingView is returned on every call; it is made visible here and hidden again
        // only by onHideCustomView.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            return loadingView;
        }
        return super.getVideoLoadingProgressView();
    }
}
