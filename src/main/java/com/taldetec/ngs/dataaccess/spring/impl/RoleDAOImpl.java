/*
 * Finds roles by name, either one at a time or as a whole set. It raises GREntityNotFoundException
 * when any requested name has no role.
 */
package com.taldetec.ngs.dataaccess.spring.impl;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.RoleDAO;
import com.taldetec.ngs.mgc.entities.Role;

@Repository("roleDAO")
public class RoleDAOImpl extends GenericDAOImpl implements RoleDAO {

	@Override
	public Role getRole(String roleName) throws GRDatabaseException, GREntityNotFoundException {
		Criteria criteria = getCurrentSession().createCriteria(Role.class).add(Restrictions.eq("roleName", roleName));
		// The criteria has no order, so if several roles share a name the first row the database
		// returns is used.
		return firstOrNotFound(Role.class, criteria, "Role " + roleName + " not found");
	}

	@Override
	@SuppressWarnings("unchecked")
	public Set<Role> getRoles(Set<String> roleNames) throws GRDatabaseException, GREntityNotFoundException {
		// A null or empty set never reaches the database and returns a new, modifiable empty set.
		if (roleNames == null || roleNames.isEmpty()) {
			return new LinkedHashSet<Role>();
		}
		List<Role> roles;
		try {
			roles = getCurrentSession().createCriteria(Role.class).add(Restrictions.in("roleName", roleNames)).list();
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
		// Only the counts are compared. For example, names {"A","B"} with just A stored give one
		// row against two names, and the call fails without saying which name is missing.
		if (roles.size() != roleNames.size()) {
			throw new GREntityNotFoundException("Not every role of " + roleNames + " exists");
		}
		return new LinkedHashSet<Role>(roles);
	}
}
