package com.evnelia.sharer.player.mediasource;

import com.evnelia.sharer.player.queue.AudioLoader;

import e.b.b.a.i1.b0;
import e.b.b.a.i1.d0;
import e.b.b.a.i1.o;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * Empty source that holds a playlist slot. It creates no media period, owns no item, and always
 * reports that it must be replaced.
 */
public class PlaceholderSource extends o implements ReusableSource {

    /**  @see o#a(TransferListener)  */
    @Override
    protected void a(TransferListener mediaTransferListener) {
        // Do nothing
    }

    /**  @see o#b()  */
    @Override
    protected void b() {
        // Do nothing
    }

    /**  @see d0#a()  */
    @Override
    public void a() {
        // Do nothing
    }

    /**  @see d0#a(d0.a, Allocator, long)   */
    @Override
    public b0 a(d0.a periodId, Allocator allocator,
                          long startPositionUs) {
        return null;
    }

    /**  @see d0#a(b0)  */
    @Override
    public void a(b0 mediaPeriod) {
        // Do nothing
    }

    /**  @see ReusableSource#ownsItem(AudioLoader )  */
    @Override
    public boolean ownsItem(AudioLoader item) {
        return false;
    }

    /**  @see ReusableSource#canReuseItem(AudioLoader, boolean)  */
    @Override
    public boolean canReuseItem(AudioLoader item, boolean containsSingle) {
        return true;
    }
}
