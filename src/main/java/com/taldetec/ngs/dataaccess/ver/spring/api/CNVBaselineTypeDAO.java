package com.taldetec.ngs.dataaccess.ver.spring.api;

import java.util.List;
import java.util.Map;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.CNVBaselineType;

/**
 * Kinds of CNV baselines.
 */
public interface CNVBaselineTypeDAO extends GenericDAO {

	/**
	 * @throws GREntityNotFoundException when no type has that id
	 */
	CNVBaselineType getCNVBaselineTypeById(String id) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The type of that name, ignoring case (the service model's type names it in capitals).
	 * Baseline types are not tied to an application version (their names are unique), so the
	 * version does not narrow the lookup.
	 * @throws GREntityNotFoundException when there is none
	 */
	CNVBaselineType getCNVBaselineTypeByName(String name, Version appVersion) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The types that match the parameter map (see GenericDAO.getList), by name; a database
	 * fault surfaces as Hibernate's unchecked exception.
	 */
	List<CNVBaselineType> getCNVBaselineTypes(Map<String, Object> params);
}
