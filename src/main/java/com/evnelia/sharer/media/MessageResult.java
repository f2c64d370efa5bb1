/*
 * Result carrying one text message, passed in at construction.
 */
package com.evnelia.sharer.media;

public class MessageResult implements Result {

    public String message = "";

    public MessageResult(final String message) {
        this.message = message;
    }

}
