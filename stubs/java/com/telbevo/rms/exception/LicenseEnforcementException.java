/*
 * Stand-in for the licence manager's Java API, which cannot be had here. Written from its callers
 * in this project only.
 */
package com.telbevo.rms.exception;

/**
 * Raised by the licence manager with its status code and message.
 */
public class LicenseEnforcementException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public LicenseEnforcementException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return super.getMessage();
    }
}
