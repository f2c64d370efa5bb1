/*
 * Checked AppException that has only a message constructor.
 */
package com.evnelia.sharer.exception;

public class ConfigException extends AppException {

    public ConfigException(String message) {
        super(message);
    }

}
