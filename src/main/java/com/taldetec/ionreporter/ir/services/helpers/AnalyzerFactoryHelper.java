/*
 * Wraps the static AnalyzerFactory.getFactory call in a Spring service that passes the caller's
 * user-group DAO, analysis DAO and user straight through, so the factory can be obtained from an
 * injectable bean.
 */
package com.taldetec.ionreporter.ir.services.helpers;

import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnalysisDAO;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.server.ver.impl.AnalyzerFactory;

import org.springframework.stereotype.Service;

@Service("analyzerFactoryHelper")
public class AnalyzerFactoryHelper {

	public AnalyzerFactory getAnalyzerFactory(UserGroupDAO userGroupDAO, AnalysisDAO analysisDAO, User user) {
		return AnalyzerFactory.getFactory(userGroupDAO, analysisDAO, user);
	}

}
