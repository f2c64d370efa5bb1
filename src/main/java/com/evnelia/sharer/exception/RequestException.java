/*
 * ServiceException subtype, so catching ServiceException also catches it.
 */
package com.evnelia.sharer.exception;

public class RequestException extends ServiceException {

    public RequestException(String message) {
        super(message);
    }

}
