package com.evnelia.sharer.player.playback;

import com.evnelia.sharer.media.MediaInfo;
import com.evnelia.sharer.player.queue.AudioLoader;

import com.google.android.exoplayer2.source.MediaSource;

/**
 * Builds MediaSources for AudioLoader items from the MediaInfo and duration limits given to prepare.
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
    MediaSource createMediaSource(AudioLoader item, MediaInfo streamInfo);

    void removeSource(AudioLoader item);

    void releaseSource(MediaSource mediaSource);

    void reset();

    void release();

}
