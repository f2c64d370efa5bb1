package com.evnelia.sharer.player.mediasource;

import com.evnelia.sharer.player.queue.AudioLoader;

import com.google.android.exoplayer2.source.MediaSource;

/**
 * canReuseItem returns true when the source must be replaced, not when it may be kept.
 */
public interface ReusableSource extends MediaSource {

    /**
     * Determine if this source has to be replaced for the given AudioLoader
     *
     * @return {@code true} if the source does not belong to the item or has to be reloaded;
     * {@code false} otherwise
     */
    boolean canReuseItem(AudioLoader item, boolean containsSingle);

    /**
     * Match the given AudioLoader to the source built for it
     * @return {@code true} if this source owns the item
     */
    boolean ownsItem(AudioLoader item);
}
