/*
 * Declares creator, creation time, last modifier and last modification time, generic over user
 * type U and time type D.
 */
package com.taldetec.ionreporter.mgc.services.model;

public interface Auditable<U, D> {
	U getCreatedBy();

	void setCreatedBy(final U createdBy);

	D getCreatedOn();

	void setCreatedOn(final D createdOn);

	U getLastModifiedBy();

	void setLastModifiedBy(final U lastModifiedBy);

	D getLastModifiedOn();

	void setLastModifiedOn(final D lastModifiedOn);
}
