/*
 * Hosts a VideoWebview for a single video. start() packs the video id or URL into the Intent.
 * onCreate builds the web view with a FullscreenChromeClient that moves the video between the
 * normal layout and the fullscreen layout. onDestroy destroys the web view. The fullscreen
 * callback also toggles the window's fullscreen flag, so the status bar hides together with the
 * video.
 */
package com.evnelia.sharer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.evnelia.sharer.util.FullscreenChromeClient;
import com.evnelia.sharer.util.FullscreenWebView;
import com.evnelia.sharer.util.VideoWebview;

/**
 * Plays one video page in a web view, for hosts other than MainActivity. The video can go
 * fullscreen; the header closes the screen.
 */
public class WatchActivity extends AppCompatActivity {

    /**
     * Intent extra key shared by start() and onCreate.
     */
    private static final String EXTRA_VIDEO = "video";

    private VideoWebview videoWebView;

    /**
     * idOrUrl is a video id (appended to the configured watch page) or the video page's URL.
     */
    public static void start(Activity activity, String idOrUrl) {
        Intent intent = new Intent(activity, WatchActivity.class);
        intent.putExtra(EXTRA_VIDEO, idOrUrl);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch);
        LinearLayout nonVideoLayout = findViewById(R.id.nonVideoLayout);
        RelativeLayout videoLayout = findViewById(R.id.videoLayout);
        findViewById(R.id.videoHeader).setOnClickListener(v -> finish());

        videoWebView = new VideoWebview(this);
        FullscreenChromeClient chromeClient = new FullscreenChromeClient(nonVideoLayout, videoLayout,
                null, videoWebView);
        // Adding FLAG_FULLSCREEN hides the status bar while the video fills the screen; clearing
        // it brings the bar back on exit.
        chromeClient.setOnToggledFullscreen(fullscreen -> {
            if (fullscreen) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        });
        videoWebView.setWebChromeClient(chromeClient);
        videoWebView.setWebViewClient(new FullscreenWebView.WebClient());
        // A height of 0 with weight 1 makes the web view fill whatever space the layout's other
        // children leave.
        nonVideoLayout.addView(videoWebView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
        // The watch URL comes from config.apiV2, so the config must be loaded before this screen
        // opens.
        videoWebView.loadVideo(AppState.getInstance().config.apiV2.watchUrl,
                getIntent().getStringExtra(EXTRA_VIDEO));
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy so that the web view stops loading and playing while
        // the activity still exists.
        videoWebView.destroy();
        super.onDestroy();
    }
}
