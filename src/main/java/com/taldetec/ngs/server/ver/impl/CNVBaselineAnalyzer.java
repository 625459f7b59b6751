/*
 * Builds a single multi-sample analysis from every given sample, named after the first one. It
 * sets the root and collaboration paths, creates the analysis record, writes combined readset
 * data, builds the global parameters and actor property entries, and then starts the run.
 * Inherited Analyzer state such as root and collaborationDefaultFolderId is filled by
 * setRootAndCollaborationPaths, so that call has to come before makeAnalysisDirPath and
 * createAnalysis. The result maps the new analysis id to its status file path.
 */
package com.taldetec.ngs.server.ver.impl;

import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnalysisDAO;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.server.ver.Analyzer;
import com.taldetec.ngs.ver.entities.Analysis;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.ReferenceAssembly;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Concrete Analyzer that creates a CNV baseline from a set of samples
 */
public class CNVBaselineAnalyzer extends Analyzer {
	/**
	 * Actor ini path, resolved against the analysis directory path.
	 */
	public static final String ACTOR_NAME= "tertiary/BaselineCreationActor.ini";
	public static final String PARAMETER_KEY = "baseline.type";


	private static Log LOGGER = LogFactory.getLog(CNVBaselineAnalyzer.class);

	public CNVBaselineAnalyzer(UserGroupDAO userGroupDAO, AnalysisDAO analysisDAO, User user) {
		super(userGroupDAO, analysisDAO, user);
	}

	/**
	 * Analyzes a collection of samples
	 * 
	 * @param grw - References and templates
	 * @param samples - sample for analysis
	 * @param user - current user
	 * @param collaborationId - current collaboration
	 * @param analysisData - information needed for analysis
	 * @return Map analysis id - status file path
	 */
	@Override
	public Map<String, String> analyzeSamples(GRWorkflow grw, List<Specimen> samples,
			User user, String collaborationId, AnalysisData analysisData) throws Exception {
		Map<String, String> statusMap = new HashMap<String, String>();

		// Paths are set before the empty-list check, so an empty list still updates analysisData
		// before the exception is thrown.
		analysisData.setRelationshipType("MULTI");
		super.setRootAndCollaborationPaths(analysisData, user, collaborationId);

		// Required because the first sample is taken as the primary one just below.
		if (samples.isEmpty()){
			throw new IllegalArgumentException("Empty sample list");
		}
		Specimen primarySample = samples.get(0);
		String analysisName = makeAnalysisName(getDateString(), primarySample);
		analysisData.setAnalysisName(analysisName);
		// Truncated only after the full name is stored in analysisData, so a 300-character name
		// keeps all 300 there while the directory uses the first 255.
		analysisName = analysisName.substring(0, Math.min(analysisName.length(), 255));
		// Spaces in the primary sample's name become underscores in the directory name, for
		// example "Sample A" becomes "Sample_A".
		File inisDirPath = makeAnalysisDirPath(root, analysisName, primarySample.getName().replace(' ', '_'));
		LOGGER.info("The ini file path is "+inisDirPath);

		// creating a new analysis
		LOGGER.info("Creating new analysis object");
		Analysis analysis = createAnalysis(grw, samples, user, collaborationId,
				collaborationDefaultFolderId, inisDirPath.getPath(), analysisData);
		// The status file is ".status" inside the analysis directory.
		statusMap.put(analysis.getId(), inisDirPath + File.separator + ".status");
		
		String rrsFilePath = generateMultiSampleRRSData(samples, analysisData);

		// The reference assembly is not null-checked here and is passed on as it is.
		ReferenceAssembly ra = grw.getReferenceAssembly();
		//appropaitely select cnv baselines 
		getCNVBaselines(grw, analysisData);

		Map<String, Map<String, String>> paramsMap = createParamsMap(analysisData, grw, analysis, ra, rrsFilePath);
		analysisData.setParameterMap(paramsMap);
		analysisData.setWorkflowJson(grw.getWorkflowParam());
		analysisData.setWorkflowName(grw.getName());

		String inputFile = rrsFilePath;

		// The tmap actors get an empty suffix, the primary sample and the combined multi-sample
		// readset file.
		addTmapActorsParameters("", primarySample, inputFile, analysisData);

		updateBaselineCreationActorParameters(analysisData);
		
		// Runs last, once the parameter map and every property entry are in analysisData.
		startAnalysis(analysisData);

		return statusMap;
	}
	
	/**
	 * Adds a property entry that sets baseline.type in the baseline actor ini to the CNV baseline
	 * type held in analysisData. For example, an analysis directory /data/a gives
	 * /data/a/tertiary/BaselineCreationActor.ini; the type value is passed on unchanged, even when
	 * it is null.
	 */
	static void updateBaselineCreationActorParameters(AnalysisData analysisData){
		String baselineType = analysisData.getCnvBaselineType();
		String analysisDirPath = analysisData.getAnalysisDirPath();
		String iniPath = new File(analysisDirPath, ACTOR_NAME).getPath();
		PropertyAdder fixer = new PropertyAdder(iniPath);
		fixer.addProperty(PARAMETER_KEY, baselineType);
		analysisData.addPropertyAdder(fixer.getEntry());
	}

	/**
	 * Creates full parameters map from incomplete analysisData
	 */
	protected Map<String, Map<String, String>> createParamsMap(AnalysisData analysisData, GRWorkflow grw, Analysis analysis,
			ReferenceAssembly ra, String inputFile) throws Exception {
		// Only a "globals" section is built.
		Map<String, Map<String, String>> paramsMap = new HashMap<String, Map<String, String>>();
		LOGGER.info("Set up Globals Params in paramsMap");
		Map<String, String> globalParams = getGlobalParams(ra, grw.getReferenceFiles(),
				analysis.getId(), analysisData);
		// Added after getGlobalParams, so this input file replaces any value that call put under
		// the same key.
		globalParams.put("analysis.input.readset.file", inputFile);
		paramsMap.put("globals", globalParams);
		LOGGER.info("Globals Params set");
		return paramsMap;
	}
}
