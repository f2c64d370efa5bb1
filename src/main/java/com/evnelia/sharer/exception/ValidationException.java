/*
 * Checked AppException built from a message and a field name.
 */
package com.evnelia.sharer.exception;

public class ValidationException extends AppException {

    public ValidationException(String message, String field) {
        super(message);
    }

}
