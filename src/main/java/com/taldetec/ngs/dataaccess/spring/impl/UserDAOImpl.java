package com.taldetec.ngs.dataaccess.spring.impl;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.binary.Hex;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.CollaborationException;
import com.taldetec.ngs.dataaccess.exception.GRAuthenticationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException.ErrorCode;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.NoDepartmentOwnerException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.util.PasswordUtils;
import com.taldetec.ngs.mgc.entities.Role;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.util.VersionConstant;

/**
 * Hibernate implementation of UserDAO.
 *
 * A user signs in when the stored password equals (ignoring case) the password as PasswordUtils
 * encrypts it, the way the services store and compare passwords. The user's status
 * (Constants.GenericPublishStatus) decides the rest: ENABLED users are served; DISABLED and
 * LOCKED users, and DELETED ones, are refused with the matching error code; PENDING and REJECTED
 * accounts cannot sign in.
 */
@Repository("userDAO")
public class UserDAOImpl extends GenericDAOImpl implements UserDAO {

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final int TOKEN_BYTES = 32;

	private static final String ENABLED = Constants.GenericPublishStatus.ENABLED.getValue();
	private static final String DISABLED = Constants.GenericPublishStatus.DISABLED.getValue();
	private static final String LOCKED = Constants.GenericPublishStatus.LOCKED.getValue();
	private static final String DELETED = Constants.GenericPublishStatus.DELETED.getValue();
	private static final String REJECTED = Constants.GenericPublishStatus.REJECTED.getValue();

	@Autowired
	private PasswordUtils passwordUtils;

	@Override
	public User getUserById(String userId) throws GRDatabaseException, GREntityNotFoundException {
		return getById(User.class, userId);
	}

	@Override
	public User getUser(String userName) throws GRDatabaseException, GREntityNotFoundException {
		return findByUserName(userName, true);
	}

	@Override
	public User getUser(String userName, String password)
			throws GRDatabaseException, GREntityNotFoundException, GRAuthenticationException {
		User user = findByUserName(userName, false);
		if (user.isSsoUser()) {
			throw new GRAuthenticationException("User " + userName + " signs in through single sign-on");
		}
		String stored = user.getPassword();
		String given = password == null ? null : passwordUtils.encrypt(password);
		if (stored == null || given == null || !stored.equalsIgnoreCase(given)) {
			throw new GRAuthenticationException("Wrong password for user " + userName);
		}
		checkStatus(user);
		return user;
	}

	@Override
	public User authenticateUser(String token)
			throws GRDatabaseException, GREntityNotFoundException, GRAuthenticationException {
		User user = findByToken("authenticationToken", token);
		if (!ENABLED.equalsIgnoreCase(user.getStatus())) {
			throw new GRAuthenticationException("User of the token is " + user.getStatus());
		}
		return user;
	}

	@Override
	public User authenticateUserForWorkflow(String token)
			throws GRDatabaseException, GREntityNotFoundException, GRAuthenticationException {
		User user = findByToken("authenticationToken", token);
		return validateUser(user.getId());
	}

	@Override
	public User authenticateUserForExport(String token)
			throws GRDatabaseException, GREntityNotFoundException, GRAuthenticationException {
		User user = findByToken("exportAuthenticationToken", token);
		if (!ENABLED.equalsIgnoreCase(user.getStatus())) {
			throw new GRAuthenticationException("User of the token is " + user.getStatus());
		}
		return user;
	}

	@Override
	public User validateUser(String userId) throws GRDatabaseException {
		User user;
		try {
			user = getUserById(userId);
		} catch (GREntityNotFoundException e) {
			throw new GRDatabaseException(ErrorCode.ENTITY_NOT_FOUND_EXCEPTION, e.getMessage(), e);
		}
		try {
			checkStatus(user);
		} catch (GRAuthenticationException e) {
			throw new GRDatabaseException(ErrorCode.AUTHENTICATION_EXCEPTION, e.getMessage(), e);
		}
		UserGroup organization;
		try {
			organization = getById(UserGroup.class, user.getOrganizationId());
		} catch (GREntityNotFoundException e) {
			throw new GRDatabaseException(ErrorCode.ENTITY_NOT_FOUND_EXCEPTION,
					"Organization of user " + user.getUserName() + " not found", e);
		}
		if (DISABLED.equalsIgnoreCase(organization.getStatus())) {
			throw new GRDatabaseException(ErrorCode.ORGANIZATION_DISABLED_EXCEPTION, organization.getGroupName());
		}
		if (DELETED.equalsIgnoreCase(organization.getStatus())) {
			throw new GRDatabaseException(ErrorCode.ORGANIZATION_DELETED_EXCEPTION, organization.getGroupName());
		}
		if (user.isPasswordExpired()) {
			throw new GRDatabaseException(ErrorCode.PASSWORD_EXPIRED_EXCEPTION, user.getUserName());
		}
		String buildId;
		try {
			buildId = VersionConstant.getBuildId();
		} catch (IOException e) {
			throw new GRDatabaseException(ErrorCode.VERSION_FILE_NOT_FOUND_EXCEPTION, e.getMessage(), e);
		}
		if (!user.isEulaAccepted(buildId)) {
			throw new GRDatabaseException(ErrorCode.EULA_NOT_ACCEPPTED_EXCEPTION, user.getUserName());
		}
		return user;
	}

	@Override
	public void checkUserOwnedGroups(String userId, boolean skipDeptOwnerCheck) throws NoDepartmentOwnerException,
			CollaborationException, GRDatabaseException, GREntityNotFoundException {
		User user = getUserById(userId);
		List<UserGroup> ownedGroups;
		try {
			Query query = getCurrentSession().createQuery(
					"select distinct g from UserGroup g join g.owners o where o.id = :userId and g.status <> :deleted");
			query.setParameter("userId", userId);
			query.setParameter("deleted", DELETED);
			ownedGroups = list(query);
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
		for (UserGroup group : ownedGroups) {
			if (Boolean.TRUE.equals(group.getIsOrganization()) || !isSoleOwner(group, user)) {
				continue;
			}
			// A collaboration names the organization it belongs to as parent; a department hangs
			// in its organization's child groups.
			if (group.getParentId() != null) {
				throw new CollaborationException("User " + user.getUserName() + " is the only owner of collaboration "
						+ group.getGroupName());
			}
			if (!skipDeptOwnerCheck) {
				throw new NoDepartmentOwnerException("User " + user.getUserName() + " is the only owner of department "
						+ group.getGroupName());
			}
		}
	}

	@Override
	public void createUser(User user) throws GRDatabaseException {
		try {
			getCurrentSession().save(user);
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	public void updateUser(User user) throws GRDatabaseException {
		try {
			getCurrentSession().update(user);
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	public String generateAuthenticationToken(User user) throws GRDatabaseException {
		String token = newToken();
		user.setAuthenticationToken(token);
		saveOrUpdate(user);
		return token;
	}

	@Override
	public String generateAuthenticationTokenForExport(User user) throws GRDatabaseException {
		String token = newToken();
		user.setExportAuthenticationToken(token);
		saveOrUpdate(user);
		return token;
	}

	@Override
	public List<User> getUsers(Map<String, Object> params) throws GRDatabaseException {
		return getList(User.class, params, null);
	}

	@Override
	public Set<User> getOrganizationUsersByRole(String organizationId, String roleName) throws GRDatabaseException {
		return getOrganizationUsersByRoles(organizationId, Arrays.asList(roleName));
	}

	@Override
	public Set<User> getOrganizationUsersByRoles(String organizationId, List<String> roleNames)
			throws GRDatabaseException {
		try {
			Query query = getCurrentSession().createQuery("select distinct u from User u join u.roleSet r"
					+ " where u.organizationId = :organizationId and u.status = :enabled and r.roleName in (:roleNames)");
			query.setParameter("organizationId", organizationId);
			query.setParameter("enabled", ENABLED);
			query.setParameterList("roleNames", nonEmpty(roleNames));
			return new LinkedHashSet<User>(this.<User> list(query));
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	public List<User> getUsersByFolder(String folderId, Set<String> roleNames) throws GRDatabaseException {
		try {
			StringBuilder hql = new StringBuilder("select distinct u from User u left join u.folderSet f")
					.append(" left join u.defaultFolder df left join u.userGroup ug left join ug.defaultFolder gf")
					.append(" where u.status = :enabled and (f.id = :folderId or df.id = :folderId or gf.id = :folderId")
					.append(" or u.organizationId in (select o.id from UserGroup o where o.defaultFolder.id = :folderId))");
			if (roleNames != null) {
				hql.append(" and exists (select r.id from User ru join ru.roleSet r where ru.id = u.id")
						.append(" and r.roleName in (:roleNames))");
			}
			Query query = getCurrentSession().createQuery(hql.toString());
			query.setParameter("enabled", ENABLED);
			query.setParameter("folderId", folderId);
			if (roleNames != null) {
				query.setParameterList("roleNames", nonEmpty(roleNames));
			}
			return list(query);
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	public UserGroup getUserOrganization(User user) throws GRDatabaseException, GREntityNotFoundException {
		return getById(UserGroup.class, user.getOrganizationId());
	}

	@Override
	public boolean isGivenRoleForUser(String userId, String roleName) throws GRDatabaseException, GREntityNotFoundException {
		return hasRole(getUserById(userId), roleName);
	}

	@Override
	public boolean isLTAdminUser(User user) {
		return hasRole(user, Constants.User_Roles.SU_ROLE.getValue());
	}

	private static boolean hasRole(User user, String roleName) {
		if (user.getRoleSet() != null) {
			for (Role role : user.getRoleSet()) {
				if (role.getRoleName() != null && role.getRoleName().equalsIgnoreCase(roleName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Refuses a user whose status does not let him in.
	 */
	private static void checkStatus(User user) throws GRDatabaseException, GRAuthenticationException {
		String status = user.getStatus();
		if (DISABLED.equalsIgnoreCase(status)) {
			throw new GRDatabaseException(ErrorCode.USER_DISABLED_EXCEPTION, user.getUserName());
		}
		if (LOCKED.equalsIgnoreCase(status)) {
			throw new GRDatabaseException(ErrorCode.USER_LOCKED_EXCEPTION, user.getUserName());
		}
		if (DELETED.equalsIgnoreCase(status)) {
			throw new GRDatabaseException(ErrorCode.USER_DELETED_EXCEPTION, user.getUserName());
		}
		if (!ENABLED.equalsIgnoreCase(status)) {
			throw new GRAuthenticationException("User " + user.getUserName() + " is " + status);
		}
	}

	private static boolean isSoleOwner(UserGroup group, User user) {
		Set<User> owners = group.getOwners();
		if (owners == null) {
			return false;
		}
		for (User owner : owners) {
			if (!owner.getId().equals(user.getId()) && !DELETED.equalsIgnoreCase(owner.getStatus())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The user with this user name, ignoring case; with liveOnly, deleted and rejected users are
	 * left out. Of several, the newest.
	 */
	private User findByUserName(String userName, boolean liveOnly) throws GRDatabaseException, GREntityNotFoundException {
		if (userName == null) {
			throw new GREntityNotFoundException("User with name null not found");
		}
		Criteria criteria = getCurrentSession().createCriteria(User.class)
				.add(Restrictions.eq("userName", userName.trim()).ignoreCase());
		if (liveOnly) {
			criteria.add(Restrictions.not(Restrictions.in("status", new Object[] { DELETED, REJECTED })));
		}
		criteria.addOrder(org.hibernate.criterion.Order.desc("createdOn"));
		return firstOrNotFound(User.class, criteria, "User " + userName + " not found");
	}

	private User findByToken(String tokenProperty, String token) throws GRDatabaseException, GREntityNotFoundException {
		if (token == null || token.isEmpty()) {
			throw new GREntityNotFoundException("No user for an empty token");
		}
		Criteria criteria = getCurrentSession().createCriteria(User.class).add(Restrictions.eq(tokenProperty, token));
		return firstOrNotFound(User.class, criteria, "No user holds the token");
	}

	private static String newToken() {
		byte[] bytes = new byte[TOKEN_BYTES];
		RANDOM.nextBytes(bytes);
		return Hex.encodeHexString(bytes);
	}

	private static Collection<String> nonEmpty(Collection<String> values) {
		// An empty IN list is not valid SQL; a value no row has stands for it.
		return values == null || values.isEmpty() ? Arrays.asList("\u0000") : values;
	}
}
