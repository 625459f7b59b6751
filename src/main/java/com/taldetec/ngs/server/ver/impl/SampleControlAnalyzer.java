/*
 * Starts one analysis that pairs a sample with its control. The relation labels in analysisData
 * are matched position by position against the sample list to pick the two specimens. One Analysis
 * record and one directory are then made from both names, and a readset file is generated for each
 * specimen. After the reference assembly check, the global parameter map is built, and tmap and
 * annotator actor parameters are added once labelled Sample and once labelled Control before
 * startAnalysis. The returned map holds the single analysis id and its .status path.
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

public class SampleControlAnalyzer extends Analyzer {
    private static Log LOGGER = LogFactory.getLog(SampleControlAnalyzer.class);
    private static final String SAMPLE = "Sample";
    private static final String CONTROL = "Control";

    public SampleControlAnalyzer(UserGroupDAO userGroupDAO, AnalysisDAO analysisDAO, User modelUser) {
        super(userGroupDAO, analysisDAO, modelUser);
    }

    @Override
    public Map<String, String> analyzeSamples(GRWorkflow grw, List<Specimen> sampleLI, User user,
                                              String collaborationId, AnalysisData analysisData) throws Exception {
        Map<String, String> statusMap = new HashMap<String, String>();
        List<String> relationshipList = analysisData.getRelations();
        analysisData.setRelationshipType("SAMPLE_CONTROL");
        Specimen sampleSample = null;
        Specimen controlSample = null;
        // Entry i of the relations list labels entry i of sampleLI, with labels compared ignoring
        // case. A later duplicate label overrides an earlier one, and sampleLI must be at least as
        // long as the relations list.
        for (int i = 0; i < relationshipList.size(); i++) {
            if (relationshipList.get(i).equalsIgnoreCase(SConstants.SAMPLE_RELATIONSHIP_KEY)) {
                sampleSample = sampleLI.get(i);
            } else if (relationshipList.get(i).equalsIgnoreCase(SConstants.CONTROL_RELATIONSHIP_KEY)) {
                controlSample = sampleLI.get(i);
            }
        }
        // Both roles must be found, otherwise nothing is created and an exception is thrown.
        if(sampleSample==null){
        	throw new Exception("Sample sample is not specified!");
        }
        if(controlSample==null){
        	throw new Exception("Control sample is not specified!");
        }
        LOGGER.info("Started analysis for sample sample with name = " + sampleSample.getName() +
                " and control sample with name = " + controlSample.getName());
        super.setRootAndCollaborationPaths(analysisData, user, collaborationId);
        String underscoredSampleSampleName =  makeUnderscoredSampleName(sampleSample.getName());
        String underscoredControlSampleName =  makeUnderscoredSampleName(controlSample.getName());
        String analysisName = makeAnalysisName(getDateString(), sampleSample, controlSample);
        analysisData.setAnalysisName(analysisName);
        // The name is cut to 255 characters after setAnalysisName, so only the directory path uses
        // the shortened form.
        analysisName = analysisName.substring(0, Math.min(analysisName.length(), 255));
        // The directory name combines both underscored names, sample first and then control.
        File inisDirPath = makeAnalysisDirPath(root, analysisName, underscoredSampleSampleName, underscoredControlSampleName);
        LOGGER.info("The ini file path is " + inisDirPath);

        LOGGER.info("Creating new analysis object");
        Analysis analysis = createAnalysis(grw, sampleLI, user, collaborationId, collaborationDefaultFolderId, inisDirPath.getPath(), analysisData);
        statusMap.put(analysis.getId(), inisDirPath + File.separator + ".status");
        String rrsFilePathSample = generateRRSDataForSample(sampleSample, analysisData);

        String rrsFilePathControl = generateRRSDataForSample(controlSample, analysisData);
        LOGGER.info("Set up Globals Params in paramsMap");
		ReferenceAssembly ra = grw.getReferenceAssembly();
		// This check runs after createAnalysis and after both readset files are made, so a missing
		// reference throws when the Analysis record already exists, and its id is not returned.
		if (null == ra) {
			String message = new StringBuilder().append("Analyzing Sample/Control samples ").append(rrsFilePathSample)
					.append(" and ").append(rrsFilePathControl).append("\n").append("Reference for the workflow ")
					.append(grw.getName()).append(" is NULL.").toString();
			LOGGER.error(message);
			throw new Exception(message);
		}

		Map<String, Map<String, String>> paramsMap = createParamsMap(analysisData, grw, analysis, ra,
				grw.getReferenceFiles());
		analysisData.setParameterMap(paramsMap);

        analysisData.setWorkflowJson(grw.getWorkflowParam());
        analysisData.setWorkflowName(grw.getName());

        //tmapPipeline actor
        addTmapActorsParameters(SAMPLE, sampleSample, rrsFilePathSample, analysisData);

        //tmapPipeline actor
        addTmapActorsParameters(CONTROL, controlSample, rrsFilePathControl, analysisData);

        // The annotator actor gets the same Sample and Control labelling as the tmap actors above.
        addAnnotatorActorParameters(SAMPLE, sampleSample, analysisData);
        addAnnotatorActorParameters(CONTROL, controlSample, analysisData);

        startAnalysis(analysisData);

        return statusMap;
    }
}
