/*
 * Authenticates single sign-on users by looking up the username through the user DAO inside a
 * read-only transaction and converting the stored entity into an AuthenticatedUser. Only the
 * username is read from the credentials, and the password plays no part. A user that is not found
 * becomes InvalidCredentialsException, and a database error becomes ServiceException; both are
 * logged first. Token credentials are always refused.
 */
package com.taldetec.ionreporter.services.security.sso;

import com.taldetec.ionreporter.mgc.services.AuthenticationService;
import com.taldetec.ionreporter.mgc.services.exceptions.InvalidCredentialsException;
import com.taldetec.ionreporter.mgc.services.exceptions.ServiceException;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.TokenCredentials;
import com.taldetec.ionreporter.mgc.services.model.UsernamePasswordCredentials;
import com.taldetec.ionreporter.services.aop.LogExecutionTime;
import com.taldetec.ionreporter.services.security.sso.exception.IRUserWithSSOCredentials;
import com.taldetec.ionreporter.services.util.EntityToServiceObject;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.mgc.entities.User;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("authenticationServiceSSO")
public class AuthenticationSSOServiceImpl implements AuthenticationService {

	private static Logger logger = Logger.getLogger(AuthenticationSSOServiceImpl.class);
	@Autowired
	private UserDAO userDAO;

	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@LogExecutionTime
	public AuthenticatedUser authenticate(
			UsernamePasswordCredentials userNamePasswordCredentials)
			throws InvalidCredentialsException {
		User user = null;
		AuthenticatedUser authenticatedUser = null;
		try {
			user = userDAO.getUser(userNamePasswordCredentials.getUsername());
			// A found user whose entity is not flagged as an SSO user is rejected with
			// IRUserWithSSOCredentials before any conversion takes place.
			if (user != null && !user.isSsoUser()) {
				throw new IRUserWithSSOCredentials();
			}
			authenticatedUser = EntityToServiceObject.UserToServiceObjectAuthenticatedUser(user);
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException " + e.getMessage(), e);
			throw new InvalidCredentialsException();
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException " + e.getMessage(), e);
			throw new ServiceException("GRDatabaseException" + e);
		}
		logger.info("Authenticating user without any error");

		return authenticatedUser;
	}

	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@LogExecutionTime
	public AuthenticatedUser authenticate(TokenCredentials tokenCredentials)
			throws InvalidCredentialsException {
		// Token-based login is never accepted here: every call throws, so callers must use the
		// username form.
		throw new InvalidCredentialsException();
	}

}
