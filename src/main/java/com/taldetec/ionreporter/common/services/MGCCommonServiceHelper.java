/*
 * A Spring service that shares and unshares folders between users through the
 * AccessControlManager. shareEntity loads the sharing user and asks the manager to share the
 * previous folder under a new random name, returning the resulting folder id. unshareEntity
 * removes the given users' access to a folder. Both methods run in a read-write transaction that
 * joins any one already open, and both validate their arguments before any data access.
 */
package com.taldetec.ionreporter.common.services;

import com.taldetec.ionreporter.services.aop.LogExecutionTime;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.AccessControlManager;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.entities.BaseEntity;
import com.taldetec.ngs.mgc.entities.User;

import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service( "mgcCommonServiceHelper" )
public class MGCCommonServiceHelper {

	private static final Logger LOGGER = Logger.getLogger( MGCCommonServiceHelper.class );
	
	@Autowired
	private UserDAO userDAO;

	@Autowired
	private AccessControlManager<BaseEntity> accessControlManager;
	
	/**
	 * Each argument must be non-null and the user set non-empty; Validate throws
	 * NullPointerException for a null argument and IllegalArgumentException for an empty set
	 * before any lookup happens. Any exception from the DAO or the manager propagates and, under
	 * the transaction rules, rolls back the shared work.
	 */
	@Transactional( readOnly = false, propagation = Propagation.REQUIRED )
	@LogExecutionTime
	public String shareEntity(String prevFolderId, String userSharingId, Set<User> usersToShareWith ) throws GRUniqueConstraintViolationException, GRDatabaseException, GREntityNotFoundException, Exception {

		LOGGER.info( " ************ START shareEntity ************" );
		
		Validate.notNull( prevFolderId, "Previous Folder id is Null." );
		Validate.notNull( userSharingId, "User Sharing id is Null." );
		Validate.notNull( usersToShareWith, "User to share with Collection is Null." );
		Validate.notEmpty( usersToShareWith, "User to share with Collection is Empty." );
		
		// Each call generates a fresh UUID string as the folder name, so two calls with the same
		// arguments never reuse a name.
		String folderName = UUID.randomUUID().toString();
		User userSharing = this.userDAO.getUserById( userSharingId );
		String folderId = this.accessControlManager.shareEntityWithUser( prevFolderId, folderName, userSharing, usersToShareWith );
			
		return folderId;

	}
	
	/**
	 * Applies the same null and empty checks as shareEntity, then hands the whole user set to the
	 * manager in one call inside the transaction.
	 */
	@Transactional( readOnly = false, propagation = Propagation.REQUIRED )
	@LogExecutionTime
	public void unshareEntity( String folderId, Set<User> userToUnshareWith ) throws GRDatabaseException, GREntityNotFoundException {

		LOGGER.info( " ************ START unshareEntity ************" );
		
		Validate.notNull( folderId, "Folder id is Null." );
		Validate.notNull( userToUnshareWith, "User to Share wtih Collection is Null." );
		Validate.notEmpty( userToUnshareWith, "User to share with Collection is Null." );

		this.accessControlManager.unshareEntityFromUsers( folderId, userToUnshareWith );

	}


}
