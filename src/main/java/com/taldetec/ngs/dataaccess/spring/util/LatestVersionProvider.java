package com.taldetec.ngs.dataaccess.spring.util;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.VersionDAO;
import com.taldetec.ngs.mgc.entities.Version;

/**
 * The latest application version: the first of the active versions as VersionDAO lists them
 * (latest first). New samples, files and analyses are made for it.
 */
@Component("latestVersionProvider")
public class LatestVersionProvider {

	@Autowired
	private VersionDAO versionDAO;

	/**
	 * @throws GREntityNotFoundException when no version is active
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public Version getLatestVersion() throws GRDatabaseException, GREntityNotFoundException {
		List<Version> versions = versionDAO.getActiveVersion();
		if (versions == null || versions.isEmpty()) {
			throw new GREntityNotFoundException("No active application version");
		}
		return versions.get(0);
	}
}
