/*
 * Hands the authority granter the role set of a signed-in principal, giving an empty set when the
 * user has none and a read-only view otherwise.
 */
package com.taldetec.ionreporter.services.security;

import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.Role;
import com.taldetec.ionreporter.security.services.IRServiceBasedAuthorityGranter;

import java.security.Principal;
import java.util.Collections;
import java.util.Set;

public class RoleRepository implements
        IRServiceBasedAuthorityGranter.RoleRepository {

	@Override
	public Set<Role> findByPrincipal(final Principal principal) {
		// The cast assumes every principal passed in is an AuthenticatedUser; any other type
		// raises ClassCastException.
		AuthenticatedUser authenticatedUser = (AuthenticatedUser) principal;
		final Set<Role> roles = authenticatedUser.getRoles();
		if (roles == null) {
			return Collections.emptySet();
		} else {
			return Collections.unmodifiableSet(roles);
		}
	}
}
