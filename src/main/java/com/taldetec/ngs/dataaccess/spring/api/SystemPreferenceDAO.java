package com.taldetec.ngs.dataaccess.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.mgc.entities.SystemPreference;
import com.taldetec.ngs.mgc.entities.Version;

public interface SystemPreferenceDAO extends GenericDAO {

	void saveSystemPreference(SystemPreference systemPreference) throws GRDatabaseException;

	/**
	 * The application version that the organization works with by default: the one its system
	 * preference names, else the latest active version.
	 * @throws GREntityNotFoundException when the organization has no system preference
	 */
	Version getOrganizationDefaultVersion(String organizationId) throws GRDatabaseException, GREntityNotFoundException;
}
