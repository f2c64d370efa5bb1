package com.evnelia.sharer.player.mediasource;

import android.os.Handler;

import com.evnelia.sharer.player.queue.AudioLoader;

import e.b.b.a.i1.b0;
import e.b.b.a.i1.c0;
import e.b.b.a.i1.d0;
import e.b.b.a.i1.e0;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;

/**
 * Ties a d0 to one AudioLoader with an expiry time and delegates every d0 call except o() to it.
 */
public class ForwardingMediaSource implements ReusableSource {

    private final d0 mediaSource;
    private final AudioLoader item;

    private final long expiryTime;

    /**
     * expiryTime is compared with System.currentTimeMillis, so it is wall-clock milliseconds.
     */
    public ForwardingMediaSource(d0 mediaSource, AudioLoader item, long expiryTime) {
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
        // For the same item, the source is replaced only when containsSingle is set and the expiry
        // has passed. An expired source is kept while containsSingle is false.
        return item != this.item || (containsSingle && isExpired());
    }

    /** @see com.evnelia.sharer.player.mediasource.ReusableSource#ownsItem(AudioLoader) */
    @Override
    public boolean ownsItem(AudioLoader item) {
        return this.item == item;
    }

    /**  @see d0#o()     */
    @Override
    public Object o() {
        // Answers with c0.a(this) instead of delegating to the wrapped source.
        return c0.a(this);
    }

    /**  @see d0#a(d0.b, TransferListener) */
    @Override
    public void a(d0.b caller, TransferListener mediaTransferListener) {
        mediaSource.a(caller, mediaTransferListener);
    }

    /**  @see d0#a()     */
    @Override
    public void a() throws IOException {
        mediaSource.a();
    }

    /**  @see d0#a(d0.b)     */
    @Override
    public void a(d0.b caller) {
        mediaSource.a(caller);
    }

    /**  @see d0#a(d0.a, Allocator, long)     */
    @Override
    public b0 a(d0.a periodId, Allocator
            allocator, long startPositionUs) {
        return mediaSource.a(periodId, allocator, startPositionUs);
    }

    /**  @see d0#a(b0)     */
    @Override
    public void a(b0 mediaPeriod) {
        mediaSource.a(mediaPeriod);
    }

    /**  @see d0#a(Handler, e0)     */
    @Override
    public void a(Handler eventHandler, e0 eventListener) {
        mediaSource.a(eventHandler, eventListener);
    }

    /**  @see d0#a(e0)     */
    @Override
    public void a(e0 eventListener) {
        mediaSource.a(eventListener);
    }

}
