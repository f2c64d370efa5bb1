/*
 * Lets a playlist entry built for one AudioLoader report whether it still fits that item. The
 * wrapped source does all the media work. This class adds only the reference check against its
 * AudioLoader and a wall-clock expiry, which canReuseItem consults only when the caller passes
 * containsSingle. Event listeners, preparation and periods all go straight to the wrapped source,
 * so their ordering rules are the wrapped source's own.
 */
package com.evnelia.sharer.player.mediasource;

import android.os.Handler;

import com.evnelia.sharer.player.queue.AudioLoader;

import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;

/**
 * Ties a MediaSource to one AudioLoader with an expiry time and delegates every MediaSource call
 * except getTag() to it.
 */
public class ForwardingMediaSource implements ReusableSource {

    private final MediaSource mediaSource;
    private final AudioLoader item;

    /**
     * Absolute time in epoch milliseconds, since isExpired() compares it with
     * System.currentTimeMillis(). The source counts as expired from that instant on, inclusive.
     */
    private final long expiryTime;

    public ForwardingMediaSource(MediaSource mediaSource, AudioLoader item, long expiryTime) {
        this.mediaSource = mediaSource;
        this.item = item;
        this.expiryTime = expiryTime;
    }

    private boolean isExpired() {
        return System.currentTimeMillis() >= this.expiryTime;
    }

    /** @see com.evnelia.sharer.player.mediasource.ReusableSource#canReuseItem(AudioLoader, boolean) */
    @Override
    public boolean canReuseItem(AudioLoader item, boolean containsSingle) {
        // True for a different AudioLoader; for its own item, true only when containsSingle is set
        // and the expiry has passed. Example: same item, expired, containsSingle false gives
        // false, so the source is kept.
        return item != this.item || (containsSingle && isExpired());
    }

    /** @see com.evnelia.sharer.player.mediasource.ReusableSource#ownsItem(AudioLoader) */
    @Override
    public boolean ownsItem(AudioLoader item) {
        // Reference equality: only the exact AudioLoader instance passed to the constructor is
        // owned.
        return this.item == item;
    }

    /**  @see MediaSource#getTag()     */
    @Override
    public Object getTag() {
        // Answers with the default getTag() instead of delegating to the wrapped source.
        return ReusableSource.super.getTag();
    }

    /**  @see MediaSource#prepareSource(SourceInfoRefreshListener, TransferListener) */
    @Override
    public void prepareSource(SourceInfoRefreshListener caller, TransferListener mediaTransferListener) {
        // The caller is handed through unchanged, so the wrapped source reports its timeline
        // directly to the original listener.
        mediaSource.prepareSource(caller, mediaTransferListener);
    }

    /**  @see MediaSource#maybeThrowSourceInfoRefreshError()     */
    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        mediaSource.maybeThrowSourceInfoRefreshError();
    }

    /**  @see MediaSource#releaseSource(SourceInfoRefreshListener)     */
    @Override
    public void releaseSource(SourceInfoRefreshListener caller) {
        mediaSource.releaseSource(caller);
    }

    /**  @see MediaSource#createPeriod(MediaPeriodId, Allocator, long)     */
    @Override
    public MediaPeriod createPeriod(MediaPeriodId periodId, Allocator
            allocator, long startPositionUs) {
        return mediaSource.createPeriod(periodId, allocator, startPositionUs);
    }

    /**  @see MediaSource#releasePeriod(MediaPeriod)     */
    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        mediaSource.releasePeriod(mediaPeriod);
    }

    /**  @see MediaSource#addEventListener(Handler, MediaSourceEventListener)     */
    @Override
    public void addEventListener(Handler eventHandler, MediaSourceEventListener eventListener) {
        mediaSource.addEventListener(eventHandler, eventListener);
    }

    /**  @see MediaSource#removeEventListener(MediaSourceEventListener)     */
    @Override
    public void removeEventListener(MediaSourceEventListener eventListener) {
        mediaSource.removeEventListener(eventListener);
    }

}
