/*
 * Sets up and launches one metagenomics analysis that covers all given samples together.
 * analyzeSamples names the run after the first sample and creates the Analysis record and its
 * directory. It then fills the shared AnalysisData with the workflow JSON, the primer sequences, a
 * multi-sample readset file and the global parameters from createParamsMap. getGlobalParams takes
 * the database directory and database names from the workflow's reference files. Those two values
 * and the primer path are queued through a PropertyAdder for the tertiary actor ini before
 * startAnalysis runs, and the returned map ties the new analysis id to its .status file path.
 */
package com.taldetec.ngs.server.ver.impl;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnalysisDAO;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.server.ver.Analyzer;
import com.taldetec.ngs.ver.entities.Analysis;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.taldetec.ngs.ver.entities.WorkflowPrimerSequence;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetaGenomicsAnalyzer extends Analyzer {
    /**
     * Reference name left out when collecting metagenomics databases, even when its file type is
     * GENOMIC_REFERENCE.
     */
    private static final String HG19 = "hg19";
    /**
     * Key for the comma-separated database names, used both in the globals map and in the actor
     * ini.
     */
    static final String  METAGENOMICS_DATABASES="metagenomics.databases";
    private static final String METAGENOMICS_ACTOR_INI = "MetagenomicsActor.ini";
    static final String DEFAULT_PROJECT_ROOT = "/data/IR/data";
    static final String METAGENOMICS = "metagenomics";
    /**
     * Key for the database directory, which comes from the path of the first qualifying reference
     * file; used in the globals map and in the actor ini.
     */
    static final String ANALYSIS_METAGENOMICS_DB_DIR = "analysis.metagenomics.db.dir";
    static final String REF_DIR_KEY="analysis.reference.dir";
    /**
     * Ini key whose value is the primers.fasta path inside the analysis directory.
     */
    static final String PRIMERS_KEY="metagenomics.primer.file";
    private static Log LOGGER = LogFactory.getLog(MetaGenomicsAnalyzer.class);

    public MetaGenomicsAnalyzer(UserGroupDAO userGroupDAO, AnalysisDAO analysisDAO, User user) {
        super(userGroupDAO, analysisDAO, user);
    }

    @Override
    public Map<String, String> analyzeSamples(GRWorkflow grw, List<Specimen> samples, User user,
                                              String collaborationId, final AnalysisData analysisData) throws Exception {
        Map<String, String> statusMap = new HashMap<String, String>();
        analysisData.setRelationshipType("MULTI");
        super.setRootAndCollaborationPaths(analysisData, user, collaborationId);

        // Checked after the root paths are set but before anything is created, so an empty list
        // leaves no Analysis record behind.
        if (samples.isEmpty()) { throw new IllegalArgumentException("Empty sample list");	}
        // Only the first sample supplies the analysis name and the directory name; every sample
        // still goes to createAnalysis and into the readset file.
        Specimen primarySample = samples.get(0);
        String analysisName = makeAnalysisName(getDateString(), primarySample);
        analysisData.setAnalysisName(analysisName);
        // The name is cut to 255 characters after setAnalysisName, so only the directory path uses
        // the shortened form; a 300-character name keeps its first 255 characters.
        analysisName = analysisName.substring(0, Math.min(analysisName.length(), 255));
        setRootAndCollaborationPaths(analysisData, user, collaborationId);
        File inisDirPath = Analyzer.makeAnalysisDirPath(root, analysisName, primarySample.getName().replace(' ', '_'));
        LOGGER.info("The ini file path is " + inisDirPath);

		LOGGER.info("Creating new analysis object");
        Analysis analysis = createAnalysis(grw, samples, user, collaborationId, collaborationDefaultFolderId,
                inisDirPath.getPath(), analysisData);
        // The status path sits inside the analysis directory and is keyed by the new record's id.
        statusMap.put(analysis.getId(), inisDirPath + File.separator + ".status");

        String primerPath = new File(inisDirPath, "primers.fasta").getPath();
        String wfJson = grw.getWorkflowParam();
        analysisData.setWorkflowJson(wfJson);
        analysisData.setWorkflowName(grw.getName());

        // Each workflow primer is recorded by name and sequence, and analysisData is pointed at
        // primers.fasta in the analysis directory.
        Set<WorkflowPrimerSequence> workflowPrimerSet = grw.getWorkflowPrimerSeqence();
        for (WorkflowPrimerSequence seq : workflowPrimerSet)
            analysisData.addPrimerSequence(seq.getName(), seq.getSequence());
        analysisData.setPrimerPath(primerPath);

        LOGGER.info("Set up Globals Params in paramsMap");
        // The readset file is generated first because its path goes into the globals map that
        // createParamsMap returns.
        String rrsFilePath = generateMultiSampleRRSData(samples, analysisData);
        Map<String, Map<String, String>> paramsMap = createParamsMap(analysisData, grw, analysis);
        Map<String, String> globals = paramsMap.get("globals");
        globals.put("analysis.input.readset.file", rrsFilePath);
        analysisData.setParameterMap(paramsMap);

        String iniPath = new File(inisDirPath, "tertiary/" + METAGENOMICS_ACTOR_INI).getPath();
        PropertyAdder primerAdder = new PropertyAdder(iniPath);
        primerAdder.addProperty(PRIMERS_KEY, primerPath);
        // If getGlobalParams found no qualifying reference, these two gets return null;
        // updateProperties skips null values, so the ini would then lack both keys.
        primerAdder.addProperty(METAGENOMICS_DATABASES, globals.get(METAGENOMICS_DATABASES));
        primerAdder.addProperty(ANALYSIS_METAGENOMICS_DB_DIR, globals.get(ANALYSIS_METAGENOMICS_DB_DIR));
        // Nothing is written to disk here, because addProperty only fills the entry's map, and the
        // entry is handed on through analysisData.
        analysisData.addPropertyAdder(primerAdder.getEntry());
        startAnalysis(analysisData);

        return statusMap;
    }

    public Map<String, Map<String, String>> createParamsMap(AnalysisData analysisData, GRWorkflow grw,
                                                            Analysis analysis) {
        Map<String, Map<String, String>> paramsMap = new HashMap<String, Map<String, String>>();

        LOGGER.info("Set up Globals Params in paramsMap");
        Map<String, String> globalParams = getGlobalParams(analysis.getId(), analysisData, grw);
        paramsMap.put("globals", globalParams);
        LOGGER.info("Globals Params set");
        return paramsMap;
    }

    /**
     * Builds the globals map from the analysis id and both analysis names. It adds database
     * settings only from GENOMIC_REFERENCE files, with the type compared ignoring case, whose name
     * is not hg19.
     */
    public Map<String, String> getGlobalParams(String analysisId, AnalysisData analysisData, GRWorkflow grw) {
        Map<String, String> refParams = new HashMap<String, String>();
        refParams.put("analysis.analysis.id", analysisId.toString());
        refParams.put("analysis.name", analysisData.getAnalysisName());
        refParams.put("user.entered.analysis.name", analysisData.getUserAnalysisName());
        final Set<ReferenceFile> referenceFiles = grw.getReferenceFiles();
        String filePath ="";
        StringBuilder dbs = new StringBuilder();
        if (referenceFiles != null) {
            for (ReferenceFile referenceFile : referenceFiles) {
                if (Constants.ReferenceFileType.GENOMIC_REFERENCE.getValue().equalsIgnoreCase(referenceFile.getFileType())) {
                    // Excluding the "hg19" reference
                    if (!HG19.equals(referenceFile.getName())) {
                        // For example, references A at /ref/A and B at /ref/B give the directory
                        // /ref/A and the databases "A,B"; which one counts as first follows the
                        // Set's iteration order.
                        if (filePath.isEmpty()) { //Just take the first value
                            filePath = referenceFile.getFilePath();
                        } else {
                            dbs.append(',');
                        }
                        dbs.append(referenceFile.getName());
                    }
                }
            }
        } else {
            LOGGER.error("*** No Reference Files found in Workflow " + grw.getName());
        }
        // When no reference qualified, neither database key is put, so callers that read them get
        // null.
        if (filePath != null && !filePath.isEmpty()) {
            File refRoot = new File(filePath);
            refParams.put(ANALYSIS_METAGENOMICS_DB_DIR, refRoot.getPath());
            refParams.put(METAGENOMICS_DATABASES, dbs.toString());
        } else {
            LOGGER.error("*** Metagenomic Reference files not found in Workflow " + grw.getName());
        }
        return refParams;
    }
}
