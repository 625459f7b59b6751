/*
 * Signals a migration in progress; the no-argument form passes a fixed message, the other wraps a
 * cause.
 */
package com.taldetec.ionreporter.mgc.services.exceptions;

public class MigrationInProgressException extends ServiceException {

	private static final long serialVersionUID = 5036340053192201506L;

	public MigrationInProgressException() {
		super("exception.migrationinprogress");
	}

	public MigrationInProgressException(Throwable cause) {
		super("", cause);
	}

	
}
