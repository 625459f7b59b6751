/*
 * Reads, lists, saves and soft-deletes ReportTemplate rows through Hibernate criteria built with
 * the VerDAOSupport helpers. Name lookups filter by name and, when one is given, by application
 * version. They drop rows whose status is DELETED, sort by createdOn newest first and keep only
 * the first row. Deleting only changes status and updatedOn, so the row stays in the table and the
 * notDeleted filter hides it from name lookups. Saving fills creation defaults from the acting
 * user for rows without an id, and stamps updatedBy and updatedOn on every save.
 */
package com.taldetec.ngs.dataaccess.ver.spring.impl;

import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReportTemplateDAO;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.ReportTemplate;

/**
 * Hibernate implementation of ReportTemplateDAO.
 */
@Repository("reportTemplateDAO")
public class ReportTemplateDAOImpl extends VerDAOSupport implements ReportTemplateDAO {

	@Override
	public void deleteReportTemplate(String id) throws GRDatabaseException, GREntityNotFoundException {
		// Loads the row first. getById's signature allows GREntityNotFoundException, which is how
		// an unknown id surfaces before anything is written.
		ReportTemplate reportTemplate = getById(ReportTemplate.class, id);
		reportTemplate.setStatus(Constants.GenericPublishStatus.DELETED.getValue());
		reportTemplate.setUpdatedOn(now());
		saveOrUpdate(reportTemplate);
	}

	@Override
	public ReportTemplate getReportTemplateById(String id) throws GRDatabaseException, GREntityNotFoundException {
		return getById(ReportTemplate.class, id);
	}

	@Override
	public ReportTemplate getReportTemplateByName(String name, Version appVersion, boolean factoryProvided)
			throws GRDatabaseException, GREntityNotFoundException {
		Criteria criteria = byName(ReportTemplate.class, name, appVersion);
		// With false, rows whose factoryProvided is null also match, because
		// VerDAOSupport.factoryProvided treats a missing flag as not factory provided.
		criteria.add(factoryProvided(factoryProvided));
		criteria.add(notDeleted());
		criteria.addOrder(Order.desc("createdOn"));
		// When several live templates share the name, the newest createdOn wins. An empty result
		// becomes GREntityNotFoundException("Report template <name> not found").
		return firstOrNotFound(criteria, "Report template " + name);
	}

	@Override
	public ReportTemplate getReportTemplateByNameForOrganization(String name, String organizationId, Version appVersion)
			throws GRDatabaseException {
		try {
			Criteria criteria = byName(ReportTemplate.class, name, appVersion);
			criteria.add(Restrictions.eq("organizationId", organizationId));
			criteria.add(notDeleted());
			criteria.addOrder(Order.desc("createdOn"));
			// Unlike the lookup above, this returns null on no match and does not filter on
			// factoryProvided. A HibernateException is rethrown as GRDatabaseException.
			return first(criteria);
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	public List<ReportTemplate> getReportTemplateList(Map<String, Object> params, String userId)
			throws GRDatabaseException, GREntityNotFoundException {
		User user = getUser(userId);
		// The list covers templates of the user's organization plus factory-provided templates of
		// any organization. If the user's organization id is null, organizationScope keeps only
		// the factory-provided ones.
		return find(ReportTemplate.class, params, organizationScope(user.getOrganizationId(), "factoryProvided"));
	}

	@Override
	public boolean isReportTemplateAssociateWithWorkflow(String reportTemplateId) throws GRDatabaseException {
		// Only workflows that are not deleted count, so a template used only by deleted workflows
		// reports false. No parameter map is passed.
		return count(GRWorkflow.class, null, Restrictions.eq("reportTemplate.id", reportTemplateId), notDeleted()) > 0;
	}

	@Override
	public void saveReportTemplate(ReportTemplate reportTemplate, String userId) throws GRDatabaseException,
			GREntityNotFoundException {
		User user = getUser(userId);
		// A null id marks a new row, and only then are creation fields defaulted. Each default
		// applies only where the caller left the field null. For example, a new template that
		// already has organizationId "org-A" keeps it even when the user's organization differs.
		if (reportTemplate.getId() == null) {
			if (reportTemplate.getCreatedBy() == null) {
				reportTemplate.setCreatedBy(user.getId());
			}
			if (reportTemplate.getCreatedOn() == null) {
				reportTemplate.setCreatedOn(now());
			}
			if (reportTemplate.getOrganizationId() == null) {
				reportTemplate.setOrganizationId(user.getOrganizationId());
			}
			if (reportTemplate.getFolderId() == null) {
				// defaultFolderId gives null when the user has no default folder, so the folder
				// stays null in that case.
				reportTemplate.setFolderId(defaultFolderId(user));
			}
			if (reportTemplate.getFactoryProvided() == null) {
				// New rows are stored with an explicit FALSE rather than null.
				// factoryProvided(false) matches both.
				reportTemplate.setFactoryProvided(Boolean.FALSE);
			}
		}
		// This runs for updates as well as inserts, so the last saver and time are always
		// recorded.
		reportTemplate.setUpdatedBy(user.getId());
		reportTemplate.setUpdatedOn(now());
		saveOrUpdate(reportTemplate);
	}
}
