package com.taldetec.ngs.dataaccess.spring.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.mgc.entities.AttributeMaster;

/**
 * Sample attributes (AttributeMaster): those the factory provides and those an organization
 * defines.
 */
public interface AttributeDAO extends GenericDAO {

	AttributeMaster getAttributeById(String id) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The live attribute with this name that the user's organization sees: when factoryProvided,
	 * the factory one, else the organization's own.
	 */
	AttributeMaster getAttributeByName(String name, String userId, boolean factoryProvided)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The attribute with this name (ignoring case) that the organization owns.
	 */
	AttributeMaster getAttributeByNameForOrganization(String name, String organizationId)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The live attributes with these names that the user sees.
	 */
	Set<AttributeMaster> getAttributes(List<String> names, String userId) throws GRDatabaseException;

	/**
	 * The attributes the user sees (the factory ones and the organization's) that match the
	 * parameter map, sorted and paged as it says.
	 */
	List<AttributeMaster> getAttributes(Map<String, Object> params, String userId)
			throws GRDatabaseException, GREntityNotFoundException;

	int getTotalAttributeCounts(Map<String, Object> params, String userId)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Of the names, those that name a live attribute the user sees.
	 */
	Set<String> getNameFromDB(List<String> names, String userId) throws GRDatabaseException;

	/**
	 * Saves the attribute, stamping who created or changed it.
	 */
	void saveUpdateAttribute(AttributeMaster attribute, String userId) throws GRDatabaseException, GREntityNotFoundException;
}
