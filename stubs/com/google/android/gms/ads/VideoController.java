// Stand-in for Google Mobile Ads' VideoController, written from the app's calls. Not the real SDK: the stand-in native
// ads carry no video, so hasVideoContent() is false and getAspectRatio() is 0.
package com.google.android.gms.ads;

public final class VideoController {
    public VideoController() {
    }

    public boolean hasVideoContent() {
        return false;
    }

    /** 0 when there is no video. */
    public float getAspectRatio() {
        return 0f;
    }

    /** No video ever plays, so the callbacks are never called. */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
