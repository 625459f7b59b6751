/*
 * Signals that an organization is not unique, as a ServiceException with a fixed message string.
 */
package com.taldetec.ionreporter.mgc.services.exceptions;

public class OrganizationNotUniqueException extends ServiceException {

	private static final long serialVersionUID = 1912241264841574459L;

	public OrganizationNotUniqueException() {
		super("exception.organizationnotuniqueexception");
	}

}
