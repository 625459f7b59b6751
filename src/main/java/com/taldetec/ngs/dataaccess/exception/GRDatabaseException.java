package com.taldetec.ngs.dataaccess.exception;

/**
 * Raised by the data access layer when a database operation fails. The error code tells the
 * services why (see Util.convertUserValidationException); an exception built from a message or a
 * cause alone carries DATABASE_EXCEPTION.
 */
public class GRDatabaseException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Why the operation failed.
	 */
	public enum ErrorCode {
		DATABASE_EXCEPTION,
		ENTITY_NOT_FOUND_EXCEPTION,
		AUTHENTICATION_EXCEPTION,
		USER_LOCKED_EXCEPTION,
		USER_DISABLED_EXCEPTION,
		USER_DELETED_EXCEPTION,
		PASSWORD_EXPIRED_EXCEPTION,
		EULA_NOT_ACCEPPTED_EXCEPTION,
		ORGANIZATION_DISABLED_EXCEPTION,
		ORGANIZATION_DELETED_EXCEPTION,
		MIGRATION_IN_PROGRESS_EXCEPTION,
		VERSION_FILE_NOT_FOUND_EXCEPTION
	}

	private final ErrorCode errorCode;

	public GRDatabaseException(String message) {
		this(ErrorCode.DATABASE_EXCEPTION, message, null);
	}

	public GRDatabaseException(String message, Throwable cause) {
		this(ErrorCode.DATABASE_EXCEPTION, message, cause);
	}

	public GRDatabaseException(Throwable cause) {
		this(ErrorCode.DATABASE_EXCEPTION, cause == null ? null : cause.getMessage(), cause);
	}

	public GRDatabaseException(ErrorCode errorCode) {
		this(errorCode, errorCode == null ? null : errorCode.name(), null);
	}

	public GRDatabaseException(ErrorCode errorCode, String message) {
		this(errorCode, message, null);
	}

	public GRDatabaseException(ErrorCode errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode == null ? ErrorCode.DATABASE_EXCEPTION : errorCode;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}
}
