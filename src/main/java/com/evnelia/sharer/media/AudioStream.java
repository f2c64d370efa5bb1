/*
 * Audio source with a duration; MediaInfo.resolve builds one with duration 250 for sound files.
 */
package com.evnelia.sharer.media;

public class AudioStream extends SourceItem {

    public int duration = -1;

    public AudioStream(final String url, final MediaFormat format, final int duration, final String quality) {
        super(url, format);
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

}
