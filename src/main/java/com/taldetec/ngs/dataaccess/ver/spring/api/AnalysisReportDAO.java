package com.taldetec.ngs.dataaccess.ver.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.ver.entities.AnalysisReport;

/**
 * Published reports of containers.
 */
public interface AnalysisReportDAO extends GenericDAO {

	/**
	 * @throws GREntityNotFoundException when no report has that id
	 */
	AnalysisReport getAnalysisReportById(String reportId) throws GRDatabaseException, GREntityNotFoundException;
}
