package com.taldetec.ngs.dataaccess.ver.spring.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.ver.entities.SharedMetaData;

/**
 * Who shared which entity with whom, and the copy made for the receiver. Rows name the entity
 * class by its simple name.
 */
public interface SharedMetaDataDAO extends GenericDAO {

	/**
	 * Removes the sharing rows of the entity, as shared entity or as the copy of one.
	 */
	void deleteSharedEntity(Class<?> entityClass, String entityId) throws GRDatabaseException;

	/**
	 * The ids of the entities of the class that are shared.
	 */
	Set<String> getSharedEntityIds(Class<?> entityClass);

	/**
	 * The ids of the copies made for the receiver with that e-mail address.
	 */
	Set<String> getSharedEntityIdsByEmail(Class<?> entityClass, String email) throws GRDatabaseException;

	/**
	 * The sharing rows of the copy.
	 */
	List<SharedMetaData> getSharedMetaByCloneEntityId(Class<?> entityClass, String cloneEntityId);

	/**
	 * The sharing rows of the shared entity.
	 */
	List<SharedMetaData> getSharedMetaByEntityId(Class<?> entityClass, String entityId);

	/**
	 * The sharing rows of the shared entity, newest first.
	 */
	List<SharedMetaData> getSharedMetaDataList(Class<?> entityClass, String entityId) throws GRDatabaseException;

	/**
	 * The sharing rows that match the parameter map (see GenericDAO.getList); a database fault
	 * surfaces as Hibernate's unchecked exception.
	 */
	List<SharedMetaData> getSharedMetaDataList(Map<String, Object> params);

	void saveOrUpdateSharedMetaData(SharedMetaData sharedMetaData) throws GRDatabaseException;

	/**
	 * Removes the sharing of the entity with the receiver of that e-mail address.
	 */
	void unSharedEntity(Class<?> entityClass, String entityId, String email) throws GRDatabaseException;
}
