/*
 * Checked AppException with message and message-plus-cause constructors; RequestException extends
 * it.
 */
package com.evnelia.sharer.exception;

public class ServiceException extends AppException {

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }

}
