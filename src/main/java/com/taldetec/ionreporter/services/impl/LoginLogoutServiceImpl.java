/*
 * Signs a user in and out inside read-write transactions that join any transaction already
 * running. login loads the user entity for the authenticated id through the user DAO, stamps and
 * saves the last-login date, builds the folder access map for that user, and only then converts
 * the entity into the service-model User it returns. logout takes the current requestor from Util,
 * checks in that user's analyses and deletes all of their sessions. Database failures are logged
 * and turned into exceptions built by Util.
 */
package com.taldetec.ionreporter.services.impl;

import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ionreporter.mgc.services.LoginLogoutService;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.User;
import com.taldetec.ionreporter.services.aop.LogExecutionTime;
import com.taldetec.ionreporter.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserSessionDAO;
import com.taldetec.ngs.dataaccess.spring.util.FolderAccessMap;

import java.util.Date;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("loginLogoutService") public class LoginLogoutServiceImpl implements LoginLogoutService {
	private static Logger logger = Logger.getLogger(LoginLogoutServiceImpl.class);

	@Autowired private UserDAO userDAO;
	@Autowired private UserGroupDAO userGroupDAO;

	/**
	 * Shared injected component that login fills for each user who signs in, by user id, after the
	 * last-login date has been saved.
	 */
	@Autowired
	private FolderAccessMap folderAccessMap;
	
	@Autowired private UserSessionDAO userSessionDAO;
	@Autowired private AnalysisServiceHelper analysisServiceHelper;
	
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@LogExecutionTime
	public User login(AuthenticatedUser authenticatedUser) {
		com.taldetec.ionreporter.mgc.services.model.User modelUser = null;
		com.taldetec.ngs.mgc.entities.User user = null;

		try {			
			user = userDAO.validateUser(authenticatedUser.getId());
			user.setLastLoginDate(new Date());
			userDAO.saveOrUpdate(user);
			try {
				//build the folder access map for the user
				folderAccessMap.populateMapForUser(user.getId());
			} catch (GREntityNotFoundException e) {
				// A missing entity while building the map is rewrapped as a GRDatabaseException
				// with ENTITY_NOT_FOUND, so the outer catch logs it a second time and converts it
				// the same way as a failed validation.
				logger.error("User Validation failed for user: " + authenticatedUser.getUserName() + ", cause: " + e.getMessage());
				GRDatabaseException.ErrorCode ec = GRDatabaseException.ErrorCode.ENTITY_NOT_FOUND_EXCEPTION;
				throw new GRDatabaseException(ec);
			}
		} catch (GRDatabaseException e) {
			logger.error("User Validation failed for user: " + authenticatedUser.getUserName() + ", cause: "+ e.getMessage());
			// Util builds the exception that is thrown here, so the conversion at the end of the
			// method is reached only when validation, the save and the map build all succeeded.
			throw Util.convertUserValidationException(e);
		}
		
		modelUser = EntityToServiceObject.UserToServiceObjectUser(user);		
		return modelUser;
	}

	
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    @LogExecutionTime
	public void logout() {		
		//Clean up the requesting user's analyses and sessions
		AuthenticatedUser authenticatedUserAlready = Util.getRequestor();
		if (authenticatedUserAlready.getUserName() != null) {
			try {
				// Loading the user first means a missing user raises GREntityNotFoundException
				// before any analyses are checked in or sessions removed.
				com.taldetec.ngs.mgc.entities.User user = userDAO.getUserById(authenticatedUserAlready.getId());

				//check in the user's analyses automatically
				analysisServiceHelper.autoCheckinAnalysis(authenticatedUserAlready.getId());
				
				//delete usersession   
				userSessionDAO.deleteUsersAllSession(user.getId());
			} catch(GREntityNotFoundException e) {
				logger.error("GREntityNotFoundException " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(),logger, e);
			} catch(GRDatabaseException e) {
				logger.error("GRDatabaseException " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(),logger, e);
			} catch(ErrorCodeException e) {
				throw e;
			} catch (Exception e) {
				logger.error("Exception " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(),logger, e);	
			} 
		} else {
			// This branch runs only when the user name is null, so the exception is created with a
			// null message.
			throw new UsernameNotFoundException(authenticatedUserAlready.getUserName());
		}
	}
}
