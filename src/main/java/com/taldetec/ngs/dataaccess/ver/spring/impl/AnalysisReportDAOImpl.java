/*
 * Looks up an analysis report by its id through the shared getById helper of VerDAOSupport,
 * passing its exceptions through unchanged.
 */
package com.taldetec.ngs.dataaccess.ver.spring.impl;

import org.springframework.stereotype.Repository;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnalysisReportDAO;
import com.taldetec.ngs.ver.entities.AnalysisReport;

/**
 * Hibernate implementation of AnalysisReportDAO.
 */
@Repository("analysisReportDAO")
public class AnalysisReportDAOImpl extends VerDAOSupport implements AnalysisReportDAO {

	@Override
	public AnalysisReport getAnalysisReportById(String reportId) throws GRDatabaseException, GREntityNotFoundException {
		return getById(AnalysisReport.class, reportId);
	}
}
