/*
 * Authenticates a caller by username and password or by a workflow token, looking the User up
 * through UserDAO and converting it with EntityToServiceObject. Both paths map data-access
 * exceptions the same way for bad credentials. Authentication and not-found failures become
 * InvalidCredentialsException, while database failures become service-level errors. The password
 * path runs in a writable transaction and the token path in a read-only one.
 */
package com.taldetec.ionreporter.services.impl;

import com.taldetec.ionreporter.mgc.services.AuthenticationService;
import com.taldetec.ionreporter.mgc.services.exceptions.InvalidCredentialsException;
import com.taldetec.ionreporter.mgc.services.exceptions.ServiceException;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.TokenCredentials;
import com.taldetec.ionreporter.mgc.services.model.UsernamePasswordCredentials;
import com.taldetec.ionreporter.services.aop.LogExecutionTime;
import com.taldetec.ionreporter.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRAuthenticationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.mgc.entities.User;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("authenticationService")
public class AuthenticationServiceImpl implements AuthenticationService {
	private static Logger logger = Logger.getLogger(AuthenticationServiceImpl.class);
	
	@Autowired
	private UserDAO userDAO;

	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@LogExecutionTime
	public AuthenticatedUser authenticate(UsernamePasswordCredentials username) throws InvalidCredentialsException {
		User user = null;
		AuthenticatedUser authenticatedUser = null;
		// When userDAO is null the lookup is skipped entirely, the success message is still logged
		// and null is returned, so callers must handle a null result.
		if (userDAO != null){
			try{
				user = userDAO.getUser(username.getUsername(), username.getPassword());
				authenticatedUser = EntityToServiceObject.UserToServiceObjectAuthenticatedUser(user);
			}catch(GRAuthenticationException e){
				logger.error("GRAuthenticationException "+e.getMessage(), e);
				throw new InvalidCredentialsException();
			}catch(GREntityNotFoundException e){
				logger.error("GREntityNotFoundException "+e.getMessage(), e);
				throw new InvalidCredentialsException();
			}catch(GRDatabaseException e){
				logger.error("GRDatabaseException "+e.getMessage(), e);
				// The database exception is folded into the message text of the ServiceException
				// rather than passed as its cause.
				throw new ServiceException("GRDatabaseException"+e);
			}
		}
		logger.info("Authenticating user without any error");
		return authenticatedUser;
	}

	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@LogExecutionTime
	public AuthenticatedUser authenticate(TokenCredentials tokenCredential) throws InvalidCredentialsException {
		AuthenticatedUser authenticatedUser = null;
		String token = tokenCredential.getToken();
		// A null token and a missing userDAO take the same else branch, so the
		// NULL_AUTHENTICATION_TOKEN error is also raised when only the DAO is absent.
		if(null != token && null != this.userDAO){
			try {
				User user = this.userDAO.authenticateUserForWorkflow(tokenCredential.getToken());
				authenticatedUser =  EntityToServiceObject.UserToServiceObjectAuthenticatedUser(user);
			}catch (GRDatabaseException e) {
				logger.error("GRDatabaseException "+e.getMessage(), e);
				// Database errors here go through Util.convertUserValidationException instead of
				// being wrapped in ServiceException as on the password path.
				throw com.taldetec.ionreporter.services.util.Util.convertUserValidationException(e);
			}catch (GREntityNotFoundException e) {
				logger.error("GREntityNotFoundException "+e.getMessage(), e);
				throw new InvalidCredentialsException();
			}catch (GRAuthenticationException e) {
				logger.error("GRAuthenticationException "+e.getMessage(), e);
				throw new InvalidCredentialsException();
			}
		}else{
			logger.error("Authentication Token is null");
			throw  com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
					EConstant.AuthenticationServiceException.NULL_AUTHENTICATION_TOKEN.getValue(), logger, null);
		}
		return authenticatedUser;
	}

}
