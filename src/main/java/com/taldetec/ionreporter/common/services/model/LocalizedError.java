/*
 * Immutable Error holding an ErrorCode with its error and corrective-action messages. All three
 * fields are final and set once by the constructor, which stores the arguments as given.
 */
package com.taldetec.ionreporter.common.services.model;

public final class LocalizedError implements Error {

    private final ErrorCode errorCode;
    private final String errorMessage;
    private final String correctiveActionMessage;

    public LocalizedError(ErrorCode code, String errorMessage, String correctiveActionMessage) {
        this.errorCode = code;
        this.errorMessage = errorMessage;
        this.correctiveActionMessage = correctiveActionMessage;
    }

    @Override
    public ErrorCode getCode() {
        return errorCode;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String getCorrectiveActionMessage() {
        return correctiveActionMessage;
    }

}
