package com.taldetec.ngs.dataaccess.ver.spring.api;

import java.util.List;
import java.util.Map;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.ReportTemplate;

/**
 * Final report templates.
 */
public interface ReportTemplateDAO extends GenericDAO {

	/**
	 * Marks the template deleted; the row stays for the containers that were reported with it.
	 * @throws GREntityNotFoundException when no template has that id
	 */
	void deleteReportTemplate(String id) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * @throws GREntityNotFoundException when no template has that id
	 */
	ReportTemplate getReportTemplateById(String id) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The template of that name and application version that is (or is not) factory provided
	 * and not deleted.
	 * @throws GREntityNotFoundException when there is none
	 */
	ReportTemplate getReportTemplateByName(String name, Version appVersion, boolean factoryProvided)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The organization's template of that name and application version that is not deleted, or
	 * null when there is none.
	 */
	ReportTemplate getReportTemplateByNameForOrganization(String name, String organizationId, Version appVersion)
			throws GRDatabaseException;

	/**
	 * The templates of the user's organization and the shipped ones that match the parameter map
	 * (see GenericDAO.getList).
	 */
	List<ReportTemplate> getReportTemplateList(Map<String, Object> params, String userId) throws GRDatabaseException,
			GREntityNotFoundException;

	/**
	 * Whether a workflow that is not deleted uses the template.
	 */
	boolean isReportTemplateAssociateWithWorkflow(String reportTemplateId) throws GRDatabaseException;

	/**
	 * Saves the template; a new one is stamped as created by the user, now, in the user's
	 * organization and default folder.
	 */
	void saveReportTemplate(ReportTemplate reportTemplate, String userId) throws GRDatabaseException,
			GREntityNotFoundException;
}
