package com.taldetec.ngs.dataaccess.spring.util;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.FolderDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.mgc.entities.Folder;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;

/**
 * The folders each signed-in user may see (FolderDAO.getAccessibleFoldersForUser), kept in memory
 * per user id: as a set of folder ids and as a folder string, the ids joined by commas (",").
 * populateMapForUser refreshes a user's entry; it is called at sign-in and whenever a user's
 * folders change.
 */
@Component("folderAccessMap")
public class FolderAccessMap {

	private static Logger logger = Logger.getLogger(FolderAccessMap.class);

	/** Separator of the ids in a folder string. */
	public static final String SEPARATOR = ",";

	@Autowired
	private UserDAO userDAO;

	@Autowired
	private FolderDAO folderDAO;

	@Autowired
	private UserGroupDAO userGroupDAO;

	private final Map<String, Set<String>> userFolderIds = new ConcurrentHashMap<String, Set<String>>();

	private final Map<String, String> userFolderStrings = new ConcurrentHashMap<String, String>();

	/**
	 * Reads the folders the user may see and stores them for the user.
	 * @throws GREntityNotFoundException when the user does not exist
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public void populateMapForUser(String userId) throws GRDatabaseException, GREntityNotFoundException {
		User user = userDAO.getUserById(userId);
		Set<String> folderIds = new LinkedHashSet<String>();
		for (Folder folder : folderDAO.getAccessibleFoldersForUser(user)) {
			folderIds.add(folder.getId());
		}
		userFolderIds.put(userId, Collections.unmodifiableSet(folderIds));
		userFolderStrings.put(userId, join(folderIds));
	}

	/**
	 * The ids of the folders the user may see; the entry is made when the user has none yet.
	 * Empty when the user cannot be read.
	 */
	public Set<String> getUserFolderIds(String userId) {
		Set<String> folderIds = userFolderIds.get(userId);
		if (folderIds == null) {
			try {
				populateMapForUser(userId);
			} catch (GRDatabaseException e) {
				logger.error("Folders of user " + userId + " could not be read", e);
			} catch (GREntityNotFoundException e) {
				logger.error("User " + userId + " not found", e);
			}
			folderIds = userFolderIds.get(userId);
		}
		return folderIds == null ? Collections.<String> emptySet() : folderIds;
	}

	/**
	 * The folder strings of the users that have an entry, by user id.
	 */
	public Map<String, String> getUserFolderStringMap() {
		return userFolderStrings;
	}

	/**
	 * The folder string of a collaboration (a group): its default folder.
	 * @throws GREntityNotFoundException when the group does not exist
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public String getFolderStringForCollab(String collaborationId) throws GRDatabaseException, GREntityNotFoundException {
		UserGroup collaboration = userGroupDAO.getGroupById(collaborationId);
		Set<String> folderIds = new LinkedHashSet<String>();
		if (collaboration.getDefaultFolder() != null) {
			folderIds.add(collaboration.getDefaultFolder().getId());
		}
		return join(folderIds);
	}

	/**
	 * The ids of a folder string.
	 */
	public static Set<String> split(String folderString) {
		Set<String> folderIds = new LinkedHashSet<String>();
		if (folderString != null) {
			for (String folderId : folderString.split(SEPARATOR)) {
				if (!folderId.trim().isEmpty()) {
					folderIds.add(folderId.trim());
				}
			}
		}
		return folderIds;
	}

	private static String join(Set<String> folderIds) {
		StringBuilder joined = new StringBuilder();
		for (String folderId : folderIds) {
			if (joined.length() > 0) {
				joined.append(SEPARATOR);
			}
			joined.append(folderId);
		}
		return joined.toString();
	}
}
