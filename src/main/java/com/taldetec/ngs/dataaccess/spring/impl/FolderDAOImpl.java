package com.taldetec.ngs.dataaccess.spring.impl;

import java.util.LinkedHashSet;
import java.util.Set;

import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.FolderDAO;
import com.taldetec.ngs.mgc.entities.Folder;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;

@Repository("folderDAO")
public class FolderDAOImpl extends GenericDAOImpl implements FolderDAO {

	/** The organization that owns the factory provided rows (as Util.getCurrentUserOrgId names it). */
	static final String BUSINESS_ORGANIZATION = "TaldeTec Ion Torrent Business";

	@Override
	public Folder getFolder(String folderId) throws GRDatabaseException, GREntityNotFoundException {
		return getById(Folder.class, folderId);
	}

	/**
	 * The user's folder set (folders shared with the user), the user's default folder, the default
	 * folder of the user's group and that of the organization, and the default folder of the
	 * business organization: the factory provided rows are there, which every user may open (the
	 * services refuse their changes by their factoryProvided flag).
	 */
	@Override
	public Set<Folder> getAccessibleFoldersForUser(User user) throws GRDatabaseException, GREntityNotFoundException {
		// Read again in this session, so that the lazy folder set can be loaded.
		User current = getById(User.class, user.getId());
		Set<Folder> folders = new LinkedHashSet<Folder>();
		if (current.getFolderSet() != null) {
			folders.addAll(current.getFolderSet());
		}
		if (current.getDefaultFolder() != null) {
			folders.add(current.getDefaultFolder());
		}
		UserGroup group = current.getUserGroup();
		if (group != null && group.getDefaultFolder() != null) {
			folders.add(group.getDefaultFolder());
		}
		if (current.getOrganizationId() != null) {
			UserGroup organization = (UserGroup) getCurrentSession().get(UserGroup.class, current.getOrganizationId());
			if (organization != null && organization.getDefaultFolder() != null) {
				folders.add(organization.getDefaultFolder());
			}
		}
		UserGroup business = (UserGroup) getCurrentSession().createCriteria(UserGroup.class)
				.add(Restrictions.eq("groupName", BUSINESS_ORGANIZATION)).uniqueResult();
		if (business != null && business.getDefaultFolder() != null) {
			folders.add(business.getDefaultFolder());
		}
		return folders;
	}
}
