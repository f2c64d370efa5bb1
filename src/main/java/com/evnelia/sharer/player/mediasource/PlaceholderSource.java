/*
 * Fills a playlist slot with a source that has no media and does nothing on prepare, release or
 * error checks. PlaylistManager appends it in clear() and swaps it in through insertPlaceholder(),
 * and it keeps the slot until a real source replaces it.
 */
package com.evnelia.sharer.player.mediasource;

import com.evnelia.sharer.player.queue.AudioLoader;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.TransferListener;

public class PlaceholderSource extends BaseMediaSource implements ReusableSource {

    /**  @see BaseMediaSource#prepareSourceInternal(TransferListener)  */
    @Override
    protected void prepareSourceInternal(TransferListener mediaTransferListener) {
        // Do nothing
    }

    /**  @see BaseMediaSource#releaseSourceInternal()  */
    @Override
    protected void releaseSourceInternal() {
        // Do nothing
    }

    /**  @see MediaSource#maybeThrowSourceInfoRefreshError()  */
    @Override
    public void maybeThrowSourceInfoRefreshError() {
        // Do nothing
    }

    /**  @see MediaSource#createPeriod(MediaPeriodId, Allocator, long)   */
    @Override
    public MediaPeriod createPeriod(MediaPeriodId periodId, Allocator allocator,
                          long startPositionUs) {
        // No media period is ever built; null is returned for every request.
        return null;
    }

    /**  @see MediaSource#releasePeriod(MediaPeriod)  */
    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        // Do nothing
    }

    /**  @see ReusableSource#ownsItem(AudioLoader )  */
    @Override
    public boolean ownsItem(AudioLoader item) {
        // Owns no AudioLoader, so a lookup by item never matches a placeholder.
        return false;
    }

    /**  @see ReusableSource#canReuseItem(AudioLoader, boolean)  */
    @Override
    public boolean canReuseItem(AudioLoader item, boolean containsSingle) {
        // Always true: under the ReusableSource contract, a placeholder has to be replaced for any
        // item.
        return true;
    }
}
