package com.evnelia.sharer.exception;

/**
 * Base exception class for custom exceptions in app
 */
public class AppException extends Exception {

    /**
     * Checked base type: every subclass must be declared or caught by callers.
     */
    public AppException(final String message) {
        super(message);
    }

    public AppException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
