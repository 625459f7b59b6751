/*
 * Checks web service callers. Authenticate turns a Base64-encoded token into a User through the
 * user DAO. Authorize checks a User's roles against the roles a resource accepts. login runs a
 * username and password through the JAAS provider and stores the result in the Spring security
 * context. Failures in Authenticate and Authorize come out as a WebServiceException carrying one
 * of the two private messages, while login only logs when no AuthenticatedUser principal is found.
 */
package com.taldetec.ionreporter.ir.webservices.helper.util;

import com.taldetec.ionreporter.ir.webservices.helper.exception.WebServiceException;
import com.taldetec.ionreporter.mgc.services.LoginLogoutService;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRAuthenticationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.mgc.entities.Role;
import com.taldetec.ngs.mgc.entities.User;

import java.security.Principal;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.jaas.DefaultJaasAuthenticationProvider;
import org.springframework.security.authentication.jaas.JaasAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("securityHelper")
public class SecurityHelper {

	@Autowired
	private UserDAO userDAO;

	@Autowired 
	DefaultJaasAuthenticationProvider jaasAuthProvider;

	@Autowired
	private LoginLogoutService loginService;


	private static final Logger LOGGER = Logger
			.getLogger(SecurityHelper.class);

	private static final String ERR_ACCESS_DENIED = "Access denied to requested resource";

	private static final String ERR_INVALID_AUTH_TOKEN = "Provided authentication token is invalid";

	public static final String ERR_EMPTY_FILE_NAMES = "Please provide comma seperated list of absolute file paths";
	public static final String ERR_INVALID_FILE_NAMES = "Please valid absolute file path";


	private static final String ANONYMOUS_ROLE = "ANONYMOUS";


	/**
	 * The token is decoded from Base64 before the DAO lookup, so callers pass the encoded form.
	 * The three data-access exceptions all become the same invalid-token WebServiceException, so a
	 * caller cannot tell a missing user from a database fault. Any other runtime exception passes
	 * through unchanged.
	 */
	@Transactional (readOnly=true, propagation = Propagation.REQUIRED)
	public User Authenticate(String token) throws WebServiceException {

		LOGGER.info("Inside Authenticate()");
		User authenticateUser;

		try {
			token = Util.decodeFromBase64(token);
			authenticateUser = userDAO
					.authenticateUserForExport(token);
			LOGGER.info("Exiting Authenticate() with User ID:"
					+ authenticateUser.getEmailId());

		} catch (GRDatabaseException e) {
			LOGGER.error("GRDatabaseException occurred", e);
			throw new WebServiceException(ERR_INVALID_AUTH_TOKEN);

		} catch (GREntityNotFoundException e) {
			LOGGER.error("GREntityNotFoundException occurred", e);
			throw new WebServiceException(ERR_INVALID_AUTH_TOKEN);

		} catch (GRAuthenticationException e) {
			LOGGER.error("GRAuthenticationException occurred", e);
			throw new WebServiceException(ERR_INVALID_AUTH_TOKEN);
		}

		return authenticateUser;
	}

	/**
	 * Method to validate whether a user is permitted to access a resource.
	 * @param String ...accessibleRoles
	 * @throws WebServiceException 
	 */
	@Transactional (readOnly=true, propagation = Propagation.REQUIRED)
	public void Authorize(final User user, String ... accessibleRoles) throws WebServiceException 
	{
		LOGGER.info("Inside Authorize("+user.getEmailId()+", "+ accessibleRoles.length +")");

		// Access starts as denied, so when no roles are passed the loops never run and the method
		// throws access denied below.
		boolean isAccessible = false;
		if(null != accessibleRoles && accessibleRoles.length > 0){
			// The break inside leaves only the inner loop, so later accessible roles are still
			// evaluated after a match. An unknown name among them still ends in access denied
			// through the catch.
			for(String accessibleRole : accessibleRoles){
				try{
					Set<Role> roleSet = user.getRoleSet();

					for(Role role : roleSet){
						// Each accessible role must be the name of a Constants.User_Roles
						// constant, and its getValue() is compared case-insensitively with the
						// user's role names. valueOf runs first, so an unknown name throws
						// IllegalArgumentException, which the catch turns into access denied. The
						// ANONYMOUS test is reached only after valueOf succeeds, and only for a
						// user with at least one role.
						if(role.getRoleName().equalsIgnoreCase(Constants.User_Roles.valueOf(accessibleRole).getValue()) ||
								ANONYMOUS_ROLE.equalsIgnoreCase(accessibleRole.trim())){
							isAccessible = true;
							break;
						}	
					}
				} catch(Exception e) {
					LOGGER.error("Exception occurred : ", e);
					throw new WebServiceException(ERR_ACCESS_DENIED);
				}
			}

		}

		if(!isAccessible){
			LOGGER.error("ERR_ACCESS_DENIED::isAccessible"+isAccessible);
			throw new WebServiceException(ERR_ACCESS_DENIED);
		}

		LOGGER.info("Exiting Authorize :: isAccessible:"+isAccessible);

	}

	/**
	 * Authenticates through the JAAS provider, installs the returned Authentication in the
	 * thread's security context, then reads it back as a JaasAuthenticationToken so the principals
	 * of its JAAS Subject can be scanned. Each AuthenticatedUser principal is passed to
	 * loginService.login. A rejected password surfaces as the exception the provider throws, while
	 * a success without an AuthenticatedUser principal is only logged.
	 */
	@Transactional (readOnly=false, propagation = Propagation.REQUIRED)
	public void login(String username,String password){
		LOGGER.info("Inside login("+username+")");
		AuthenticatedUser user = null;		
		Authentication auth = new UsernamePasswordAuthenticationToken(username, password);
		
		Authentication JaasAuthenticationObject = jaasAuthProvider.authenticate(auth);

		// The context is filled before the principal loop, so it already holds this authentication
		// when loginService.login runs.
		SecurityContextHolder.getContext().setAuthentication(JaasAuthenticationObject);

		JaasAuthenticationToken jat = (JaasAuthenticationToken) SecurityContextHolder.getContext().getAuthentication();

		for (Principal principal : jat.getLoginContext().getSubject().getPrincipals()) {
			if (principal instanceof AuthenticatedUser) {
				LOGGER.info("User "+username+"Authenticated.");
				user = (AuthenticatedUser) principal; 
				loginService.login(user);
			}
		}

		if(user==null){
			LOGGER.error("User "+username+" login failed.");
		}

	}
}
