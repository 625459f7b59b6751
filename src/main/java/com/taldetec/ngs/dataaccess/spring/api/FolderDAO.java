package com.taldetec.ngs.dataaccess.spring.api;

import java.util.Set;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.mgc.entities.Folder;
import com.taldetec.ngs.mgc.entities.User;

public interface FolderDAO extends GenericDAO {

	Folder getFolder(String folderId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The folders whose entities the user may see: the user's folder set, the user's default
	 * folder, the default folders of the groups the user is in and that of the business
	 * organization (the factory provided rows).
	 */
	Set<Folder> getAccessibleFoldersForUser(User user) throws GRDatabaseException, GREntityNotFoundException;
}
