/*
 * Provides the application versions known to the system: the latest version, converted to the
 * service-layer ApplicationVersion by EntityToServiceObject, and the active Version entities from
 * VersionDAO, returned as they come. Lookup failures are logged and rethrown through
 * Util.getErrorCodeException with one fixed error code per method.
 */
package com.taldetec.ionreporter.ir.services.helpers;

import com.taldetec.ionreporter.common.services.model.ApplicationVersion;
import com.taldetec.ionreporter.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.VersionDAO;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.mgc.entities.Version;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("applicationVersionServiceHelper")
public class ApplicationVersionServiceHelper {

	private static Logger logger = Logger.getLogger(ApplicationVersionServiceHelper.class);
	
	@Autowired
	private LatestVersionProvider latestVersionProvider;
	
	@Autowired
	private VersionDAO versionDAO;
	
	/**
	 * This method is used to fetch and return the current
	 * application version (i.e. the latest one) 
	 */
	public ApplicationVersion getCurrentApplicationVersion() {
		ApplicationVersion applicationVersion = null;
		try {
			Version version = latestVersionProvider.getLatestVersion();
			applicationVersion = EntityToServiceObject.versionToServiceObjectApplicationVersion(version);
		} catch (GRDatabaseException | GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException "+ e.getMessage(), e);
			throw Util.getErrorCodeException("30022", logger, e);
		}
		return applicationVersion;
	}

	/**
	 * This method returns a list of all active application
	 * versions  
	 */
	public List<Version> getAvailableApplicationVersions() {
		List<Version> versions = null;
		try {
			versions = versionDAO.getActiveVersion();
		} catch (HibernateException e) {
			logger.error("GREntityNotFoundException "+ e.getMessage(), e);
			throw Util.getErrorCodeException("30023", logger, e);
		} catch (GRDatabaseException e) {
			logger.error("GREntityNotFoundException "+ e.getMessage(), e);
			throw Util.getErrorCodeException("30023", logger, e);
		}
		return versions;
	}
	
}
