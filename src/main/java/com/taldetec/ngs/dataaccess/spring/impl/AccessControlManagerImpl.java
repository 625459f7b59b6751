package com.taldetec.ngs.dataaccess.spring.impl;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.hibernate.metadata.ClassMetadata;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.AccessControlManager;
import com.taldetec.ngs.dataaccess.spring.api.FolderDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.util.FolderAccessMap;
import com.taldetec.ngs.entities.BaseEntity;
import com.taldetec.ngs.mgc.entities.Folder;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.User;

/**
 * Hibernate implementation of AccessControlManager. A user reaches an entity kept in a folder
 * when the folder is one FolderDAO gives the user, or when the entity is factory provided.
 * Sharing makes a new folder that every user who reached the old folder, the sharing user and the
 * users shared with get in their folder sets; the entity is then moved into it by the caller. A
 * stored file (IRFile) is reached by the users of the organization of the user who stored it.
 */
@Repository("accessControlManager")
public class AccessControlManagerImpl<T> extends GenericDAOImpl implements AccessControlManager<T> {

	private static final String FACTORY_PROVIDED = "factoryProvided";

	@Autowired
	private UserDAO userDAO;

	@Autowired
	private FolderDAO folderDAO;

	@Autowired
	private FolderAccessMap folderAccessMap;

	@Override
	public boolean hasAccess(Class<? extends T> entityClass, String userId, String entityId)
			throws GRDatabaseException, GREntityNotFoundException {
		User user = getById(User.class, userId);
		Object entity = getById(entityClass, entityId);
		ClassMetadata metadata = getSessionFactory().getClassMetadata(entityClass);
		if (metadata != null && Arrays.asList(metadata.getPropertyNames()).contains(FACTORY_PROVIDED)
				&& Boolean.TRUE.equals(metadata.getPropertyValue(entity, FACTORY_PROVIDED))) {
			return true;
		}
		if (entity instanceof IRFile) {
			// a stored file is kept in no folder: it belongs to its storer's organization
			String ownerId = ((IRFile) entity).getCreatedBy();
			return ownerId != null && user.getOrganizationId() != null
					&& user.getOrganizationId().equals(getById(User.class, ownerId).getOrganizationId());
		}
		if (!(entity instanceof BaseEntity)) {
			return false;
		}
		String folderId = ((BaseEntity) entity).getFolderId();
		for (Folder folder : folderDAO.getAccessibleFoldersForUser(user)) {
			if (folder.getId().equals(folderId)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String shareEntityWithUser(String prevFolderId, String folderName, User userSharing,
			Set<User> usersToShareWith) throws GRDatabaseException, GREntityNotFoundException {
		Folder folder = new Folder(folderName, userSharing.getOrganizationId());
		saveOrUpdate(folder);
		Map<String, User> recipients = new LinkedHashMap<String, User>();
		for (User user : userDAO.getUsersByFolder(prevFolderId, null)) {
			recipients.put(user.getId(), user);
		}
		recipients.put(userSharing.getId(), userSharing);
		for (User user : usersToShareWith) {
			recipients.put(user.getId(), user);
		}
		for (String userId : recipients.keySet()) {
			User user = getById(User.class, userId);
			user.getFolderSet().add(folder);
			saveOrUpdate(user);
			folderAccessMap.populateMapForUser(userId);
		}
		return folder.getId();
	}

	@Override
	public void unshareEntityFromUsers(String folderId, Set<User> users) throws GRDatabaseException, GREntityNotFoundException {
		for (User given : users) {
			User user = getById(User.class, given.getId());
			for (Iterator<Folder> folders = user.getFolderSet().iterator(); folders.hasNext();) {
				if (folders.next().getId().equals(folderId)) {
					folders.remove();
				}
			}
			saveOrUpdate(user);
			folderAccessMap.populateMapForUser(user.getId());
		}
	}
}
