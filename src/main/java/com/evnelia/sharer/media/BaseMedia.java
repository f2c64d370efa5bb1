/*
 * Serializable base holding a fixed key and a replaceable label; setLabel returns this for
 * chaining. Since it is Serializable, subclass fields must be serializable too.
 */
package com.evnelia.sharer.media;

import java.io.Serializable;

public abstract class BaseMedia implements Serializable {

    private final String key;
    private String label;

    public BaseMedia(final String label, final String key) {
        this.label = label;
        this.key = key;
    }

    public BaseMedia setLabel(final String label) {
        this.label = label;
        return this;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

}
