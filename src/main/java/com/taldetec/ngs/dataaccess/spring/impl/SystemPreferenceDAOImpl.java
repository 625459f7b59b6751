/*
 * Saves an organization's system preference and resolves its default application version: the
 * version stored on the preference when set, otherwise the first version VersionDAO returns as
 * active. An organization with no preference, or a fallback with no active version, ends in
 * GREntityNotFoundException.
 */
package com.taldetec.ngs.dataaccess.spring.impl;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.SystemPreferenceDAO;
import com.taldetec.ngs.dataaccess.spring.api.VersionDAO;
import com.taldetec.ngs.mgc.entities.SystemPreference;
import com.taldetec.ngs.mgc.entities.Version;

@Repository("systemPreferenceDAO")
public class SystemPreferenceDAOImpl extends GenericDAOImpl implements SystemPreferenceDAO {

	/**
	 * Consulted only when the preference has no default version of its own.
	 */
	@Autowired
	private VersionDAO versionDAO;

	@Override
	public void saveSystemPreference(SystemPreference systemPreference) throws GRDatabaseException {
		saveOrUpdate(systemPreference);
		// A second preference of the organization breaks the unique key here, not at commit.
		flush();
	}

	@Override
	public Version getOrganizationDefaultVersion(String organizationId) throws GRDatabaseException, GREntityNotFoundException {
		// No order is set, so if an organization has several preferences, this query does not
		// decide which one comes first.
		Criteria criteria = getCurrentSession().createCriteria(SystemPreference.class)
				.add(Restrictions.eq("organizationId", organizationId));
		SystemPreference preference = firstOrNotFound(SystemPreference.class, criteria,
				"No system preference for organization " + organizationId);
		if (preference.getDefaultVersion() != null) {
			return preference.getDefaultVersion();
		}
		// Fallback: takes the first element in whatever order getActiveVersion returns.
		List<Version> versions = versionDAO.getActiveVersion();
		if (versions.isEmpty()) {
			throw new GREntityNotFoundException("No active application version");
		}
		return versions.get(0);
	}
}
