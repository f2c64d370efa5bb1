/*
 * Drives one run per view. load() configures the web view, installs the bridge, page client and
 * download listener, arms the optional timeout and opens the page. Every ending path leads to
 * finish or error on the main thread: a matching navigation, a download, a bridge call, a load
 * error or the timeout. There, the done flag lets only the first result reach the callback, and
 * everything still posted is cancelled. destroy() sets the same flag, so late bridge calls and the
 * timer are dropped.
 */
package com.evnelia.sharer.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evnelia.sharer.media.ExtractorConfig;

/**
 * Runs a web extractor: loads the extractor page for one video in a web view that is never shown
 * and reports what the page finds through the callback, once: onFinish with the stream url, or
 * onError. Progress comes from the page's script.
 *
 * The extractor config says how: {@code url} is the page, with "%s" standing for the video label;
 * {@code js} is run on each loaded page (also with "%s" for the label) and may call
 * {@code DownloadBridge.progress(int)}, {@code DownloadBridge.finish(url)} and
 * {@code DownloadBridge.error(message)}; a navigation to a url containing {@code opens}, or a
 * download the page starts (an audio or video one when {@code checkMimeType} is set), is the
 * stream; navigations to urls containing none of {@code allowed} are blocked (none listed: all
 * allowed); after {@code timeout} milliseconds (0: no limit) without a stream it is an error.
 */
public class DownloadWebView extends WebView {

    public interface DownloadCallback {
        void onProgress(int progress, DownloadWebView view);

        void onFinish(String url, DownloadWebView view);

        void onError(String message, DownloadWebView view);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DownloadCallback callback;
    private ExtractorConfig extractor;
    /**
     * Set by the first finish or error, and by destroy. Once it is true, progress, script runs and
     * further results are ignored.
     */
    private boolean done = false;

    public DownloadWebView(Context context) {
        super(context);
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void load(ExtractorConfig extractor, String videoLabel) {
        this.extractor = extractor;
        // Every "%s" is replaced, as in the page url: a url pattern ending in /watch/%s with label
        // abc ends in /watch/abc.
        String script = extractor.js != null ? extractor.js.replace("%s", videoLabel) : null;

        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(new Bridge(), "DownloadBridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (extractor.opens != null && !extractor.opens.isEmpty() && url.contains(extractor.opens)) {
                    finish(url);
                    // Returning true cancels that navigation, so the stream url is reported
                    // instead of being loaded in the page.
                    return true;
                }
                // True blocks the navigation; an allowed url loads as usual.
                return !isAllowed(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs again after each page that finishes loading, including later pages of a
                // redirect chain, until a result is reported.
                if (script != null && !done)
                    evaluateJavascript(script, null);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error reported here ends the run, with its description as the message.
                error(description);
            }
        });
        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            // Example with checkMimeType set: audio/mpeg or video/mp4 finishes with the download
            // url, while text/html ends in the error "not a media file: text/html". A null type is
            // an error too. Without checkMimeType, any download finishes.
            if (!extractor.checkMimeType || (mimeType != null && (mimeType.startsWith("audio/") || mimeType.startsWith("video/"))))
                finish(url);
            else
                error("not a media file: " + mimeType);
        });

        if (extractor.timeout > 0)
            handler.postDelayed(() -> error("timeout"), extractor.timeout);

        loadUrl(extractor.url.replace("%s", videoLabel));
    }

    private boolean isAllowed(String url) {
        if (extractor.allowed == null || extractor.allowed.isEmpty())
            return true;
        for (String part : extractor.allowed) {
            if (url.contains(part))
                return true;
        }
        return false;
    }

    private void finish(String url) {
        // Without a callback the result is dropped and done stays false, so a callback set later
        // can still hear a later result.
        if (done || callback == null)
            return;
        done = true;
        // Clears the timeout and any bridge calls still queued, so nothing else reaches the
        // callback after this one report.
        handler.removeCallbacksAndMessages(null);
        // Stops the page, so it starts no further navigations or downloads.
        stopLoading();
        callback.onFinish(url, this);
    }

    private void error(String message) {
        if (done || callback == null)
            return;
        done = true;
        handler.removeCallbacksAndMessages(null);
        stopLoading();
        callback.onError(message, this);
    }

    @Override
    public void destroy() {
        // Marks the run over and drops posted work, so neither the timer nor queued bridge calls
        // touch the destroyed view.
        done = true;
        handler.removeCallbacksAndMessages(null);
        super.destroy();
    }

    /**
     * Called by the page's script on a background thread; each call is handed to the main thread.
     */
    private class Bridge {
        @JavascriptInterface
        public void progress(int progress) {
            // Posting moves the call to the main thread, where done and callback are read and
            // written.
            handler.post(() -> {
                if (!done && callback != null)
                    callback.onProgress(progress, DownloadWebView.this);
            });
        }

        @JavascriptInterface
        public void finish(String url) {
            // Like progress, the result is handed to the main thread, where finish applies the
            // one-report rule.
            handler.post(() -> DownloadWebView.this.finish(url));
        }

        @JavascriptInterface
        public void error(String message) {
            handler.post(() -> DownloadWebView.this.error(message));
        }
    }
}
