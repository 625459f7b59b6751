/*
 * Reads and saves analyses through the shared Hibernate helpers of VerDAOSupport. Lookups work by
 * id, by name within an application version, or by parameter map. saveAnalysis fills in creation
 * defaults for a new analysis before handing it to saveOrUpdate.
 */
package com.taldetec.ngs.dataaccess.ver.spring.impl;

import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnalysisDAO;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.Analysis;

/**
 * Hibernate implementation of AnalysisDAO.
 */
@Repository("analysisDAO")
public class AnalysisDAOImpl extends VerDAOSupport implements AnalysisDAO {

	@Override
	public Analysis getAnalysisById(String analysisId) throws GRDatabaseException, GREntityNotFoundException {
		return getById(Analysis.class, analysisId);
	}

	@Override
	public Analysis getAnalysisByName(String name, Version appVersion) throws GRDatabaseException,
			GREntityNotFoundException {
		Criteria criteria = byName(Analysis.class, name, appVersion);
		// When several analyses share the name in the version, the newest by createdOn is the one
		// returned.
		criteria.addOrder(Order.desc("createdOn"));
		return firstOrNotFound(criteria, "Analysis with name " + name);
	}

	@Override
	public List<Analysis> getAnalysisList(Map<String, Object> params) throws GRDatabaseException {
		return find(Analysis.class, params);
	}

	@Override
	public void saveAnalysis(Analysis analysis, String userId) throws GRDatabaseException, GREntityNotFoundException {
		// Only an analysis without an id is treated as new, and the user is looked up only then,
		// so saving an existing analysis needs no valid userId. Fields the caller already set are
		// kept; only null ones get the user's id, the current time and the user's default folder.
		if (analysis.getId() == null) {
			User user = getUser(userId);
			if (analysis.getCreatedBy() == null) {
				analysis.setCreatedBy(user.getId());
			}
			if (analysis.getCreatedOn() == null) {
				analysis.setCreatedOn(now());
			}
			if (analysis.getCurrentUser() == null) {
				analysis.setCurrentUser(user.getId());
			}
			if (analysis.getFolderId() == null) {
				analysis.setFolderId(defaultFolderId(user));
			}
		}
		saveOrUpdate(analysis);
	}
}
