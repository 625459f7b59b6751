package com.taldetec.ngs.dataaccess.spring.api;

import java.util.Set;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.mgc.entities.Role;

public interface RoleDAO extends GenericDAO {

	/**
	 * The role with this name (Constants.User_Roles values).
	 */
	Role getRole(String roleName) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The roles with these names; every name must name a role.
	 */
	Set<Role> getRoles(Set<String> roleNames) throws GRDatabaseException, GREntityNotFoundException;
}
