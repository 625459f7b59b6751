package com.taldetec.ionreporter.common.services.model;

/**
 * Final class used to constrain values for the error code.
 * Modeled after that of an enum.
 * 
 */
public final class ErrorCode {

    /**
     * Set once in the constructor; any string, including null, is accepted.
     */
    private final String errorCode;

    public ErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
