/*
 * Holds one AudioLoader and the SourceException that made its loading fail, so the playlist can
 * keep a slot for that item that only reports the error. Ownership and replacement are decided by
 * reference identity with the AudioLoader. Because the expiry is fixed at Long.MAX_VALUE, the time
 * check never matters for real clock values. The nested exceptions let callers outside the package
 * build a cause either from a message or from another Throwable.
 */
package com.evnelia.sharer.player.mediasource;

import android.util.Log;

import com.evnelia.sharer.player.queue.AudioLoader;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;

/**
 * Stands in for an item whose loading failed. Preparing it logs the cause,
 * maybeThrowSourceInfoRefreshError() rethrows it, and it never creates a media period.
 */
public class FailedMediaSource extends BaseMediaSource implements ReusableSource {

    private final AudioLoader item;
    private final SourceException cause;
    private final long expiryTime;
    private final String tag;

    public FailedMediaSource(AudioLoader item, SourceException cause) {
        // The tag carries this instance's hash code in hex, so log lines from different failed
        // sources can be told apart.
        tag = "FailedMediaSource@" + Integer.toHexString(hashCode());
        this.item = item;
        this.cause = cause;
        this.expiryTime = Long.MAX_VALUE;
    }

    private boolean isExpired() {
        return System.currentTimeMillis() >= expiryTime;
    }

    /** @see com.evnelia.sharer.player.mediasource.ReusableSource#canReuseItem(AudioLoader, boolean) */
    @Override
    public boolean canReuseItem(AudioLoader item, boolean containsSingle) {
        // Returns true when asked about a different AudioLoader, so that item needs its own
        // source. For this source's own item the result is false, because isExpired() does not
        // become true.
        return item != this.item || isExpired();
    }

    /** @see com.evnelia.sharer.player.mediasource.ReusableSource#ownsItem(AudioLoader) */
    @Override
    public boolean ownsItem(AudioLoader item) {
        // Matches by reference, not equals(), so an equal but distinct AudioLoader is not owned.
        return this.item == item;
    }

    /** @see BaseMediaSource#prepareSourceInternal(TransferListener) */
    @Override
    protected void prepareSourceInternal(TransferListener mediaTransferListener) {
        Log.e(tag, "Loading failed source: ", cause);
    }

    /**  @see BaseMediaSource#releaseSourceInternal()  */
    @Override
    protected void releaseSourceInternal() {

    }

    /**  @see MediaSource#createPeriod(MediaPeriodId, Allocator, long) */
    @Override
    public MediaPeriod createPeriod(MediaPeriodId periodId, Allocator allocator, long startPositionUs) {
        return null;
    }

    /** @see MediaSource#releasePeriod(MediaPeriod) */
    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {

    }

    /** @see MediaSource#maybeThrowSourceInfoRefreshError()  */
    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        // Wrapping the stored cause makes the original failure reach callers of
        // maybeThrowSourceInfoRefreshError() as an IOException.
        throw new IOException(cause);
    }

    public static class SourceException extends Exception {

        /**
         * These constructors are package-private, so code elsewhere creates causes through the two
         * public subclasses below.
         */
        SourceException(String message) {
            super(message);
        }

        SourceException(Throwable throwable) {
            super(throwable);
        }

    }

    public static final class MessageSourceException extends SourceException {

        public MessageSourceException(String message) {
            super(message);
        }

    }

    public static final class WrappedSourceException extends SourceException {

        public WrappedSourceException(Throwable throwable) {
            super(throwable);
        }

    }

}
