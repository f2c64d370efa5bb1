/*
 * A stateful click listener. Each instance keeps the time of the first tap and the posted
 * single-tap task, so it belongs to one view. Clicks and the delayed task both run on the main
 * thread.
 */
package com.evnelia.sharer.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Tells a single tap from a double tap. A first tap waits for the double-tap timeout; a second tap
 * within it cancels the pending single tap and reports a double tap instead.
 */
public abstract class DoubleClickListener implements View.OnClickListener {

    private static final long DOUBLE_CLICK_INTERVAL = ViewConfiguration.getDoubleTapTimeout();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long lastClickTime = 0;
    private Runnable pendingSingleClick;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        // Example with a 300 ms timeout: taps at 0 and 200 ms give one double tap and no single
        // tap. Taps at 0 and 400 ms give a single tap for each, because the first task ran at 300
        // ms and cleared pendingSingleClick.
        if (pendingSingleClick != null && now - lastClickTime <= DOUBLE_CLICK_INTERVAL) {
            handler.removeCallbacks(pendingSingleClick);
            pendingSingleClick = null;
            onDoubleClick(v);
            return;
        }
        // A tap right after a double tap finds nothing pending and starts a new wait.
        lastClickTime = now;
        pendingSingleClick = () -> {
            pendingSingleClick = null;
            onSingleClick(v);
        };
        handler.postDelayed(pendingSingleClick, DOUBLE_CLICK_INTERVAL);
    }

    public abstract void onDoubleClick(View v);

    public abstract void onSingleClick(View v);
}
