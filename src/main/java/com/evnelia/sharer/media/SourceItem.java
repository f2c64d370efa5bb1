/*
 * Serializable stream source holding a url and a MediaFormat. getTypeId reads the format's id, so
 * a null format makes it throw.
 */
package com.evnelia.sharer.media;

import java.io.Serializable;

public abstract class SourceItem implements Serializable {

    public final String url;
    private final MediaFormat type;

    public SourceItem(final String url, final MediaFormat format) {
        this.url = url;
        this.type = format;
    }


    public MediaFormat getType() {
        return type;
    }

    public int getTypeId() {
        return type.id;
    }

    public String getUrl() {
        return url;
    }

}
