/*
 * Runs a tumor/normal pair analysis. Relation names in analysisData are matched case-insensitively
 * to the tumor and normal keys, picking the sample at the same index in the sample list, and both
 * roles must be present. It then creates the analysis record under a directory built from a
 * date-stamped, length-capped name, generates RRS data for both samples, and loads analysisData
 * with parameters, workflow data and actor parameters before starting the run. The returned map
 * links the analysis id to its .status file path.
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

public class TumorNormalAnalyzer extends Analyzer {

	private static Log LOGGER = LogFactory.getLog(TumorNormalAnalyzer.class);

    // Role names of the samples in a tumor/normal pair
    private static final String TUMOR = "Tumor";
    private static final String NORMAL = "Normal";


    public TumorNormalAnalyzer(UserGroupDAO userGroupDAO,
                                     AnalysisDAO analysisDAO, User modelUser) {
        super(userGroupDAO, analysisDAO, modelUser);
    }


	/**
	 * sampleLI must cover every index of the relation list. Other relation names are skipped, and
	 * a repeated role keeps the last match.
	 */
	@Override
	public Map<String,String> analyzeSamples(GRWorkflow grw, List<Specimen> sampleLI, User user, String collaborationId, AnalysisData analysisData) throws Exception {
		Map<String,String> statusMap = new HashMap<String,String>();
		Specimen normalSample = null;
		Specimen tumorSample = null;

		setRootAndCollaborationPaths(analysisData, user, collaborationId);

		analysisData.setRelationshipType("TUMOR_NORMAL");
		List<String> relationshipList = analysisData.getRelations();
		for (int i = 0; i < relationshipList.size(); i++) {
			if (relationshipList.get(i).equalsIgnoreCase(SConstants.TUMOR_RELATIONSHIP_KEY)) {
				tumorSample = sampleLI.get(i);
			} else if (relationshipList.get(i).equalsIgnoreCase(SConstants.NORMAL_RELATIONSHIP_KEY)) {
				normalSample = sampleLI.get(i);
			}
		}
		// Both roles are checked before any name, directory or analysis record is made.
		if (tumorSample == null) {
			throw new Exception("Tumor sample is not specified!");
		}
		if (normalSample == null) {
			throw new Exception("Normal sample is not specified!");
		}

		LOGGER.info("Started analysis for tumor sample with name = " +
					tumorSample.getName() + " and normal sample with name = " + normalSample.getName());

        String underscoredTumorSampleName = makeUnderscoredSampleName(tumorSample.getName());
        String underscoredNormalSampleName = makeUnderscoredSampleName(normalSample.getName());
        String analysisName = makeAnalysisName(getDateString(), tumorSample, normalSample);
        // Caps the name at 255 characters: a 300-character name keeps its first 255, while a
        // shorter one is unchanged.
        analysisName = analysisName.substring(0, Math.min(analysisName.length(), 255));
        File inisDir = makeAnalysisDirPath(root, analysisName, underscoredTumorSampleName, underscoredNormalSampleName);
		LOGGER.info("Creating new analysis object");
		Analysis analysis = createAnalysis(grw, sampleLI, user, collaborationId, collaborationDefaultFolderId,
                inisDir.getPath(), analysisData);
		// The value is the directory joined with ".status" by the platform separator, e.g.
		// "/x/run/.status" on Unix.
		statusMap.put(analysis.getId(),inisDir + File.separator + ".status");


        String rrsFilePathTumor = "";
        String rrsFilePathNormal = "";

        rrsFilePathTumor = generateRRSDataForSample(tumorSample, analysisData);
        rrsFilePathNormal = generateRRSDataForSample(normalSample, analysisData);

        ReferenceAssembly ra = grw.getReferenceAssembly();

        // This check runs only after createAnalysis and RRS generation; the message names both RRS
        // paths.
        if (ra == null) {
            String  message = "Analyzing T/N samples " + rrsFilePathTumor+ " and " + rrsFilePathNormal + "\n" +
                    "Reference for the workflow " + grw.getName() + " is NULL.";
            LOGGER.error(message);
            throw new Exception(message);
        }

        //Create Parameters from Reference file location, BED file locations etc
        analysisData.setParameterMap(createParamsMap(analysisData, grw, analysis,ra, grw.getReferenceFiles()));
        String workflowParameters = grw.getWorkflowParam();
        analysisData.setWorkflowJson(workflowParameters);
        analysisData.setWorkflowName(grw.getName());


        // Each sample gets tmap parameters under its own label, together with the RRS path
        // generated for that sample.
        addTmapActorsParameters(TUMOR, tumorSample, rrsFilePathTumor, analysisData);

        addTmapActorsParameters(NORMAL, normalSample, rrsFilePathNormal, analysisData);
        // The annotator only runs on the tumor sample
        addAnnotatorActorParameters("", tumorSample, analysisData);
        // Runs only after the parameter map, workflow JSON, workflow name and actor parameters are
        // set on analysisData.
        startAnalysis(analysisData);

		return statusMap;
	}

}
