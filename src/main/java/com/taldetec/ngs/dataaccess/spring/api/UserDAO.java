package com.taldetec.ngs.dataaccess.spring.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.taldetec.ngs.dataaccess.exception.CollaborationException;
import com.taldetec.ngs.dataaccess.exception.GRAuthenticationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.NoDepartmentOwnerException;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;

/**
 * Users: sign-in by name and password or by token, lookups, and the checks made before a user is
 * served or removed.
 */
public interface UserDAO extends GenericDAO {

	User getUserById(String userId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The user with this user name (ignoring case), deleted and rejected users left out.
	 */
	User getUser(String userName) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Sign-in: the user with this user name whose stored password is the given password as
	 * PasswordUtils stores it.
	 * @throws GREntityNotFoundException no such user
	 * @throws GRAuthenticationException wrong password, or a user that cannot sign in
	 *             (pending, rejected, deleted)
	 * @throws GRDatabaseException with USER_DISABLED_EXCEPTION or USER_LOCKED_EXCEPTION for a
	 *             disabled or locked user
	 */
	User getUser(String userName, String password)
			throws GRDatabaseException, GREntityNotFoundException, GRAuthenticationException;

	/**
	 * The user that holds this authentication token (the token of the uploader and the web
	 * services).
	 */
	User authenticateUser(String token) throws GRDatabaseException, GREntityNotFoundException, GRAuthenticationException;

	/**
	 * The user that holds this authentication token, checked as validateUser checks it.
	 */
	User authenticateUserForWorkflow(String token)
			throws GRDatabaseException, GREntityNotFoundException, GRAuthenticationException;

	/**
	 * The user that holds this export token.
	 */
	User authenticateUserForExport(String token)
			throws GRDatabaseException, GREntityNotFoundException, GRAuthenticationException;

	/**
	 * Checks that the user may be served: the user exists and is enabled, the organization is
	 * enabled, the password is not expired and the licence agreement of this build is accepted.
	 * @throws GRDatabaseException carrying the error code of the failed check
	 */
	User validateUser(String userId) throws GRDatabaseException;

	/**
	 * Checks, before the user is removed, that no department is left without an owner (unless
	 * skipDeptOwnerCheck) and that the user is not the only owner of a collaboration.
	 */
	void checkUserOwnedGroups(String userId, boolean skipDeptOwnerCheck) throws NoDepartmentOwnerException,
			CollaborationException, GRDatabaseException, GREntityNotFoundException;

	void createUser(User user) throws GRDatabaseException;

	void updateUser(User user) throws GRDatabaseException;

	/**
	 * Gives the user a new authentication token, stores it on the user and returns it.
	 */
	String generateAuthenticationToken(User user) throws GRDatabaseException;

	/**
	 * Gives the user a new export token, stores it on the user and returns it.
	 */
	String generateAuthenticationTokenForExport(User user) throws GRDatabaseException;

	/**
	 * Users that match the parameter map (see GenericDAO.getList).
	 */
	List<User> getUsers(Map<String, Object> params) throws GRDatabaseException;

	/**
	 * Enabled users of the organization that hold the role.
	 */
	Set<User> getOrganizationUsersByRole(String organizationId, String roleName) throws GRDatabaseException;

	/**
	 * Enabled users of the organization that hold any of the roles.
	 */
	Set<User> getOrganizationUsersByRoles(String organizationId, List<String> roleNames) throws GRDatabaseException;

	/**
	 * Enabled users that can see the folder and hold any of the roles.
	 */
	List<User> getUsersByFolder(String folderId, Set<String> roleNames) throws GRDatabaseException;

	/**
	 * The organization the user belongs to.
	 */
	UserGroup getUserOrganization(User user) throws GRDatabaseException, GREntityNotFoundException;

	boolean isGivenRoleForUser(String userId, String roleName) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Whether the user holds the LT ADMIN role.
	 */
	boolean isLTAdminUser(User user);
}
