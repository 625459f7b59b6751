/*
 * Runs a three-sample family analysis. Each entry of analysisData's relation list picks the sample
 * at the same position in the given sample list, and a proband, a father and a mother are all
 * required. It then builds names and a directory, creates the analysis record and RRS data for
 * each sample, and fills analysisData with parameters before starting the run.
 * setRootAndCollaborationPaths runs first, before any read of root or
 * collaborationDefaultFolderId. The returned map links the new analysis id to its .status file
 * path.
 */
package com.taldetec.ngs.server.ver.impl;

import com.taldetec.ngs.common.SConstants;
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

public class TrioNuclearFamilyAnalyzer extends Analyzer {

	private final Log LOGGER = LogFactory.getLog(TrioNuclearFamilyAnalyzer.class);

    // Role names of the samples in a trio
    private static final String PROBAND = "Proband";
    private static final String FATHER = "Father";
    private static final String MOTHER = "Mother";


    public TrioNuclearFamilyAnalyzer(UserGroupDAO userGroupDAO,
                                     AnalysisDAO analysisDAO, User modelUser) {
        super(userGroupDAO, analysisDAO, modelUser);
    }


	/**
	 * sampleLI must be at least as long as the relation list, because index i of one selects index
	 * i of the other. Unrecognised relation names are ignored, and a repeated role keeps the last
	 * matching sample.
	 */
	@Override
	public Map<String,String> analyzeSamples(GRWorkflow grw, List<Specimen> sampleLI, User user, String collaborationId, AnalysisData analysisData) throws Exception {
		Map<String,String> statusMap = new HashMap<String,String>();
		Specimen fatherSample = null;
		Specimen motherSample = null;
		Specimen probandSample = null;

		setRootAndCollaborationPaths(analysisData, user, collaborationId);

		analysisData.setRelationshipType("TRIO");

		List<String> relationshipList = analysisData.getRelations();


		for (int i = 0; i < relationshipList.size(); i++) {
			String relation = relationshipList.get(i);
			if (relation.equalsIgnoreCase(SConstants.SELF_RELATIONSHIP_KEY) || relation.equalsIgnoreCase(PROBAND)) {
				probandSample = sampleLI.get(i);
				// Rewrites a self entry to "Proband" through the list returned by getRelations, so
				// later readers of that same list see the one role name.
				relationshipList.set(i, PROBAND);
			} else if (relation.equalsIgnoreCase(SConstants.FATHER_RELATIONSHIP_KEY)) {
				fatherSample = sampleLI.get(i);
			} else if (relation.equalsIgnoreCase(SConstants.MOTHER_RELATIONSHIP_KEY)) {
				motherSample = sampleLI.get(i);
			}
		}
		// All three roles are checked before anything is named, logged or created, so a missing
		// role leaves no analysis record.
		if (probandSample == null) {
			throw new Exception("Self sample (Proband) is not specified!");
		}
		if (fatherSample == null) {
			throw new Exception("Father sample is not specified!");
		}
		if (motherSample == null) {
			throw new Exception("Mother sample is not specified!");
		}

		LOGGER.info("Started analysis for nuclear family self (Proband) sample with name = " +
				probandSample.getName() + " and father sample with name = " + fatherSample.getName() + " and mother sample with name = " + motherSample.getName());

		String underscoredProbandSampleName = makeUnderscoredSampleName(probandSample.getName());
		LOGGER.info("Underscored self sample name " + underscoredProbandSampleName);
		String underscoredFatherSampleName = makeUnderscoredSampleName(fatherSample.getName());
		LOGGER.info("Underscored father sample name " + underscoredFatherSampleName);
        String underscoredMotherSampleName = makeUnderscoredSampleName(motherSample.getName());
        LOGGER.info("Underscored mother sample name " + underscoredMotherSampleName);
		String analysisName = makeAnalysisName(getDateString(), probandSample, fatherSample, motherSample);
		// This directory serves both as the ini path stored on the analysis and as the parent of
		// its .status file.
		File inisDir = makeAnalysisDirPath(root, analysisName, underscoredProbandSampleName, underscoredFatherSampleName, underscoredMotherSampleName);
		LOGGER.info("The ini file path is " + inisDir.getPath());
		LOGGER.info("Creating new analysis object");
		Analysis analysis = createAnalysis(grw, sampleLI, user, collaborationId, collaborationDefaultFolderId, inisDir.getPath(), analysisData);
		// The value is the directory plus ".status", e.g. a directory "/x/run" gives
		// "/x/run/.status".
		statusMap.put(analysis.getId(), new File(inisDir.getPath(), ".status").getPath());

		String rrsFilePathProband = "";
		String rrsFilePathFather = "";
		String rrsFilePathMother = "";

		rrsFilePathProband = generateRRSDataForSample(probandSample, analysisData);
		rrsFilePathFather = generateRRSDataForSample(fatherSample, analysisData);
        rrsFilePathMother = generateRRSDataForSample(motherSample, analysisData);

		ReferenceAssembly ra = grw.getReferenceAssembly();

		// This check runs only after the analysis is created and RRS data is generated; the
		// message lists all three RRS paths so the failing run can be identified.
		if (ra == null) {
            String message = "Analyzing Trio Nuclear Family samples " + rrsFilePathProband + " and " + rrsFilePathFather + " and " + rrsFilePathMother + "\n" +
                    "Reference for the workflow " + grw.getName() + " is NULL.";
            LOGGER.error(message);
            throw new Exception(message);
        }
        //Create Parameters from Reference file location, BED file locations etc

        Map<String, Map<String, String>> paramsMap = createParamsMap(analysisData, grw, analysis,ra, grw.getReferenceFiles());
        analysisData.setParameterMap(paramsMap);

        String workflowParameters = grw.getWorkflowParam();
        analysisData.setWorkflowJson(workflowParameters);
        analysisData.setWorkflowName(grw.getName());

        // Tmap parameters take the role label, the sample and its own RRS path, while annotator
        // parameters take only the label and the sample. Both kinds are added for all three roles.
        addTmapActorsParameters(PROBAND, probandSample, rrsFilePathProband, analysisData);
        addTmapActorsParameters(FATHER, fatherSample, rrsFilePathFather, analysisData);
        addTmapActorsParameters (MOTHER, motherSample, rrsFilePathMother, analysisData);
        addAnnotatorActorParameters(PROBAND, probandSample, analysisData);
        addAnnotatorActorParameters(FATHER, fatherSample, analysisData);
        addAnnotatorActorParameters(MOTHER, motherSample, analysisData);
        // Called last, once the parameter map, workflow JSON, workflow name and actor parameters
        // are all set on analysisData.
        startAnalysis(analysisData);

		return statusMap;
	}

}
