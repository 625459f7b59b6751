package com.taldetec.ionreporter.mgc.services.model;

import java.security.Principal;

/**
 * The signed-in user as the security context holds it: the login module puts it in the JAAS
 * subject as a principal (or the SSO token carries it), and Util.getRequestor hands it to the
 * services. Its roles decide the authorities granted; its name is the user name.
 */
public class AuthenticatedUser extends User implements Principal {

	private static final long serialVersionUID = 2096744405806352013L;

	@Override
	public String getName() {
		return getUserName();
	}
}
