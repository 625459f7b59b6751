/*
 * A Spring component that answers two read-only lookups through DAOs: the Analysis stored for a
 * file path, and the first Container linked to an analysis id. Both methods join the caller's
 * transaction or start a read-only one, and both return null when nothing matches.
 */
package com.taldetec.ionreporter.ir.services.util;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnalysisDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.ver.entities.Analysis;
import com.taldetec.ngs.ver.entities.Container;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component(value = "analysisInfoUtil")
public class AnalysisInfoUtil {

	private static Log logger = LogFactory.getLog(AnalysisInfoUtil.class);

	@Autowired
	private AnalysisDAO analysisDAO;

	@Autowired
	private ContainerDAO containerDAO;

	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public Analysis getAnalysisByFilePath(String analysisFilePath)
			throws Exception {

		// Queries by the single property filePath; when several analyses share the path, only the
		// first in list order is returned.
		Map<String, Object> propertyMap = new HashMap<String, Object>();
		propertyMap.put("filePath", analysisFilePath);

		try {
			List<Analysis> analysisList = analysisDAO.getAnalysisList(propertyMap);

			if (analysisList.size() <= 0)
				return null;

			return analysisList.get(0);
		} catch (Exception e) {
			// Any failure is logged and rethrown with the 1001 message and the original cause,
			// including a NullPointerException if the DAO returns a null list.
			logger.error(e.getMessage(), e);
			throw new Exception("1001: Failed to get Analysis list \n", e);
		}
	}

	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public Container getAnalysisContainer(String analysisID)
			throws HibernateException, GRDatabaseException {
		List<Container> containers = containerDAO
				.getContainerUsingAnalysisId(analysisID);
		// Unlike getAnalysisByFilePath, this method lets DAO exceptions propagate unwrapped; a
		// null or empty result yields null.
		if (null != containers && !containers.isEmpty()) {
			return containers.get(0);
		}
		return null;
	}

}
