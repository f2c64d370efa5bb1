/*
 * SourceItem for video that keeps only a url and a format.
 */
package com.evnelia.sharer.media;

public class VideoStream extends SourceItem {

    public VideoStream(final String url, final MediaFormat format, final String quality) {
        super(url, format);
    }

}
