package com.taldetec.ngs.dataaccess.ver.spring.api;

import java.util.List;
import java.util.Map;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.Analysis;

/**
 * Analyses: the pipeline runs on samples that containers group.
 */
public interface AnalysisDAO extends GenericDAO {

	/**
	 * @throws GREntityNotFoundException when no analysis has that id
	 */
	Analysis getAnalysisById(String analysisId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The analysis of the application version with that name.
	 * @throws GREntityNotFoundException when there is none
	 */
	Analysis getAnalysisByName(String name, Version appVersion) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The analyses that match the parameter map (see GenericDAO.getList).
	 */
	List<Analysis> getAnalysisList(Map<String, Object> params) throws GRDatabaseException;

	/**
	 * Saves the analysis; a new one is stamped as created by the user, now.
	 */
	void saveAnalysis(Analysis analysis, String userId) throws GRDatabaseException, GREntityNotFoundException;
}
