package com.taldetec.ionreporter.mgc.services.exceptions;

import com.taldetec.ionreporter.common.services.model.ErrorCode;

/**
 * A service failure identified by an error code; the caller turns the code into a localized
 * message (LocalizedErrorService). Without a message of its own, the message is the code.
 */
public class ErrorCodeException extends ServiceException {

	private static final long serialVersionUID = 4489230561316208571L;

	private final ErrorCode errorCode;

	public ErrorCodeException(ErrorCode errorCode) {
		super(errorCode == null ? null : errorCode.getErrorCode());
		this.errorCode = errorCode;
	}

	public ErrorCodeException(ErrorCode errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}
}
