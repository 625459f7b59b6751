package com.taldetec.ngs.dataaccess.spring.api;

import java.util.Set;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.mgc.entities.User;

/**
 * Access to the entities kept in folders (BaseEntity): a user reaches an entity when its folder
 * is among the user's folders. Sharing moves an entity into a folder the users are given.
 */
public interface AccessControlManager<T> {

	/**
	 * Whether the user reaches the entity of the class with this id.
	 * @throws GREntityNotFoundException when the user or the entity does not exist
	 */
	boolean hasAccess(Class<? extends T> entityClass, String userId, String entityId)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Shares what is in the folder prevFolderId: a new folder of the given name, in the sharing
	 * user's organization, is given to the sharing user and to each user to share with; returns
	 * its id for the entities to move into.
	 */
	String shareEntityWithUser(String prevFolderId, String folderName, User userSharing, Set<User> usersToShareWith)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Takes the folder away from the users.
	 */
	void unshareEntityFromUsers(String folderId, Set<User> users) throws GRDatabaseException, GREntityNotFoundException;
}
