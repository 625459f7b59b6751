package com.taldetec.ngs.dataaccess.ver.spring.api;

import java.util.List;
import java.util.Map;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.ver.entities.AnnotationSource;

/**
 * Annotation sources, including each organization's own variant knowledge base ("my variants").
 */
public interface AnnotationSourceDAO extends GenericDAO {

	/** Name of the annotation source that holds an organization's own variants. */
	String MY_VARIANT_NAME = "MyVariants";

	/**
	 * The organization's own variant knowledge base; it is made (row and store) when the
	 * organization has none yet.
	 */
	AnnotationSource createDefaultMyVariant(String organizationId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The organization's own variant knowledge base.
	 * @throws GREntityNotFoundException when the organization has none
	 */
	AnnotationSource getMyVariantforOrganization(String organizationId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The source of that name, version and type that the organization can use (its own or a
	 * shipped one), or null when there is none.
	 */
	AnnotationSource getAnnotationSource(String name, String version, String type, String organizationId) throws GRDatabaseException;

	/**
	 * @throws GREntityNotFoundException when no source has that id
	 */
	AnnotationSource getAnnotationSourceById(String annotationSourceId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The sources the user's organization can use (its own and the shipped ones) that match the
	 * parameter map (see GenericDAO.getList), limited to the given types when any are given.
	 */
	List<AnnotationSource> getAnnotationSourceList(Map<String, Object> params, String userId, String... types) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The table names of the published sources the organization can use.
	 */
	List<String> getAnnotationSourceTableNames(String organizationId) throws GRDatabaseException;

	/**
	 * Saves the source; a new one is stamped as created by the user, now, in the user's
	 * organization.
	 */
	void saveAnnotationSource(AnnotationSource annotationSource, String userId) throws GRDatabaseException, GREntityNotFoundException;
}
