/*
 * Starts one separate analysis per sample in the list, each with its own Analysis record,
 * directory and an AnalysisData built from the shared input. For each sample, the file extension
 * of the first readset chooses the parameters. A gff, gff3 or vcf file gets annotation parameters;
 * anything else gets the regular parameter map plus the sample id, the sample name and a generated
 * per-sample readset file. Sample attributes, and CNV actor parameters when the workflow has a CNV
 * baseline, are added before startAnalysis. The returned map holds one analysis id and .status
 * path per sample.
 */
package com.taldetec.ngs.server.ver.impl;

import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnalysisDAO;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.SpecimenReadset;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.server.ver.Analyzer;
import com.taldetec.ngs.ver.entities.Analysis;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.ReferenceAssembly;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OneSampleAtATimeAnalyzer extends Analyzer {
    public OneSampleAtATimeAnalyzer(UserGroupDAO userGroupDAO, AnalysisDAO analysisDAO, User modelUser) {
        super(userGroupDAO, analysisDAO, modelUser);
    }

    public static Log LOGGER = LogFactory.getLog(OneSampleAtATimeAnalyzer.class);

    @Override
    public Map<String, String> analyzeSamples(GRWorkflow grw, List<Specimen> sampleLI, User user,
                                              String collaborationId, final AnalysisData inputAnalysisData) throws Exception {

        Map<String, String> statusMap = new HashMap<String, String>();
        // Checked before any sample is started, so a missing reference creates no Analysis record.
        ReferenceAssembly ra = grw.getReferenceAssembly();
        // An empty list skips this check; the loop then never runs and an empty map is returned.
        if (null == ra && !sampleLI.isEmpty()) {
            String message = new StringBuilder().append("Analyzing ").append(sampleLI.size()).append(" samples\n")
                    .append("Reference for the workflow ").append(grw.getName()).append(" is NULL.").toString();
            LOGGER.error(message);
            throw new Exception(message);
        }
        setRootAndCollaborationPaths(inputAnalysisData, user, collaborationId);

        for (int indexSampleLI = 0; indexSampleLI < sampleLI.size(); indexSampleLI++) {

            Specimen specimen = sampleLI.get(indexSampleLI);
            // Each sample gets its own AnalysisData constructed from the input, so the per-sample
            // settings below are made on that object and not on inputAnalysisData.
            AnalysisData analysisData = new AnalysisData(inputAnalysisData);
            analysisData.setRelationshipType("SELF");

            String sName = specimen.getName();
            LOGGER.info("Started analysis for sample with name = " + sName);
            String underscoredSampleNameName = makeUnderscoredSampleName(sName);
            String analysisName = makeAnalysisName(getDateString(), specimen);
            File inisDir = makeAnalysisDirPath(root, analysisName, underscoredSampleNameName);
            analysisData.setAnalysisDirPath(inisDir.getPath());

            LOGGER.info("Creating new analysis object");
            // Arrays.asList wraps just this specimen, so each Analysis record covers exactly one
            // sample.
            Analysis analysis = createAnalysis(grw, Arrays.asList(specimen), user, collaborationId, collaborationDefaultFolderId, inisDir.getPath(), analysisData);
            statusMap.put(analysis.getId(), inisDir + File.separator + ".status");

            LOGGER.info("Starting creating qc protocol file");

            Map<String, Map<String, String>> paramsMap = null;
            String srFileName = "";
            String srFilePath = "";
            // Only the readset returned first by the set's iterator is examined; with no readsets
            // both names stay empty and the regular branch below is taken.
            Set<SpecimenReadset> sra = specimen.getReadsetLI();
            if (sra != null && ! sra.isEmpty()) {
                Iterator<SpecimenReadset> readsetItr = sra.iterator();
                SpecimenReadset sr = readsetItr.next();
                srFilePath = new File(sr.getFilePath()).getAbsolutePath();
                // Lower-casing the name lets a file such as SAMPLE.VCF match the .vcf test.
                srFileName = new File(srFilePath).getName().toLowerCase();
            }

			if (srFileName.endsWith(".gff") || srFileName.endsWith(".gff3") || srFileName.endsWith(".vcf")) {
				LOGGER.info("Set up Globals Params in paramsMap");
				// Annotation inputs hand the readset path straight to the globals and record it on
				// analysisData; no readset file is generated for them.
				paramsMap = createAnnotationParamsMap(grw, specimen, underscoredSampleNameName, analysis, srFilePath,
						analysisData);
				analysisData.setSrFileName(srFileName);
				analysisData.setSrFilePath(srFilePath);
			} else {
				LOGGER.info("Set up Globals Params in paramsMap");
				paramsMap = createParamsMap(analysisData, grw, analysis, ra, grw.getReferenceFiles());
				Map<String, String> refParams = paramsMap.get("globals");
				refParams.put("analysis.sample.id", specimen.getId());
				refParams.put("analysis.sample.name", underscoredSampleNameName);
				// The generated file's path goes under the same key that
				// PropertyAdder.RRS_FILE_KEY names.
				String rrsFilePath = generateRRSDataForSample(specimen, analysisData);
				refParams.put("analysis.input.readset.file", rrsFilePath);
			}
			analysisData.setParameterMap(paramsMap);

            analysisData.setWorkflowJson(grw.getWorkflowParam());
            analysisData.setWorkflowName(grw.getName());

			LOGGER.info("app version = " + analysisData.getAppVersion());
            addSampleAttributes(specimen, analysisData);

            if (grw.getCnvBaseline() != null) {
				LOGGER.info("The workflow has cnv baseline. Add cnv specific parameters into cnv actor ini file");
				addCnvActorParameters(specimen, analysisData);
			}


			LOGGER.info("007 *************** All setting up to Start analysis ******************");
			startAnalysis(analysisData);

			if (indexSampleLI < sampleLI.size()) {
				// Pauses one second after each analysis is started before the loop moves on.
				Thread.sleep(1000);
			}

		}// end of sampleLI

		return statusMap;
	}


	/**
	 * Returns a map whose only entry, "globals", comes from getGlobalParamsForAnnotation, fed with
	 * the workflow's reference assembly and files, the analysis and sample ids, the sample name
	 * and the input file path.
	 */
	public Map<String, Map<String, String>> createAnnotationParamsMap(GRWorkflow grw, Specimen specimen,
			String sampleName, Analysis analysis, String srFilePath, AnalysisData analysisData) throws Exception {
		Map<String, Map<String, String>> paramsMap = new HashMap<String, Map<String, String>>();
		ReferenceAssembly ra = grw.getReferenceAssembly();
		Map<String, String> globalParams = getGlobalParamsForAnnotation(ra, grw.getReferenceFiles(), analysis.getId(),
				specimen.getId(), sampleName, srFilePath, analysisData);
		paramsMap.put("globals", globalParams);
		LOGGER.info("Globals Params set");
		return paramsMap;
	}

}
