/*
 * Runs one analysis over a DNA sample and an RNA sample taken from a larger sample list. Each
 * sample is found by matching the relation list against the sample list by position, and both must
 * be present. It then creates the analysis record and status path and writes separate readset data
 * for each sample. It checks the reference assembly, builds the parameters, and adds actor
 * property entries: the DNA sample feeds the tmap, CNV and annotator actors and the RNA sample
 * feeds the RNA counts actor. Then it starts the run, returning the analysis id mapped to its
 * status file.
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

public class DnaRnaFusionAnalyzer extends Analyzer {

	private static Log LOGGER = LogFactory.getLog(DnaRnaFusionAnalyzer.class);

	private static final String DNA = "";

	private static final String RNA = "";

	public DnaRnaFusionAnalyzer(UserGroupDAO userGroupDAO, AnalysisDAO analysisDAO, User user) {
		super(userGroupDAO, analysisDAO, user);
	}

	@Override
	public Map<String, String> analyzeSamples(GRWorkflow grw, List<Specimen> sampleLI, User user,
			String collaborationId, AnalysisData analysisData) throws Exception {
		Map<String, String> statusMap = new HashMap<String, String>();

		List<String> relationshipList = analysisData.getRelations();
		analysisData.setRelationshipType("DNA_RNA");

		// samples are matched to their relation by position in the list
		Specimen dnaSample = null, rnaSample = null;

		// Relations are compared case-insensitively and unmatched entries are ignored. If the
		// relation list is longer than the sample list, get throws. If a key appears twice, the
		// later position wins. For example, the RNA key followed by the DNA key gives rnaSample =
		// sample 0 and dnaSample = sample 1.
		for(int i=0; i<relationshipList.size(); i++) {
			if(relationshipList.get(i).equalsIgnoreCase(SConstants.DNA_RELATIONSHIP_KEY)) {
				dnaSample = sampleLI.get(i);
			}
			else if(relationshipList.get(i).equalsIgnoreCase(SConstants.RNA_RELATIONSHIP_KEY)) {
				rnaSample = sampleLI.get(i);
			}
		}
		// Checked before any paths, records or files are created.
		if (dnaSample == null){
			throw new Exception("DNA sample is not specified!");
		}
		if (rnaSample == null){
			throw new Exception("RNA sample is not specified!");
		}
		
		LOGGER.info("Started analysis for dna sample with name = " + dnaSample.getName() + " and rna sample with name = " + rnaSample.getName());

		// Sets up root and collab directory paths in the analysisData object
		super.setRootAndCollaborationPaths(analysisData, user, collaborationId);
		// Underscored names of both samples make up the analysis directory name.
		String underscoredSampleSampleName = makeUnderscoredSampleName(dnaSample.getName());
		String underscoredControlSampleName = makeUnderscoredSampleName(rnaSample.getName());
		String analysisName = makeAnalysisName(getDateString(), dnaSample, rnaSample);
		analysisData.setAnalysisName(analysisName);
		// Truncated to 255 characters after the full name is stored in analysisData, so only the
		// directory uses the shortened form.
		analysisName = analysisName.substring(0, Math.min(analysisName.length(), 255)); 		
		File inisDirPath = makeAnalysisDirPath(root, analysisName, underscoredSampleSampleName,
				underscoredControlSampleName);
		LOGGER.info("The ini file path is "+inisDirPath);

		// creating a new analysis
		LOGGER.info("Creating new analysis object");
		// The record is created from the whole sample list, not only the two chosen samples.
		Analysis analysis = createAnalysis(grw, sampleLI, user, collaborationId,
				collaborationDefaultFolderId, inisDirPath.getPath(), analysisData);
		statusMap.put(analysis.getId(), inisDirPath + File.separator + ".status");

		String rrsFilePathDna = generateRRSDataForSample(dnaSample, analysisData);
		String rrsFilePathRna = generateRRSDataForSample(rnaSample, analysisData);

		LOGGER.info("Set up Globals Params in paramsMap");
		ReferenceAssembly ra = grw.getReferenceAssembly();
		// This check runs after the analysis record and both readset files have been created, so
		// they already exist when it throws.
		if (ra == null){
			String message = "Analyzing DNA and RNA samples "+rrsFilePathDna+" and "+rrsFilePathRna+"\n" +
					"Reference for the workflow " + grw.getName() + " is NULL.";
			LOGGER.error(message);
			throw new Exception(message);
		}

		// Only the DNA sample's attributes are added.
		addSampleAttributes(dnaSample, analysisData);

		Map<String, Map<String, String>> paramsMap = createParamsMap(analysisData, grw, analysis, ra, grw.getReferenceFiles());
		analysisData.setParameterMap(paramsMap);
		analysisData.setWorkflowJson(grw.getWorkflowParam());
		analysisData.setWorkflowName(grw.getName());

		// actor parameters
		addTmapActorsParameters(DNA, dnaSample, rrsFilePathDna, analysisData);
		// The RNA sample goes only to the RNA counts actor; the tmap actors above get the DNA
		// readset file.
		addRnaActorParameters(RNA,rnaSample,rrsFilePathRna,analysisData);

		// The CNV and annotator actors are both fed from the DNA sample.
		addCnvActorParameters(dnaSample, analysisData);

		addAnnotatorActorParameters("", dnaSample, analysisData);


		// Starts only after every parameter and property entry is in place.
		startAnalysis(analysisData);
		return statusMap;
	}

	/**
	 * Adds a property entry for the RNA counts actor ini under the analysis directory, setting its
	 * input file, the sample id and the underscored sample name. It returns the ini path, for
	 * example /data/a/secondary/RNACountsActor.ini for an analysis directory of /data/a.
	 */
	protected String addRnaActorParameters(String suffix, Specimen sample, String inputFile,
			AnalysisData analysisData){
		String analysisDirPath = analysisData.getAnalysisDirPath();
		String exePath = new File(analysisDirPath, "secondary/RNACountsActor.ini").getPath();	
		PropertyAdder sampleEx = new PropertyAdder(exePath);
		sampleEx.setInputFileName(inputFile);
		sampleEx.setSampleId(sample.getId());
		String name = makeUnderscoredSampleName(sample.getName());
		sampleEx.setUnderscoredSampleNane(name);
		analysisData.addPropertyAdder(sampleEx.getEntry());
		return exePath;
	}


}
