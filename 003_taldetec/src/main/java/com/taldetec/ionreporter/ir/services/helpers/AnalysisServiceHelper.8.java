package com.taldetec.ionreporter.ir.services.helpers;
import com.taldetec.ionreporter.common.services.model.MediaType;
import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.VariomeWrapper;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.common.SConstants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnalysisDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.decisionsupport.Filter;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.keys.AnalysisSpecimenPK;
import com.taldetec.ngs.ver.entities.mappings.AnalysisSpecimen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("analysisServiceHelper")
public class AnalysisServiceHelper {
	private final static Logger logger = Logger
			.getLogger(AnalysisServiceHelper.class);
			
    @Autowired
    private ContainerDAO containerDAO;
    @Autowired
    private SpecimenDAO specimenDAO;
    
    @Autowired
    protected AnalysisDAO analysisDAO;
    
    @Autowired
    private VariomeWrapper variomeWrapper;
    
    @Autowired
	private IRFileDAO irFileDAO;


	
	/**
	 * Runs in its own transaction, so the PAUSED status is committed even if the caller's
	 * transaction later rolls back. Status checks ignore case. RUNNING becomes PAUSED, NOT_STARTED
	 * is left unchanged, and any other status throws.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public List<com.taldetec.ngs.ver.entities.Analysis> stoppingContainer(String containerId) {
		List<com.taldetec.ngs.ver.entities.Analysis> entityAnalyses = null;
		try {
			Container container = containerDAO.getContainerById(containerId);
			String status = container.getStatus();
			logger.info(String.format(
					"Status of Analysis (%s) with id %s is %s",
					container.getName(), container.getId(), status));
			// Only a RUNNING container is changed. Its analyses are loaded after the save, in the
			// same transaction.
			if (Constants.ContainerStatus.RUNNING.getValue().equalsIgnoreCase(
					status)) {
				container.setStatus(Constants.ContainerStatus.PAUSED.getValue());
				containerDAO.saveOrUpdate(container);
				entityAnalyses = getAllAnalysisWithinContainer(container);
			} else if (Constants.ContainerStatus.NOT_STARTED.getValue()
					.equalsIgnoreCase(status)) {
				entityAnalyses = getAllAnalysisWithinContainer(container);
			} else {
				logger.error("Analysis is not in Running state. Actual status of analysis is : "
						+ status);
				throw Util.getErrorCodeException(
						EConstant.AnalysisSpecificException.ANALYSIS_NOT_IN_RUNNING_STATE
								.getValue(), logger, null);
			}
		} catch (GRDatabaseException e) {
			logger.error(e, e);
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
							.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error(e, e);
			throw Util.getErrorCodeException(
					EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND
							.getValue(), logger, e);
		}
		return entityAnalyses;
	}

	/**
	 * Stops an analysis. If jobid.dat exists next to its output, a generated qdelanalysis.sh is
	 * run with the job id. Otherwise the stored PID is killed. In both cases the analysis is then
	 * marked STOPPED.
	 */
	public void stopOrRestartAnalysis(com.taldetec.ngs.ver.entities.Analysis analysis){
		 String[] command = null;
		 String pid = null;
		 String outputPath = analysis.getFilePath();
		 logger.info("Analysis outputPath Before "+outputPath);
		 // Keeps the directory part of the file path. For example, "/a/b/out.zip" gives "/a/b". A
		 // path without File.separator makes lastIndexOf return -1, and substring then throws
		 // StringIndexOutOfBoundsException.
		 outputPath = outputPath.substring(0, outputPath.lastIndexOf(File.separator));
		 logger.info("Analysis outputPath After "+outputPath);
		 File job = new File(outputPath, "jobid.dat");
		 File qdelScript = new File(outputPath, "qdelanalysis.sh");
		 if(job.exists()){
			 try(BufferedReader br = new BufferedReader(new FileReader(job));
					 PrintWriter out = new PrintWriter(new FileWriter(qdelScript));
					 ) {
				 // Throws when no line of jobid.dat is made only of digits.
				 String jobid = readJobId(br);
					if (jobid == null) {
						logger.info("FAILED TO READ THE JOB ID");
						throw Util.getErrorCodeException(
								EConstant.AnalysisSpecificException.ANALYSIS_NOT_IN_RUNNING_STATE
										.getValue(), logger, null);
					}
					String qdelScriptContent = createQdelScript(jobid);
					out.println(qdelScriptContent);
					qdelScript.setExecutable(true);
					// The script only runs after this try block ends, so the writer is closed and
					// its content flushed before execute runs it.
					command = new String[]{qdelScript.getPath()};
			 } catch (IOException e) {
					logger.error(e, e);
					throw Util
							.getErrorCodeException(
									EConstant.AnalysisSpecificException.ERROR_WHILE_ABORTING_ANALYSIS
											.getValue(), logger, e);
				}
		 }else {
			 pid = analysis.getPid();
				if (pid == null) {
					logger.info("FAILED TO FIND THE PID");
					throw Util.getErrorCodeException(
							EConstant.AnalysisSpecificException.ANALYSIS_NOT_IN_RUNNING_STATE
									.getValue(), logger, null);
				}
		
				final String command1 = "kill";
				
				command = new String[] { command1, pid };
				logger.info("Command to kill PID {"+pid+"} :: "+String.join(" ", command));
		}
		// The .status.tmp file is removed only after the stop command has been issued.
		execute(command);
		File statusFile = new File(outputPath, ".status.tmp");
		if(statusFile.exists()){
		    FileUtils.deleteQuietly(statusFile);
			}
		logger.info("Aborted analysis " + analysis.getName());
		if (null != analysis) {
			analysis.setStatus(Constants.AnalysisStatus.STOPPED
					.getValue());
			try {
				analysisDAO.saveOrUpdate(analysis);
			} catch (GRDatabaseException e) {
				logger.error(e, e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
			}
	}
	}
	
	/**
	 * Returns the first line that consists only of digits, or null when none is found.
	 */
	String readJobId(BufferedReader br) throws IOException {
		String jobId = null;
		while ((jobId = br.readLine()) != null) {
			if (jobId.matches("^\\d*$")) {
				break;
			}
		}

		return jobId;
	}
	
	
	
	/**
	 * Takes caller-supplied lists and appends to entitySpecimens, variomes and fileNames. Throws
	 * when the container has no analysis-specimen set.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public Map<String, Specimen> populateLists(final Container container,
			List<com.taldetec.ngs.ver.entities.Analysis> entityAnalyses,
			List<Specimen> entitySpecimens,
			List<Variome> variomes, List<String> fileNames,
			List<String> relations) throws GRDatabaseException,
			GREntityNotFoundException,Exception {

		logger.info("start populateLists");
		Set<AnalysisSpecimen> analysisSamples = container
				.getAnalysisSpecimens();
		if (analysisSamples == null) {
			logger.info("analysis samples is null Error code "+EConstant.AnalysisSpecificException.RESULT_BUNDLE_ERROR.getValue());
			throw Util.getErrorCodeException(
					EConstant.AnalysisSpecificException.RESULT_BUNDLE_ERROR
							.getValue(), null, null);
		}
		Map<Integer, String> relationsMap = new HashMap<Integer, String>();
		Map<String, Specimen> specimenRelationsMap = new HashMap<String, Specimen>();
		Map<Integer, Specimen> entitySpecimenMap = new HashMap<Integer, Specimen>();
		Map<Integer, com.taldetec.ngs.ver.entities.Analysis> entityAnalysesMap = new HashMap<Integer, com.taldetec.ngs.ver.entities.Analysis>();

		String sampleId = null;
		AnalysisSpecimenPK analysisSampleKey = null;
		String relationship = null;
		Specimen specimen = null;
		// Each specimen goes into a slot by relationship. Slot 0 holds self, tumor, sample, DNA or
		// any unrecognized relationship. Slot 1 holds father, control, normal or RNA. Slot 2 holds
		// mother. A later specimen with the same slot replaces the earlier one.
		for (AnalysisSpecimen analysisSample : analysisSamples) {
			sampleId = analysisSample.getAnalysisSpecimenId().getSpecimenId();
			relationship = EntityToServiceObject.getRelationship(container.getId(), sampleId);
			analysisSampleKey = analysisSample.getAnalysisSpecimenId();
			specimen = specimenDAO.getSpecimenById(sampleId);
			// A specimen with no relationship gets no slot and is not in specimenRelationsMap, but
			// its name is still added to fileNames.
			if (null != relationship) {
				// The key is the relationship name, so two specimens with the same relationship
				// keep only the last one.
				specimenRelationsMap.put(relationship, specimen);
				if (SConstants.SELF_RELATIONSHIP_KEY.equals(relationship)
						|| SConstants.TUMOR_RELATIONSHIP_KEY
								.equals(relationship)
						|| Constants.SpecimenRelationshipTypes.SAMPLE.getValue()
								.equalsIgnoreCase(relationship)
						|| SConstants.DNA_RELATIONSHIP_KEY.equals(relationship)
								) {
					relationsMap.put(0, relationship);
					entitySpecimenMap.put(0, specimen);
					entityAnalysesMap.put(0, analysisSampleKey.getAnalysis());
				} else if (SConstants.FATHER_RELATIONSHIP_KEY
						.equals(relationship)) {

					relationsMap.put(1, relationship);
					entitySpecimenMap.put(1, specimen);
					entityAnalysesMap.put(1, analysisSampleKey.getAnalysis());
				} else if (SConstants.MOTHER_RELATIONSHIP_KEY
						.equals(relationship)) {
					relationsMap.put(2, relationship);
					entitySpecimenMap.put(2, specimen);
					entityAnalysesMap.put(2, analysisSampleKey.getAnalysis());
				} else if (SConstants.CONTROL_RELATIONSHIP_KEY
						.equals(relationship)) {
					relationsMap.put(1, relationship);
					entitySpecimenMap.put(1, specimen);
					entityAnalysesMap.put(1, analysisSampleKey.getAnalysis());
				}				
				else if (SConstants.NORMAL_RELATIONSHIP_KEY
						.equals(relationship)) {
					relationsMap.put(1, relationship);
					entitySpecimenMap.put(1, specimen);
					entityAnalysesMap.put(1, analysisSampleKey.getAnalysis());
				}
				else if (SConstants.RNA_RELATIONSHIP_KEY.equals(relationship)) {
					relationsMap.put(1, relationship);
					entitySpecimenMap.put(1, specimen);
					entityAnalysesMap.put(1, analysisSampleKey.getAnalysis());
				}
				else {
					relationsMap.put(0, relationship);
					entitySpecimenMap.put(0, specimen);
					entityAnalysesMap.put(0, analysisSampleKey.getAnalysis());
				}
			}
			
			// One name is added per analysis specimen, so fileNames can be longer than
			// entitySpecimens.
			fileNames.add(specimen.getName());
		}

		// Reads indexes 0 to size-1, so a slot is only reached when every lower slot is filled.
		// For example, filling slots 0 and 2 gives size 2, and only indexes 0 and 1 are read.
		for (int i = 0; i < entitySpecimenMap.size(); i++) {
			entitySpecimens.add(entitySpecimenMap.get(i));
		}
		relations = getRelationsList(relationsMap);
		entityAnalyses = getEntityAnalysesList(entityAnalysesMap);
		
		int variomeCount = 0;
		
		// Variome lookup is skipped when variomes is null or the application type is metagenomics.
		if(variomes != null && !(container.getApplicationType().equalsIgnoreCase(Constants.GRWorkflowApplicationTypes.METAGENOMICS.getValue()))){
			
			variomeCount = entityAnalyses.size();
			
			
			// Tumor-normal and DNA/RNA fusion containers load a single variome, from the slot-0
			// specimen and analysis.
			if(Constants.ContainerRelationshipTypes.TUMOR_NORMAL.getValue().equalsIgnoreCase(container.getRelationshipType()) || Constants.ContainerRelationshipTypes.DNA_RNA_FUSIONS.getValue().equalsIgnoreCase(container.getRelationshipType())){
				logger.info("Finding Variome for TN or DNA/RNA Analysis");
				Variome variome = variomeWrapper.getVariome(entitySpecimens.get(0).getId().toString(),
						entityAnalyses.get(0).getId());
				if (variome == null) {
					logger.error("Error finding variome for specimen " +entitySpecimens.get(0).getId().toString()+" and analysis "+entityAnalyses.get(0).getId());
					logger.error("error finding variome " + EConstant.AnalysisSpecificException.VARIOME_NULL_ERROR.getValue());
					throw Util.getErrorCodeException(
							EConstant.AnalysisSpecificException.VARIOME_NULL_ERROR
									.getValue(), null, null);
				}
				variomes.add(variome);
			}else{
				logger.info("Finding Variome for Analysis");
				// Loads one variome per analysis, pairing entitySpecimens and entityAnalyses by
				// index. A null result from any lookup throws.
				for (int i = 0; i <variomeCount; i++) {
					Variome variome = variomeWrapper.getVariome(entitySpecimens.get(i).getId().toString(),
							entityAnalyses.get(i).getId());
					if (variome == null) {
						logger.error("Error finding variome for specimen " +entitySpecimens.get(i).getId().toString()+" and analysis "+entityAnalyses.get(i).getId());
						logger.error("error finding variome " + EConstant.AnalysisSpecificException.VARIOME_NULL_ERROR.getValue());
						throw Util.getErrorCodeException(
								EConstant.AnalysisSpecificException.VARIOME_NULL_ERROR
										.getValue(), null, null);
					}
					variomes.add(variome);
				}
			}
			logger.info("6 Lists populated, sizes are:");
			if ( analysisSamples != null)
				logger.info("1 analysisSamples size:" + analysisSamples.size());
			if ( entityAnalyses != null)
				logger.info("2 entityAnalyses size:" + entityAnalyses.size());
			if (variomes != null)
				logger.info("3 variomes size:" + variomes.size());
			if (entitySpecimens != null)
				logger.info("4 entitySpecimens size:" + entitySpecimens.size());
			if (fileNames != null)
				logger.info("5 fileNames size:" + fileNames.size());
			if (relations != null)
				logger.info("6 relations size:" + relations.size());
			logger.info("END Lists populated");
		}

		logger.info("end populateLists");
		return specimenRelationsMap;
	}

	/**
	 * Orders relationships by slot index, with the same 0 to size-1 rule as the specimen list.
	 */
	private List<String> getRelationsList(Map<Integer, String> relationsMap) {
		List<String> relationShip = new ArrayList<>();

		for (int i = 0; i < relationsMap.size(); i++) {
			relationShip.add(relationsMap.get(i));
		}
		return relationShip;
	}
		
	/**
	 * Orders analyses by slot index, with the same 0 to size-1 rule as the specimen list.
	 */
	private List<com.taldetec.ngs.ver.entities.Analysis> getEntityAnalysesList(
			Map<Integer, com.taldetec.ngs.ver.entities.Analysis> entityAnalysisMap) {
		List<com.taldetec.ngs.ver.entities.Analysis> entityAnalysis = new ArrayList<>();

		for (int i = 0; i < entityAnalysisMap.size(); i++) {
			entityAnalysis.add(entityAnalysisMap.get(i));
		}
		return entityAnalysis;

	}

	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public IRFile saveIRFile(File zipFile, String userId)
			throws GRDatabaseException, GREntityNotFoundException {
		IRFile irFile = null;
		// A null zipFile returns null and nothing is saved.
		if (null != zipFile) {
			logger.info("start saveIRFile " + zipFile.getAbsolutePath());
			irFile = new IRFile();
			irFile.setFilePath(zipFile.getParent());
			irFile.setFileName(zipFile.getName());
			irFile.setLength(zipFile.length());
			irFile.setMediaType(MediaType.APPLICATION_ZIP.getContentType());
			irFile.setOperationType(Constants.IRFileFolderNames.DOWNLOAD.getValue());
			irFileDAO.saveOrUpdateIRFile(irFile, userId);
			logger.info("end saveIRFile " + zipFile.getAbsolutePath());
		}
		return irFile;
	}

	public File generateZipForVariome(Container container,
			List<Variome> variomes, Filter filter, List<Specimen> entitySpecimens,
			List<String> relationsList, Map<String, Specimen> specimenRelationMap,
			String zipParentDir, String loggedInUserId, boolean isMatrixFileRequire) throws Exception {

		// Delegates to the overload with null in the argument between loggedInUserId and
		// isMatrixFileRequire.
		return generateZipForVariome(container, variomes, filter, 
				entitySpecimens, relationsList,
				specimenRelationMap, zipParentDir, loggedInUserId, null, isMatrixFileRequire);
	}
	
	
}
