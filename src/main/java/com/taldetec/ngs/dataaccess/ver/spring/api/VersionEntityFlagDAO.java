package com.taldetec.ngs.dataaccess.ver.spring.api;

import java.util.Set;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;

/**
 * Flags that users put on analysis-side entities (containers). A flag is kept as a
 * ConsoleEntityFlag row naming the entity class.
 */
public interface VersionEntityFlagDAO extends GenericDAO {

	/**
	 * Flags the entity for the user; flagging it again changes nothing.
	 * @throws GREntityNotFoundException when the entity does not exist
	 */
	void attachFlagToVersionEntity(Class<?> entityClass, String entityId, String userId) throws GRDatabaseException,
			GREntityNotFoundException;

	/**
	 * Removes the user's flag from the entity.
	 * @throws GREntityNotFoundException when the entity does not exist
	 */
	void detachFlagFromVersionEntity(Class<?> entityClass, String entityId, String userId) throws GRDatabaseException,
			GREntityNotFoundException;

	/**
	 * The ids of the entities of the class that the user flagged.
	 */
	Set<String> getAllAttachedFlaggedVersionEntity(Class<?> entityClass, String userId);

	/**
	 * Whether any user flagged the entity.
	 */
	boolean isVersionEntityFlagged(Class<?> entityClass, String entityId) throws GRDatabaseException;

	/**
	 * Whether the user flagged the entity.
	 */
	boolean isVersionEntityFlagged(Class<?> entityClass, String entityId, String userId) throws GRDatabaseException;
}
