/*
 * Contract pairing an ErrorCode with an error message and a corrective-action message.
 */
package com.taldetec.ionreporter.common.services.model;

public interface Error {
	
	ErrorCode getCode();

	String getErrorMessage();
	
	String getCorrectiveActionMessage();
}
