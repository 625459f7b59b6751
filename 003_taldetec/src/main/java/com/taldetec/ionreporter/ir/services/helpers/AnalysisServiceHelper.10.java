package com.taldetec.ionreporter.ir.services.helpers;

import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.taldetec.ionreporter.ir.webservices.helper.util.CustomIOFileFilter;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.ConversionOptions;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.SpecimenReadset;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReportFile;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring bean that stages QC bundle and final report files from an analysis's output and
 * EasyStorage into download folders.
 */
@Service("analysisServiceHelper")
public class AnalysisServiceHelper {

/**
 * Reloaded on every generateZipFolderForQC call, before scratch.dir is read.
 */
private Properties ionReporter_properties;

@Autowired
private ContainerDAO containerDAO;

@Autowired
private UserGroupDAO userGroupDAO;

private static final Logger logger = Logger.getLogger(AnalysisServiceHelper.class);

/**
 * Copies the final report PDF of the container into the given directory, named after the container.
 */
private List<File> generateFinalReportFiles(List<File> generatedFiles, File finalReportDir, Container container,
		String userId) throws IOException {
	try {
		Set<ConversionOptions> conversionOptions = new HashSet<ConversionOptions>();
		conversionOptions.add(ConversionOptions.IGNORE_ACTIONS_CONVERSION);
		AnalysisReportFile analysisReportFile = getAnalysisReportFile(container, userId, conversionOptions);
		logger.info("Start copying final report...");
		// Only plain spaces are replaced, so "My Run" becomes My_Run.pdf and tabs or other
		// whitespace stay as they are.
		String containerName = container.getName().replaceAll(" ", "_");
		File reportFile = new File(finalReportDir, containerName + ".pdf");
		// The report file's id is used directly as its file system path.
		File analysisReportSourceFile = new File((String) analysisReportFile.getId());
		// Retrieval failures are only logged. The copy below then decides: if the report is
		// neither local nor retrieved, Files.copy throws NoSuchFileException, which lands in the
		// generic catch as FATAL_ERROR.
		try {
			EasyStorage easyStorage = getEasyStorage(container, userGroupDAO);
			easyStorage.retrieveFile(analysisReportSourceFile);
		} catch (FileNotFoundException e) {
			logger.warn("No final report file found: " + analysisReportSourceFile.getPath());
		} catch (AmazonS3Exception e) {
			logger.warn("At S3, No final report file found: " + analysisReportSourceFile.getPath());
		} catch (Exception e) {
			logger.error("ERROR while retriving the final report file from EasyStorage", e);
		}
		Path finalReportSourceFilePath = Paths.get(analysisReportSourceFile.getAbsolutePath());
		Path finalReportTargetFilePath = Paths.get(reportFile.getAbsolutePath());
		logger.info("finalReportSourceFilePath: " + finalReportSourceFilePath + " \nfinalReportTargetFilePath: "
				+ finalReportTargetFilePath);
		Files.copy(finalReportSourceFilePath, finalReportTargetFilePath, StandardCopyOption.REPLACE_EXISTING);
		logger.info("End copying final report...");
		// Reached only after a successful copy, so a failed step leaves the list unchanged. The
		// entry added is the source path, not the copy in finalReportDir.
		generatedFiles.add(new File((String) analysisReportFile.getId()));
	} catch (GRDatabaseException e) {
		logger.error(e, e);
		Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
	} catch (GREntityNotFoundException e) {
		logger.error(e, e);
		Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
	} catch (Exception e) {
		logger.error(e, e);
		Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
	}
	return generatedFiles;
}

/**
 * Builds the QC bundle zip file for the primary analysis of the given container.
 * 
 * @param container
 * @param samples
 * @param relations
 * @param specimenRelationMap
 * @return the QC bundle zip file
 * @throws IOException
 * @throws GRDatabaseException
 * @throws GREntityNotFoundException
 * @throws Exception
 */
public File generateZipFolderForQC(Container container, List<Specimen> samples, List<String> relations,
		Map<String, Specimen> specimenRelationMap) throws IOException, GRDatabaseException,
		GREntityNotFoundException, Exception {
	logger.info("Inside generateZipFolderForQC");

	// 1. Resolve the output directory and the zip file location
	com.taldetec.ngs.ver.entities.Analysis primaryAnalysis = containerDAO
			.getPrimaryAnalysis(container.getId());

	File outputDirectory = new File(primaryAnalysis.getFilePath());

	outputDirectory.getParentFile();
	// The zip goes next to the analysis folder, under <parent of analysis
	// path>/ANALYSIS_DOWNLOADS/QC_BUNDLE. A container named "Run 7" yields Run_7_ followed by the
	// QC_BUNDLE value and .zip.
	String zipParentDir = outputDirectory.getParent() + File.separator
			+ Constants.IRFileFolderNames.ANALYSIS_DOWNLOADS.getValue()
			+ File.separator + Constants.IRFileFolderNames.QC_BUNDLE.getValue();

	String containerName = container.getName();
	String zipFileName = containerName.replaceAll(" ", "_") + "_"
			+ Constants.IRFileFolderNames.QC_BUNDLE.getValue() + ".zip";

	// Create the zip file
	File targetZipFile = new File(zipParentDir, zipFileName);
	// Creates the QC_BUNDLE folder so the zip can be written into it later.
	targetZipFile.getParentFile().mkdirs();
	logger.info("zip file absolute path is "+targetZipFile.getAbsolutePath());

	if (null != primaryAnalysis) {
		String analysisDirectory = primaryAnalysis.getFilePath();

		File sourceDir = null;
		ionReporter_properties = getIonReporterProperties();
		String scratchDir = ionReporter_properties.getProperty("scratch.dir");
		logger.info("Scratch Dir is :"+scratchDir);
		// With scratch.dir configured, the bundle is staged under the path from makezipParentDir
		// for this container id. Otherwise it is staged in a SOURCE folder beside the zip.
		if (null != scratchDir) {
			String scratchPath = makezipParentDir(scratchDir,
					container.getId(), null);
			sourceDir = new File(scratchPath);
		} else {
			sourceDir = new File(zipParentDir,
					Constants.IRFileFolderNames.SOURCE.getValue());
			sourceDir.mkdirs();
		}
		

		File qcDir = new File(sourceDir, Constants.IRFileFolderNames.QC.getValue());

		sourceDir.mkdirs();
		qcDir.mkdirs();
		logger.info("Source Dir : "+sourceDir.getAbsolutePath());
		logger.info("QC Dir : "+qcDir.getAbsolutePath());
		
		// A fresh list is passed and its result is dropped. The zip is built from whatever sits
		// under sourceDir, so every file must be written inside qcDir to be bundled.
		generateQCFiles(container, samples, relations, specimenRelationMap,
				analysisDirectory, new ArrayList<File>(), qcDir);
		generateZipFile(sourceDir, targetZipFile);
	}
	logger.info("Finished generateZipFolderForQC");
	return targetZipFile;
}


public File getMAPDSourceFile(Container container, String analysisDirectory){
	File mapdSourceFile = null;
	Properties serverProperties = VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME);
	String mapdFilePath = serverProperties.getProperty("mapd.filepath");

	// Path of the mapd file inside the analysis directory
	String fullMapdFilePath = analysisDirectory + File.separator + mapdFilePath;

	mapdSourceFile = new File(fullMapdFilePath);

	// If the file is not present locally, retrieve it from EasyStorage
	if (!mapdSourceFile.exists()) {
		try {
			EasyStorage easyStorage = getEasyStorage(container, userGroupDAO);
			easyStorage.retrieveFile(mapdSourceFile);
		} catch (FileNotFoundException e) {
			logger.warn("No MAPD source file found: " + mapdSourceFile.getPath());
		} catch (AmazonS3Exception e) {
			logger.warn("At S3, No MAPD source file found: " + mapdSourceFile.getPath());
		} catch (Exception e) {
			logger.error("ERROR while retriving the MAPD file from EasyStorage", e);
		} 
	}
	logger.info("mapdSourceFile absolute filepath :"+mapdSourceFile.getAbsolutePath());
	return mapdSourceFile;
}




public File getTotalMappedFusionPanelReadsFile(Container container, String analysisDirectory) {
	File fusionPanelReadsFile = null;
	
	Properties serverProperties = VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME);
	String fusionPanelReadsFilePath = serverProperties.getProperty("totalMappedFusionPanelReads.filepath");
	
	// Path of the fusion panel reads file inside the analysis directory
	String completeFusionPanelReadsFilePath = analysisDirectory + File.separator + fusionPanelReadsFilePath;

	fusionPanelReadsFile = new File(completeFusionPanelReadsFilePath);

	// If the file is not present locally, retrieve it from EasyStorage
	if (!fusionPanelReadsFile.exists()) {
		try {
			EasyStorage easyStorage = getEasyStorage(container, userGroupDAO);
			easyStorage.retrieveFile(fusionPanelReadsFile);
		} catch (FileNotFoundException e) {
			logger.warn("No fusion panel reads file found: " + fusionPanelReadsFile.getPath());
		} catch (AmazonS3Exception e) {
			logger.warn("At S3, No fusion panel reads file found: " + fusionPanelReadsFile.getPath());
		} catch (Exception e) {
			logger.error("ERROR while retriving the fusionPanelReadsFile file from EasyStorage", e);
		} 
	}
	logger.info("fusionPanelReadsFile absolute filepath :"+fusionPanelReadsFile.getAbsolutePath());
	return fusionPanelReadsFile;
}


private List<File> generateMAPDandTotalFusionPanelFiles(Container container,
		String analysisDirectory, File targetQCDir, List<File> generatedFiles) throws IOException {
	
	File mapdSourceFile = getMAPDSourceFile(container, analysisDirectory);
	
	File fusionPanelReadsFile = getTotalMappedFusionPanelReadsFile(container, analysisDirectory);
	
	// Each file is copied only if it exists, keeping its own name inside the target QC folder.
	// REPLACE_EXISTING lets a rerun overwrite an earlier copy.
	if(mapdSourceFile.exists()){
		Path targetQCDirPath = Paths.get(targetQCDir.getAbsolutePath() + File.separator
				+ mapdSourceFile.getName());
		
		Path MAPDFilePath = Paths.get(mapdSourceFile.getAbsolutePath());
		logger.info("MAPDFilePath: " + MAPDFilePath);
		logger.info("targetQCDirPath: " + targetQCDirPath);
		Files.copy(MAPDFilePath, targetQCDirPath, StandardCopyOption.REPLACE_EXISTING);
		generatedFiles.add(new File(targetQCDirPath + ""));
		logger.info("Copied "+mapdSourceFile.getName()+" file to " + targetQCDirPath);
	}
	
	if(fusionPanelReadsFile.exists()){
		Path targetQCDirPath = Paths.get(targetQCDir.getAbsolutePath() + File.separator
				+ fusionPanelReadsFile.getName());
		
		Path fusionPanelReadsFilePath = Paths.get(fusionPanelReadsFile.getAbsolutePath());
		logger.info("fusionPanelReadsFilePath: " + fusionPanelReadsFilePath);
		logger.info("targetQCDirPath: " + targetQCDirPath);
		Files.copy(fusionPanelReadsFilePath, targetQCDirPath, StandardCopyOption.REPLACE_EXISTING);
		generatedFiles.add(new File(targetQCDirPath + ""));
		logger.info("Copied "+fusionPanelReadsFile.getName()+" file to " + targetQCDirPath);
	}
	  
	return generatedFiles;
}




private List<File> generateQCFiles(Container conatiner, List<Specimen> samples, 
		List<String> relations, Map<String, Specimen> specimenRelationMap, String analysisDirectory,
		List<File> generatedFiles, File targetQCDir) throws IOException {
	logger.info("Inside generateQCFiles");
	
	File ouputDir = new File(analysisDirectory);
	// The analysis QC folder is a sibling of the analysis directory, named by the lowercase QC
	// value.
	File qcDirectory = new File(ouputDir.getParent() + File.separator
			+ Constants.IRFileFolderNames.QC.getValue().toLowerCase());

	logger.info("Analysis QC directory path is :: " + qcDirectory.getAbsolutePath());
	logger.info("target QC directory path :: " + targetQCDir.getAbsolutePath());
	File[] listFiles = null;
	CustomIOFileFilter fileFilter = new CustomIOFileFilter();
	fileFilter.setFindDirectories(true);


	// Variome stats
	fileFilter.setContainsString(Constants.IRFileFolderNames.ANNOTATOR_ACTOR.getValue());

	File sampleDir = null;
	
	// A missing QC folder is fetched from EasyStorage. Errors are only logged, because the
	// exists() check below decides whether any QC files are added.
	if(!qcDirectory.exists()){
		try {
			EasyStorage easyStorage = getEasyStorage(conatiner, userGroupDAO);
			easyStorage.retrieveDirectory(qcDirectory);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	// Everything below, including the report PDF and instrument QC files, is added only when the
	// QC folder exists locally or was retrieved.
	if (qcDirectory.exists()) {
		Set<String> relationsSet = specimenRelationMap.keySet();
		
		// The filter is set to directories whose names relate to the ANNOTATOR_ACTOR value. It is
		// reused with STATS_ACTOR further down, so the order of these two passes matters.
		listFiles = qcDirectory.listFiles(fileFilter);
		// Get all variome stats files
		if (null != listFiles && listFiles.length > 0) {
			int i = 0;
			for (File file : listFiles) {
				logger.info("Folder name is:"+file.getName());
				Specimen specimen = null;
				// Matching is a case-insensitive substring test and the first hit in the key set's
				// iteration order wins. If one relation name contains another, which specimen is
				// chosen depends on that order.
				for(String relation: relationsSet){
					logger.info("Relation is:"+relation);
					if(file.getName().toLowerCase().contains(relation.toLowerCase())){
						logger.info("Found folder "+file.getName()+" for relation name :"+relation);
						specimen = specimenRelationMap.get(relation);
						break;
					}
				}
				
				File qcVariomeStats = new File(file.getAbsoluteFile(),
						Constants.IRFileFolderNames.VARIOME_STATS.getValue());
				
				// Folders without a variome stats file create no sample folder and do not advance
				// i.
				if (qcVariomeStats.exists()) {
					String sampleName = "";
					if(null != specimen){
						sampleName = specimen.getName();
					}else{
						// When no relation key matches the folder name, the sample is taken by
						// position: i counts only earlier folders that had a variome stats file,
						// so samples must hold an entry at that index.
						sampleName = samples.get(i).getName();
					}
					// Spaces become underscores for the folder name, so two samples whose names
					// differ only by space versus underscore share one folder. Their files then
					// overwrite each other.
					String sampleNameWithoutSpaces = sampleName.replaceAll(" ", "_");
					logger.info("sampleNameWithoutSpaces " + sampleNameWithoutSpaces);
					sampleDir = new File(targetQCDir, sampleNameWithoutSpaces);
					sampleDir.mkdirs();
					logger.info("sample directory created at :: " + sampleDir.getAbsolutePath());
					File annotatorActorDir = new File(sampleDir + File.separator
							+ Constants.IRFileFolderNames.ANNOTATOR_ACTOR.getValue());
					annotatorActorDir.mkdirs();
					File qcFile = new File(annotatorActorDir, qcVariomeStats.getName());
					logger.info("created annotatorActorDir for qc package " + annotatorActorDir.getAbsolutePath());
					Path source = Paths.get(qcVariomeStats.getAbsolutePath());
					Path target = Paths.get(qcFile.getAbsolutePath());
					logger.info("copying " + qcVariomeStats.getAbsolutePath() + "  to " + qcFile.getAbsolutePath());
					Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
					generatedFiles.add(qcFile);
					i++;
				}
				
			}
		}

		// Stats actor files
		fileFilter.setContainsString(Constants.IRFileFolderNames.STATS_ACTOR.getValue());
		// Rescans the same QC folder for stats actor directories.
		listFiles = qcDirectory.listFiles(fileFilter);
		if (null != listFiles && listFiles.length > 0) {
			int i = 0;
			File statsActorDir = null;
			for (File file : listFiles) {
				Specimen specimen = null;
				for(String relation: relationsSet){
					logger.info("Relation is:"+relation);
					if(file.getName().toLowerCase().contains(relation.toLowerCase())){
						logger.info("Found folder "+file.getName()+" for relation name :"+relation);
						specimen = specimenRelationMap.get(relation);
						break;
					}
				}
				
				String sampleName = "";
				if(null != specimen){
					sampleName = specimen.getName();
				}else{
					// Here i advances for every stats actor folder, matched or not, so the
					// positional fallback lines up with folder order rather than with the variome
					// loop above.
					sampleName = samples.get(i).getName();
				}
				String sampleNameWithoutSpaces = sampleName.replaceAll(" ", "_");
				logger.info("sampleNameWithoutSpaces " + sampleNameWithoutSpaces);
				sampleDir = new File(targetQCDir, sampleNameWithoutSpaces);
				sampleDir.mkdirs();
				logger.info("sample directory created at :: " + sampleDir.getAbsolutePath());
				
				statsActorDir = new File(sampleDir + File.separator
						+ Constants.IRFileFolderNames.STATS_ACTOR.getValue());
				statsActorDir.mkdirs();
				logger.info("created statsActorDir for qc package " + statsActorDir.getAbsolutePath());

				// Targeted Coverage files.
				File analysisStatisticsFile = new File(file.getAbsoluteFile(),
						Constants.IRFileFolderNames.ANALYSIS_LOW_NO_COVERAGE_STATISTICS
								.getValue());
				// Each of the four coverage statistics files is copied only if present, so a
				// sample folder can hold any subset of them.
				if (analysisStatisticsFile.exists()) {
					File statisticsFile = new File(statsActorDir, analysisStatisticsFile.getName());
					logger.info("created statsActorDir for qc package " + statisticsFile.getAbsolutePath());
					Path source = Paths.get(analysisStatisticsFile.getAbsolutePath());
					Path target = Paths.get(statisticsFile.getAbsolutePath());
					logger.info("copying analysisStatisticsFile" + analysisStatisticsFile.getAbsolutePath() + "  to "
							+ statisticsFile.getAbsolutePath());
					Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
					generatedFiles.add(statisticsFile);
				}

				// Hotspot Coverage files.
				File hospotStatisticsFile = new File(file.getAbsoluteFile(),
						Constants.IRFileFolderNames.HOTSPOT_LOW_NO_COVERAGE_STATISTICS
								.getValue());
				if (hospotStatisticsFile.exists()) {
					File statisticsFile = new File(statsActorDir, hospotStatisticsFile.getName());
					logger.info("created statsActorDir for qc package hospotStatisticsFile "
							+ statisticsFile.getAbsolutePath());
					Path source = Paths.get(hospotStatisticsFile.getAbsolutePath());
					Path target = Paths.get(statisticsFile.getAbsolutePath());
					logger.info("copying hospotStatisticsFile" + hospotStatisticsFile.getAbsolutePath() + "  to "
							+ statisticsFile.getAbsolutePath());
					Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
					generatedFiles.add(statisticsFile);
				}
				
				// Amplicon level coverage files.
				File genesStatisticsFile = new File(file.getAbsoluteFile(),
						Constants.IRFileFolderNames.AMPLICON_LOW_NO_COVERAGE_STATISTICS.getValue());
				if (genesStatisticsFile.exists()) {
					File statisticsFile = new File(statsActorDir, genesStatisticsFile.getName());
					logger.info("created statsActorDir for qc package hospotStatisticsFile "
							+ statisticsFile.getAbsolutePath());
					Path source = Paths.get(genesStatisticsFile.getAbsolutePath());
					Path target = Paths.get(statisticsFile.getAbsolutePath());
					logger.info("copying genesStatisticsFile" + genesStatisticsFile.getAbsolutePath() + "  to "
							+ statisticsFile.getAbsolutePath());
					Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
					generatedFiles.add(statisticsFile);
				}

				// Gene level coverage files.
				File ampliconStatisticsFile = new File(file.getAbsoluteFile(),
						Constants.IRFileFolderNames.GENES_LOW_NO_COVERAGE_STATISTICS.getValue());
				if (ampliconStatisticsFile.exists()) {
					File statisticsFile = new File(statsActorDir, ampliconStatisticsFile.getName());
					logger.info("created statsActorDir for qc package ampliconStatisticsFile "
							+ statisticsFile.getAbsolutePath());
					Path source = Paths.get(ampliconStatisticsFile.getAbsolutePath());
					Path target = Paths.get(statisticsFile.getAbsolutePath());
					logger.info("copying ampliconStatisticsFile" + ampliconStatisticsFile.getAbsolutePath() + "  to "
							+ statisticsFile.getAbsolutePath());
					Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
					generatedFiles.add(statisticsFile);
				}

				i++;
			}
		}

		/* Report PDF file - Start */
		logger.info("Adding qc files as qc folder for analysis exists");

		includeQCReportPDF(conatiner,generatedFiles, targetQCDir);
		/* Report PDF file - End */

		
		includeDiffCoverageSegFile(ouputDir,conatiner,generatedFiles,targetQCDir);

		/* Copy the instrument QC files into the TS run reports folder - Start */
		for(int i=0; i< samples.size(); i++){
			File tsRunReportDir = new File(sampleDir, Constants.IRFileFolderNames.TS_RUN_REPORTS.getValue());
			tsRunReportDir.mkdirs();
			logger.info("tsRunReportDir directory created "+tsRunReportDir.getAbsolutePath());
	
			Set<SpecimenReadset>  readSets =  samples.get(i).getReadsetLI();
			if(readSets != null && readSets.size() > 0){
				// Where each instrument QC file has already been copied, so it is copied only once
				Map<String,String> locationMap = new HashMap<String,String>();
				for(SpecimenReadset readSet : readSets){
					String instrumentQCFilePath = readSet.getInstrumentQCFilePath();
					if(instrumentQCFilePath != null){
						logger.info("InstrumentQCFilePath:"+instrumentQCFilePath);
						File originalQCFile = new File(instrumentQCFilePath);
						
						// A recorded path that no longer exists on disk is skipped with a warning
						// rather than failing the bundle.
						if(originalQCFile.exists()){
							// Each read set gets its own folder named by its file name under the
							// TS run reports folder.
							File readSetDir = new File(tsRunReportDir, readSet.getFileName());
							readSetDir.mkdirs();
							if(locationMap.get(instrumentQCFilePath) != null){
								File readmeFile = new File(readSetDir,"Readme.txt");
								// FileWriter truncates, so an existing Readme.txt in this read set
								// folder is replaced, not appended to.
								BufferedWriter bw = new BufferedWriter(new FileWriter(readmeFile));
								bw.write("Instrument QC file is located at "+locationMap.get(instrumentQCFilePath));
								bw.close();
								generatedFiles.add(readmeFile);
							}else{	
								File targetInstrumentQCFile = new File(readSetDir, originalQCFile.getName());
								Path source = Paths.get(instrumentQCFilePath);
								Path target = Paths.get(targetInstrumentQCFile.getAbsolutePath());
								logger.info("copying " + instrumentQCFilePath + "  to "
										+ targetInstrumentQCFile.getAbsolutePath());
								Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
								generatedFiles.add(targetInstrumentQCFile);
								locationMap.put(instrumentQCFilePath, targetInstrumentQCFile.getAbsolutePath());
							}
						}else{
							logger.warn("Instrument QC File does not exist at :"+instrumentQCFilePath);
						}
					}else{
						logger.info("null InstrumentQCFilePath for readSet : "+readSet.getId());
					}
				}
			}
		}
	}else{
		logger.info("Could not add qc files as qc folder does not exist for this analysis at analysisDir  :"+analysisDirectory);
	}
	logger.info("Finished generateQCFiles");
	return generatedFiles;
}


}
