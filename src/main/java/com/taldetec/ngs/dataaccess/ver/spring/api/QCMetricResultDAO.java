package com.taldetec.ngs.dataaccess.ver.spring.api;

import java.util.List;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.ver.entities.QCMetricResult;

/**
 * QC metrics read from the analyses' QC results.
 */
public interface QCMetricResultDAO extends GenericDAO {

	/**
	 * The metrics of the analysis for the sample, by name.
	 * @throws GREntityNotFoundException when no analysis has that id
	 */
	List<QCMetricResult> getQCMetricResultList(String analysisId, String specimenId) throws GRDatabaseException,
			GREntityNotFoundException;
}
