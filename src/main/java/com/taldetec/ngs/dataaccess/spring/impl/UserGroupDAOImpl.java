/*
 * Looks up user groups by id, by name ignoring case, or through a user, and climbs the group
 * hierarchy to the organization a group belongs to. Hibernate failures are turned into
 * GRDatabaseException through toDatabaseException, except a non-unique name result, which passes
 * through unchanged. getOrganizationGroupForUserGroup and getParent work as a pair: each step
 * first asks which group lists the current one as a child, and only then follows the parent id.
 */
package com.taldetec.ngs.dataaccess.spring.impl;

import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRAuthenticationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;

/**
 * Hibernate implementation of UserGroupDAO. A department hangs in the child groups of its
 * organization; an organization names its territory as parent, a collaboration its organization.
 */
@Repository("userGroupDAO")
public class UserGroupDAOImpl extends GenericDAOImpl implements UserGroupDAO {

	@Override
	public UserGroup getGroupById(String groupId) throws GRDatabaseException, GREntityNotFoundException {
		return getById(UserGroup.class, groupId);
	}

	@Override
	public UserGroup getUserGroup(String groupName) throws GRDatabaseException, GREntityNotFoundException {
		UserGroup group;
		try {
			// uniqueResult throws NonUniqueResultException when more than one row matches, and
			// ignoreCase makes "Lab" and "lab" the same name, so two groups differing only in case
			// also trigger it.
			group = (UserGroup) getCurrentSession().createCriteria(UserGroup.class)
					.add(Restrictions.eq("groupName", groupName).ignoreCase()).uniqueResult();
		} catch (org.hibernate.NonUniqueResultException e) {
			// Callers tell "several groups have this name" apart from other faults.
			throw e;
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
		// uniqueResult gives null when no row matches, which becomes the not-found error.
		if (group == null) {
			throw new GREntityNotFoundException("Group " + groupName + " not found");
		}
		return group;
	}

	@Override
	public UserGroup getGroupForUser(String userName)
			throws GRDatabaseException, GREntityNotFoundException, GRAuthenticationException {
		// The one argument is tried as both user name and email address, ignoring case, and users
		// with the deleted status are left out before the status check below.
		Criteria criteria = getCurrentSession().createCriteria(User.class)
				.add(Restrictions.or(Restrictions.eq("userName", userName).ignoreCase(),
						Restrictions.eq("emailId", userName).ignoreCase()))
				.add(Restrictions.ne("status", Constants.GenericPublishStatus.DELETED.getValue()));
		User user = firstOrNotFound(User.class, criteria, "User " + userName + " not found");
		// The constant is compared first, so a null status is also refused. Every status other
		// than enabled raises an authentication error naming that status.
		if (!Constants.GenericPublishStatus.ENABLED.getValue().equalsIgnoreCase(user.getStatus())) {
			throw new GRAuthenticationException("User " + userName + " is " + user.getStatus());
		}
		// The user's organization id is used as a group id, so the result is the user's
		// organization group.
		return getGroupById(user.getOrganizationId());
	}

	@Override
	public UserGroup getOrganizationGroupForUser(String userId) throws GRDatabaseException, GREntityNotFoundException {
		User user = getById(User.class, userId);
		return getGroupById(user.getOrganizationId());
	}

	@Override
	public UserGroup getOrganizationGroupForUserGroup(String groupId) throws GRDatabaseException, GREntityNotFoundException {
		UserGroup group = getGroupById(groupId);
		// Walks up through the parents; a chain longer than the groups there are is a loop.
		for (int steps = 0; steps < 100; steps++) {
			// Boolean.TRUE.equals treats a null flag as not an organization, so the walk goes on
			// upward.
			if (Boolean.TRUE.equals(group.getIsOrganization())) {
				return group;
			}
			UserGroup parent = getParent(group);
			if (parent == null) {
				break;
			}
			group = parent;
		}
		// Reached when the chain runs out of parents without an organization, and when 100 steps
		// pass; for example, A held by B and B held by A alternate until the bound ends the loop.
		throw new GREntityNotFoundException("No organization holds group " + groupId);
	}

	@Override
	public List<UserGroup> getUserGroups(Map<String, Object> params) throws GRDatabaseException {
		// Filtering by params is left to the base class getList.
		return getList(UserGroup.class, params, null);
	}

	/**
	 * The group that holds this one among its child groups, else the one its parent id names.
	 */
	private UserGroup getParent(UserGroup group) throws GRDatabaseException, GREntityNotFoundException {
		List<UserGroup> holders;
		try {
			// Membership in a group's child groups is checked before the group's own parentId, so
			// a holder found this way wins over the parent id.
			Query query = getCurrentSession()
					.createQuery("select p from UserGroup p join p.childGroups c where c.id = :groupId");
			query.setParameter("groupId", group.getId());
			holders = list(query);
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
		if (!holders.isEmpty()) {
			// If several groups list this one as a child, the first row is taken; the query sets
			// no order.
			return holders.get(0);
		}
		// No holder and no parent id means the top of the chain: null ends the walk in
		// getOrganizationGroupForUserGroup.
		return group.getParentId() == null ? null : getGroupById(group.getParentId());
	}
}
