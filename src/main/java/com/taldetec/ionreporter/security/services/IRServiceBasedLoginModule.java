package com.taldetec.ionreporter.security.services;

import com.taldetec.ionreporter.mgc.services.AuthenticationService;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.TokenCredentials;
import com.taldetec.ionreporter.mgc.services.model.UsernamePasswordCredentials;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;

/**
 * Signs a user in through the authentication service: the name and password of the callbacks are
 * checked by AuthenticationService; with no name the password is taken as an authentication token
 * and checked by the token's AuthenticationService.
 * On commit the AuthenticatedUser becomes a principal of the subject, where Util.getRequestor finds
 * it and the authority granters read its roles.
 *
 * The services come in the options AUTHENTICATION_SERVICE_OPTION and
 * TOKEN_AUTHENTICATION_SERVICE_OPTION of the login configuration.
 */
public class IRServiceBasedLoginModule implements IRLoginModule {

	/** Option of the login configuration that holds the AuthenticationService. */
	public static final String AUTHENTICATION_SERVICE_OPTION = "authenticationService";

	/** Option of the login configuration that holds the AuthenticationService of tokens. */
	public static final String TOKEN_AUTHENTICATION_SERVICE_OPTION = "tokenAuthenticationService";

	private static Logger logger = Logger.getLogger(IRServiceBasedLoginModule.class);

	private Subject subject;
	private CallbackHandler callbackHandler;
	private AuthenticationService authenticationService;
	private AuthenticationService tokenAuthenticationService;

	private AuthenticatedUser user;
	private boolean committed;

	@Override
	public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState,
			Map<String, ?> options) {
		this.subject = subject;
		this.callbackHandler = callbackHandler;
		this.authenticationService = (AuthenticationService) options.get(AUTHENTICATION_SERVICE_OPTION);
		this.tokenAuthenticationService = (AuthenticationService) options.get(TOKEN_AUTHENTICATION_SERVICE_OPTION);
	}

	@Override
	public boolean login() throws LoginException {
		if (authenticationService == null || tokenAuthenticationService == null) {
			throw new LoginException("No " + AUTHENTICATION_SERVICE_OPTION + " or " + TOKEN_AUTHENTICATION_SERVICE_OPTION
					+ " in the login configuration");
		}
		NameCallback nameCallback = new NameCallback("name");
		PasswordCallback passwordCallback = new PasswordCallback("password", false);
		try {
			callbackHandler.handle(new Callback[] { nameCallback, passwordCallback });
		} catch (Exception e) {
			LoginException loginException = new LoginException("Cannot read the credentials");
			loginException.initCause(e);
			throw loginException;
		}
		String name = nameCallback.getName();
		char[] secret = passwordCallback.getPassword();
		String password = secret == null ? null : new String(secret);
		passwordCallback.clearPassword();

		try {
			if (name == null || name.trim().isEmpty()) {
				user = tokenAuthenticationService.authenticate(new TokenCredentials(password));
			} else {
				UsernamePasswordCredentials credentials = new UsernamePasswordCredentials();
				credentials.setUsername(name);
				credentials.setPassword(password);
				user = authenticationService.authenticate(credentials);
			}
		} catch (RuntimeException e) {
			logger.info("Sign-in refused for " + name + ": " + e.getMessage());
			FailedLoginException loginException = new FailedLoginException(e.getMessage());
			loginException.initCause(e);
			throw loginException;
		}
		if (user == null) {
			throw new FailedLoginException("No user for the given credentials");
		}
		return true;
	}

	@Override
	public boolean commit() throws LoginException {
		if (user == null) {
			return false;
		}
		subject.getPrincipals().add(user);
		committed = true;
		return true;
	}

	@Override
	public boolean abort() throws LoginException {
		if (user == null) {
			return false;
		}
		logout();
		return true;
	}

	@Override
	public boolean logout() throws LoginException {
		if (committed) {
			subject.getPrincipals().remove(user);
		}
		user = null;
		committed = false;
		return true;
	}
}
