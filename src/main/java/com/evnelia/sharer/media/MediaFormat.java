/*
 * Two formats, each with a stable numeric id: MP3 is 0 and MPEG_4 is 1.
 */
package com.evnelia.sharer.media;

/**
 * Container format of a stream. Enums are Serializable, as SourceItem needs.
 */
public enum MediaFormat {

    MP3(0),
    MPEG_4(1);

    public final int id;

    MediaFormat(int id) {
        this.id = id;
    }

}
