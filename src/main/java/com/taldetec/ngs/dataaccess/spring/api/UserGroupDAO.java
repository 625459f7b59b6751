package com.taldetec.ngs.dataaccess.spring.api;

import java.util.List;
import java.util.Map;

import com.taldetec.ngs.dataaccess.exception.GRAuthenticationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.mgc.entities.UserGroup;

/**
 * Organizations, their departments and territories (UserGroup).
 */
public interface UserGroupDAO extends GenericDAO {

	UserGroup getGroupById(String groupId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The group with this name.
	 * @throws GREntityNotFoundException when none has it
	 * @throws org.hibernate.NonUniqueResultException when several have it
	 */
	UserGroup getUserGroup(String groupName) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The organization of the user with this user name or e-mail address.
	 */
	UserGroup getGroupForUser(String userName)
			throws GRDatabaseException, GREntityNotFoundException, GRAuthenticationException;

	/**
	 * The organization of the user with this id.
	 */
	UserGroup getOrganizationGroupForUser(String userId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The organization that the group belongs to: the group itself when it is an organization,
	 * else the organization that holds it as a department.
	 */
	UserGroup getOrganizationGroupForUserGroup(String groupId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Groups that match the parameter map (see GenericDAO.getList).
	 */
	List<UserGroup> getUserGroups(Map<String, Object> params) throws GRDatabaseException;
}
