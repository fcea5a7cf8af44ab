package com.ti.eps.sda.exception;

/**
 * The SDA preferences could not be read or written.
 */
public class SDAPreferencesException extends SDAException {
    private static final long serialVersionUID = 1L;

    public SDAPreferencesException(String message, Throwable cause) {
        super(PREFERENCES, message, cause);
    }
}
