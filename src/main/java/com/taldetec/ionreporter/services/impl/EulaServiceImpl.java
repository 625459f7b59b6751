/*
 * Finds the license text a user must accept and records that acceptance. get() builds a path under
 * the MGC version root from properties held in a static field, and returns the file's absolute
 * path as the EULA id. It picks the terms-and-conditions file on cloud deployments and the EULA
 * file otherwise. accept() adds a UserEula stamped with the current build id and time to the
 * requesting user and saves the user. Lookup failures become error-code exceptions.
 */
package com.taldetec.ionreporter.services.impl;

import com.taldetec.comergent.service.ComergentUtil;
import com.taldetec.ionreporter.mgc.services.EulaService;
import com.taldetec.ionreporter.mgc.services.model.EULA;
import com.taldetec.ionreporter.services.model.impl.EULAImpl;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserEula;
import com.taldetec.ngs.mgc.util.VersionConstant;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("eulaService")
public class EulaServiceImpl implements
		EulaService {

	private static Logger logger = Logger.getLogger(EulaServiceImpl.class);
	/**
	 * Filled during class initialisation: getVersionProperties sees the field still null at that
	 * moment, so the config is fetched once on class load and shared by all instances.
	 */
	private static Properties version_properties = getVersionProperties();
	
	@Autowired
	private UserDAO userDAO;
	@Autowired
	private ComergentUtil comergentUtil;
	
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@Override
	public EULA get() {
		logger.info("get() execution started");
		EULA eulaFile = new EULAImpl();
		File file = null;
		String filePath = null;
		// Only the file name differs between branches. Cloud uses the TermsAndConditionFile
		// property and local uses EulaFile, both inside the directory named by the licenses
		// property, as root/licenses-value/file-value.
		if (comergentUtil.isCloudDeployment()) {
			filePath = VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH
					+  File.separator
					+ version_properties.getProperty("licenses")
					+ File.separator
					+ version_properties.getProperty("TermsAndConditionFile");

			logger.info("Application is hosted filepath : " + filePath);
		} else {
			filePath = VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH
					+ File.separator
					+ version_properties.getProperty("licenses")
					+ File.separator
					+ version_properties.getProperty("EulaFile");
			logger.info("Application is local filepath : " + filePath);
		}
		file = new File(filePath);

		// Existence is the only check made. The id set here is the absolute path, so the EULA is
		// identified by its location on disk.
		if (file.exists()) {
			eulaFile.setId(file.getAbsolutePath());

			eulaFile.setName(file.getName());
			logger.info("Eula filePath :" + file.getAbsolutePath());
			logger.info("getEULAFile() execution finished");
			return eulaFile;
		}
		logger.info("EULAFile not found with file path "
				+ file.getAbsolutePath());
		// A missing file raises EULA_FILE_NOT_FOUND instead of returning an empty or null EULA.
		throw Util.getErrorCodeException(
				EConstant.UserEULAException.EULA_FILE_NOT_FOUND.getValue(),
				logger, null);
	}
	
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@Override
	public void accept(EULA eula) {
		logger.info("accept() execution started");
		Set<UserEula> eulaSet = null;
		UserEula userEula = null;
		User user;
		String userId = null;
		try {
			userEula = new UserEula();
			// The user is always the current requestor, and the recorded version is the running
			// build id from VersionConstant.
			userId = Util.getRequestor().getId();
			user = this.userDAO.getUserById(userId);
			eulaSet = user.getAcceptedEulas();
			// A user with no earlier acceptances may return null, so a new set is created to make
			// the add below work.
			if (eulaSet == null) {
				eulaSet = new HashSet<UserEula>();
			}
			userEula.setAcceptedDate(new Date());
			userEula.setEulaVersion(VersionConstant.getBuildId());
			userEula.setUserId(user);
			eulaSet.add(userEula);
			user.setAcceptedEulas(eulaSet);
			// Acceptance also refreshes the last login date, and both changes are persisted by the
			// single saveOrUpdate call.
			user.setLastLoginDate(new Date());
			this.userDAO.saveOrUpdate(user);
			return;
		} catch (GRDatabaseException e) {
			logger.error("Failed to get user with exception " + e.getMessage(), e);
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
					logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error("Failed to get user with exception " + e.getMessage(), e);
			throw  Util.getErrorCodeException(
					EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(),
					logger, e);
		} catch (IOException e) {
			logger.error("Failed to get user with exception " + e.getMessage(), e);
			throw Util.getErrorCodeException(
					EConstant.UserEULAException.EULA_FILE_NOT_FOUND.getValue(),
					logger, e);
		}
	}
	
/**
 * Lazy loader for the MGC property file; it fetches only while the static field is still null.
 */
private static Properties getVersionProperties() {
		
		if (version_properties == null) {
			version_properties = VersionConstant.fetchConfig(VersionConstant.MGC_PROPERTY_FILE_NAME);
			
		}
		return version_properties;

	}
	
	

}
