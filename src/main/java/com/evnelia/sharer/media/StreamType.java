/*
 * Source kinds; MediaInfo.resolve sends every kind except FILE and AUDIO_STREAM down its video
 * path.
 */
package com.evnelia.sharer.media;

public enum StreamType {

    NONE,
    VIDEO_STREAM,
    AUDIO_STREAM,
    LIVE_STREAM,
    AUDIO_LIVE_STREAM,
    FILE;

}
