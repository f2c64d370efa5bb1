package com.evnelia.sharer.player.playback;

import com.evnelia.sharer.media.MediaInfo;
import com.evnelia.sharer.player.queue.AudioLoader;

import e.b.b.a.i1.d0;

/**
 * Builds d0 sources for AudioLoader items from the MediaInfo and duration limits given to prepare.
 */
public interface MediaSourceFactory {

    /**
     * Prepare the factory with the requested info
     *
     * @param streamInfo The info the sources are built from
     */
    void prepare(MediaInfo streamInfo, int maxItemDuration, int maxVideoDuration);

    /**
     * Check if loading should continue for the given position
     */
    boolean shouldContinueLoading(long windowPosition);

    /**
     * Build a MediaSource for the given AudioLoader
     *
     * @param item The AudioLoader for which the source needs to be built
     */
    d0 createMediaSource(AudioLoader item, MediaInfo streamInfo);

    void removeSource(AudioLoader item);

    void releaseSource(d0 mediaSource);

    void reset();

    void release();

}
