package com.taldetec.ionreporter.security.services;

import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.Role;

import java.security.Principal;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Grants the signed-in user's roles as authorities: for the AuthenticatedUser principal of a JAAS
 * subject, the role repository gives the roles and each becomes the authority of its name
 * (ROLE_ANALYZE, ...), which is what the services' hasAnyRole checks name. Other principals of the
 * subject get no authority.
 */
public class IRServiceBasedAuthorityGranter implements IRAuthorityGranter {

	/**
	 * Looks up the roles that a principal holds.
	 */
	public interface RoleRepository {
		Set<Role> findByPrincipal(Principal principal);
	}

	private RoleRepository roleRepository;

	public void setRoleRepository(RoleRepository roleRepository) {
		this.roleRepository = roleRepository;
	}

	@Override
	public Set<String> grant(Principal principal) {
		if (!(principal instanceof AuthenticatedUser)) {
			return Collections.emptySet();
		}
		Set<Role> roles = roleRepository.findByPrincipal(principal);
		Set<String> authorities = new HashSet<String>();
		if (roles != null) {
			for (Role role : roles) {
				authorities.add(role.name());
			}
		}
		return authorities;
	}
}
