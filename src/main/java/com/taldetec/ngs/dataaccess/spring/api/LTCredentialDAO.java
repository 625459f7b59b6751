package com.taldetec.ngs.dataaccess.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.mgc.entities.LTCredential;

/**
 * The billing (E1) account credentials linked to organizations.
 */
public interface LTCredentialDAO extends GenericDAO {

	/**
	 * The organization's linked credential that is not deleted.
	 */
	LTCredential getLTCredentialForOrganization(String organizationId) throws GRDatabaseException, GREntityNotFoundException;

	void saveLTCredential(LTCredential ltCredential) throws GRDatabaseException;

	/**
	 * Whether the organization already has a live credential for this account name and
	 * (plain) password.
	 */
	boolean exists(String ltUserName, String ltPassword, String organizationId) throws GRDatabaseException;

	/**
	 * Whether any organization has a live credential for this account name and (plain) password.
	 */
	boolean existsAcrossOrganizations(String ltUserName, String ltPassword) throws GRDatabaseException;
}
