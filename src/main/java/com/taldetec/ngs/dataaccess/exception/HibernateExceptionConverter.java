package com.taldetec.ngs.dataaccess.exception;

import org.hibernate.HibernateException;
import org.hibernate.UnresolvableObjectException;
import org.hibernate.exception.ConstraintViolationException;

/**
 * Turns a Hibernate exception into the data access exception that the services handle.
 */
public final class HibernateExceptionConverter {

	private HibernateExceptionConverter() {
	}

	/**
	 * A constraint violation becomes a GRUniqueConstraintViolationException, a missing object a
	 * GREntityNotFoundException, anything else a GRDatabaseException; the original is the cause.
	 */
	public static Exception convert(HibernateException exception) {
		if (exception instanceof ConstraintViolationException) {
			return new GRUniqueConstraintViolationException(exception.getMessage(), exception);
		}
		if (exception instanceof UnresolvableObjectException) {
			return new GREntityNotFoundException(exception.getMessage(), exception);
		}
		return new GRDatabaseException(exception == null ? null : exception.getMessage(), exception);
	}
}
