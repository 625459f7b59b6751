/*
 * Finds the status record of one named module within one analysis, through a criteria query on
 * ModuleStatus matching the analysis id and the module name.
 */
package com.taldetec.ngs.dataaccess.ver.spring.impl;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.ver.spring.api.ModuleStatusDAO;
import com.taldetec.ngs.ver.entities.ModuleStatus;

/**
 * Hibernate implementation of ModuleStatusDAO.
 */
@Repository("moduleStatusDAO")
public class ModuleStatusDAOImpl extends VerDAOSupport implements ModuleStatusDAO {

	@Override
	public ModuleStatus getModuleStatusByName(String analysisId, String moduleName) throws GRDatabaseException,
			GREntityNotFoundException {
		Criteria criteria = getCurrentSession().createCriteria(ModuleStatus.class);
		criteria.add(Restrictions.eq("analysis.id", analysisId));
		criteria.add(Restrictions.eq("moduleName", moduleName));
		// No order is set, so if several rows match, which one counts as first is not fixed by
		// this query; the message names both module and analysis for the no-match case.
		return firstOrNotFound(criteria, "Status of module " + moduleName + " of analysis " + analysisId);
	}
}
