/*
 * An error-code exception that keeps its own ErrorCode field and returns it from getErrorCode
 * instead of the superclass value. The three-argument and one-argument constructors store the same
 * code in both places.
 */
package com.taldetec.ionreporter.ir.services.util;

import com.taldetec.ionreporter.common.services.model.ErrorCode;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;

public class DecisionSuportException extends ErrorCodeException {

	private static final long serialVersionUID = -7218640183165823954L;
	private ErrorCode errorCode;

	/**
	 * The superclass receives errorCode, while getErrorCode reports otherErrorCode, so the two
	 * codes can differ, and only with this constructor.
	 */
	public DecisionSuportException(ErrorCode errorCode, ErrorCode otherErrorCode) {
		super(errorCode);
		this.errorCode = otherErrorCode;
	}

	@Override
	public ErrorCode getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(ErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	public DecisionSuportException(ErrorCode errorCode, String message,
			Throwable cause) {
		super(errorCode, message, cause);
		this.errorCode = errorCode;
	}

	public DecisionSuportException(ErrorCode errorCode) {
		super(errorCode);
		this.errorCode = errorCode;
	}

}
