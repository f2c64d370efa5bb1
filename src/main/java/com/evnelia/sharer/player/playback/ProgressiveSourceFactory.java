/*
 * Works in two steps for each item. prepare stores the info and the limits, and createMediaSource
 * must then get that same info object. It builds the source and records it in an identity map
 * keyed by the item. removeSource and releaseSource drop entries by item or by source. reset
 * clears the map and the prepared info, and release also turns every later source into a failed
 * one and stops the look-ahead.
 */
package com.evnelia.sharer.player.playback;

import android.net.Uri;

import com.evnelia.sharer.media.AudioStream;
import com.evnelia.sharer.media.MediaInfo;
import com.evnelia.sharer.media.StreamType;
import com.evnelia.sharer.player.mediasource.FailedMediaSource;
import com.evnelia.sharer.player.mediasource.ForwardingMediaSource;
import com.evnelia.sharer.player.mediasource.ReusableSource;
import com.evnelia.sharer.player.queue.AudioLoader;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Builds a progressive source for the first stream of a resolved item (audio first, then video),
 * wrapped in a ForwardingMediaSource tied to the item. The length given to the source is the audio
 * stream's own, capped at maxItemDuration; a video stream tells none and gets maxVideoDuration
 * (seconds, both). An item without a stream gets a FailedMediaSource. Links from the resolver expire
 * after STREAM_LIFETIME_MS; local files never do. The factory keeps the sources it built while they
 * are in use.
 */
public class ProgressiveSourceFactory implements MediaSourceFactory {

    /**
     * 60 * 60 * 1000 = 3600000 ms, which is one hour.
     */
    private static final long STREAM_LIFETIME_MS = 60 * 60 * 1000L;
    /** The playing item and the one after it are loaded. */
    private static final int LOAD_AHEAD = 1;

    /**
     * Keyed by identity, so two items with equal content keep separate entries.
     */
    private final Map<AudioLoader, ReusableSource> sources = new IdentityHashMap<>();
    private MediaInfo preparedInfo;
    private int maxItemDuration;
    private int maxVideoDuration;
    private boolean released;

    @Override
    public void prepare(MediaInfo streamInfo, int maxItemDuration, int maxVideoDuration) {
        this.preparedInfo = streamInfo;
        this.maxItemDuration = maxItemDuration;
        this.maxVideoDuration = maxVideoDuration;
    }

    /**
     * @param windowPosition how many windows after the playing one the item is (0 is the playing one)
     */
    @Override
    public boolean shouldContinueLoading(long windowPosition) {
        // With LOAD_AHEAD 1, positions 0 and 1 give true and 2 gives false. Negative positions
        // give false, and everything gives false after release.
        return !released && windowPosition >= 0 && windowPosition <= LOAD_AHEAD;
    }

    /** The info must be the one the factory was prepared with. */
    @Override
    public MediaSource createMediaSource(AudioLoader item, MediaInfo streamInfo) {
        // Checked by reference, not equals, so a copy of the prepared info is rejected too.
        if (streamInfo != preparedInfo)
            throw new IllegalStateException("The factory is not prepared for this item");
        ReusableSource source;
        if (released) {
            source = new FailedMediaSource(item, new FailedMediaSource.MessageSourceException("Player released"));
        } else if (!streamInfo.getAudioStreams().isEmpty()) {
            AudioStream stream = streamInfo.getAudioStreams().get(0);
            // A duration of 200 gives 200. 20000 is capped to 10800 with the player's limit. 0 or
            // a negative duration also gives 10800.
            long seconds = stream.getDuration() > 0 ? Math.min(stream.getDuration(), maxItemDuration) : maxItemDuration;
            source = forward(stream.getUrl(), seconds, item, streamInfo);
        } else if (!streamInfo.getVideoStreams().isEmpty()) {
            source = forward(streamInfo.getVideoStreams().get(0).getUrl(), maxVideoDuration, item, streamInfo);
        } else {
            source = new FailedMediaSource(item,
                    new FailedMediaSource.MessageSourceException("No stream for " + streamInfo.getKey()));
        }
        // Failed sources are recorded too, so releaseSource can find them.
        sources.put(item, source);
        return source;
    }

    private ReusableSource forward(String url, long seconds, AudioLoader item, MediaInfo streamInfo) {
        long expiryTime = streamInfo.getSourceType() == StreamType.FILE
                ? Long.MAX_VALUE
                : System.currentTimeMillis() + STREAM_LIFETIME_MS;
        // Seconds become milliseconds: 10800 becomes 10800000.
        return new ForwardingMediaSource(new ProgressiveMediaSource(Uri.parse(url), seconds * 1000L), item, expiryTime);
    }

    @Override
    public void removeSource(AudioLoader item) {
        sources.remove(item);
    }

    @Override
    public void releaseSource(MediaSource mediaSource) {
        // Removes one entry whose value equals this source. Items that still map to other sources
        // keep them.
        sources.values().remove(mediaSource);
    }

    @Override
    public void reset() {
        sources.clear();
        preparedInfo = null;
    }

    @Override
    public void release() {
        reset();
        // reset runs first, so the map is empty before the flag is set.
        released = true;
    }
}
