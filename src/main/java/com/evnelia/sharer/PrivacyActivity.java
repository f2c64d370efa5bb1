/*
 * Makes a bare WebView the whole screen and, when AppState holds a config, loads the privacy URL
 * from its configuration section.
 */
package com.evnelia.sharer;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evnelia.sharer.api.response.AppConfig;

/**
 * Shows the privacy policy page named by the app config. Offline there is no config, and the page
 * stays empty.
 */
public class PrivacyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.privacy_policy);

        // Created in code rather than from a layout, so the WebView is the activity's only view.
        WebView webView = new WebView(this);
        // Links and redirects stay in this view instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        AppConfig config = AppState.getInstance().config;
        if (config != null) {
            webView.loadUrl(config.configuration.privacyPolicyUrl);
        }
    }
}
