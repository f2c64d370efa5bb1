// Stand-in for ExoPlayer 2's ProgressiveMediaSource
// (com.google.android.exoplayer2.source.ProgressiveMediaSource): one media file behind a URI. This is
// a stand-in, not the library. It reads and decodes nothing, so whoever builds it tells it the length
// of the media; on preparing it reports a single window of that length.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.TransferListener;

public final class ProgressiveMediaSource extends BaseMediaSource {

    private final Uri uri;
    private final long durationMs;

    public ProgressiveMediaSource(Uri uri, long durationMs) {
        this.uri = uri;
        this.durationMs = durationMs;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    protected void prepareSourceInternal(TransferListener mediaTransferListener) {
        refreshSourceInfo(Timeline.single(this, durationMs, false), null);
    }

    @Override
    protected void releaseSourceInternal() {
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() {
    }

    /** No period is ever created: the stand-in player plays nothing. */
    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        return null;
    }

    /**
     * Does nothing here, while ExoPlayer releases the period and its loader.
     */
    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
    }
}
