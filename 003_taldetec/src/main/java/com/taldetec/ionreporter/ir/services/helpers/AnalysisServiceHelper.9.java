package com.taldetec.ionreporter.ir.services.helpers;

import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.taldetec.ionreporter.ir.services.impl.AppZip;
import com.taldetec.ionreporter.ir.webservices.helper.util.MetagenomicsIOFileFilter;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.decisionsupport.Config;
import com.taldetec.ngs.decisionsupport.Filter;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.decisionsupport.VariomeType;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.GRWorkflowApplicationType;
import com.taldetec.ngs.ver.entities.GRWorkflowSampleRelation;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("analysisServiceHelper")
public class AnalysisServiceHelper {

	private Properties ionReporter_properties;

	@Autowired
	private ContainerDAO containerDAO;

	@Autowired
	private UserDAO userDAO;

	@Autowired
	private UserGroupDAO userGroupDAO;

	private static final Logger logger = Logger.getLogger(AnalysisServiceHelper.class);

	private static final Properties VERSION_PROPERTIES = VersionConstant
			.fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);

	public File generateZipForVariome(Container container, List<Variome> variomes, Filter filter,
			List<Specimen> samples, List<String> relations, Map<String, Specimen> specimenRelationMap,
			String zipParentDir, String loggedInUserId, String emailId, boolean isMatrixFileRequire) throws Exception {
		Config.setBuildRoot(com.taldetec.ngs.ver.util.VersionConstant.BIOSCOPEROOT_VERSION_PATH);
		com.taldetec.ngs.ver.entities.Analysis primaryAnalysis = containerDAO.getPrimaryAnalysis(container.getId());
		// If no target folder is given, the zip goes next to the primary analysis folder, that is,
		// into its parent directory.
		if (null == zipParentDir) {
			File outputDirectory = new File(primaryAnalysis.getFilePath());
			zipParentDir = outputDirectory.getParent();
		}
		String containerName = container.getName().replaceAll(" ", "_");
		// Names of 250 characters or more are cut to 150 characters, while names from 150 to 249
		// characters are kept whole. For example, a 260-character name gives a 150-character zip
		// name before ".zip" is added.
		if (containerName.length() >= 250) {
			containerName = containerName.substring(0, 150);
		}
		String zipFileName = containerName + ".zip";
		if (null != filter) {
			// A filtered download gets a random UUID suffix. This keeps it from overwriting the
			// unfiltered "<name>.zip" or another filtered zip in the same folder, because the
			// final copy replaces any existing file.
			zipFileName = containerName + "___" + UUID.randomUUID().toString() + ".zip";
			logger.info("This is filtered zip " + zipFileName);
		}
		String analysisDirectory = primaryAnalysis.getFilePath();
		logger.info("analysis path : " + analysisDirectory);
		// Prepare Zip File    
		File zipFile = new File(zipParentDir, zipFileName);
		logger.info("**** generateZipForVariome **** zip file absolute path is " + zipFile.getAbsolutePath());
		logger.info("zip file does not exist  " + zipFile.getAbsolutePath());
		List<File> generatedFiles = new ArrayList<>();
		File sourceDir = null;
		ionReporter_properties = getIonReporterProperties();
		String scratchDir = ionReporter_properties.getProperty("scratch.dir");
		logger.info("Scratch Dir is :" + scratchDir);
		// With a scratch dir, each request builds its files in its own UUID folder under scratch.
		// Without one, the shared "source" folder under the zip parent is used instead.
		if (null != scratchDir) {
			String scratchPath = makezipParentDir(scratchDir, container.getId(), emailId);
			sourceDir = new File(scratchPath);
		}

		else {
			sourceDir = new File(zipParentDir, Constants.IRFileFolderNames.SOURCE.getValue());
			sourceDir.mkdir();
		}
		logger.info("**** generateZipForVariome **** sourceDir " + sourceDir.getAbsolutePath());
		GRWorkflowApplicationType workflowApplicationType = container.getWorkflowApplicationType();
		String applicationType = null;
		if (null != workflowApplicationType) {
			applicationType = workflowApplicationType.getApplicationType();
		}
		GRWorkflowSampleRelation workflowSampleRelation = container.getWorkflowSampleRelation();
		String sampleRelation = null;
		if (null != workflowSampleRelation) {
			sampleRelation = workflowSampleRelation.getRelation();
		}
		logger.info("generating zip for " + applicationType + ", Relation : " + sampleRelation);
		// Metagenomics only copies the actor output files. It skips the variants, QC, final report
		// and MAPD steps.
		if (Constants.GRWorkflowApplicationTypes.METAGENOMICS.getValue().equalsIgnoreCase(applicationType)) {
			copyMetagenomicFiles(container, sourceDir.getAbsolutePath(), analysisDirectory);
		} else {
			File variantsDir = new File(sourceDir, Constants.IRFileFolderNames.VARIANTS.getValue());
			File finalReportDir = new File(sourceDir, Constants.IRFileFolderNames.FINAL_REPORT.getValue());
			File qcDir = new File(sourceDir, Constants.IRFileFolderNames.QC.getValue());
			File workflowSettingsDir = new File(sourceDir, Constants.IRFileFolderNames.WORKFLOW_SETTINGS.getValue());

			variantsDir.mkdir();
			finalReportDir.mkdir();
			qcDir.mkdir();
			workflowSettingsDir.mkdir();
			logger.info(" sourceDir, variantsDir, finalReportDir,qcDir,workflowSettingsDir created successfully");
			generatedFiles = generateVariantsFile(applicationType, sampleRelation, variomes, filter, generatedFiles,
					samples, variantsDir.getAbsolutePath());
			logger.info(" variant files created successfully");
            if (Constants.GRWorkflowApplicationTypes.ANEUPLOIDY.getValue().equalsIgnoreCase(applicationType)) {
                logger.info("generateZipForVariome- GRWorkflowApplicationType : ANEUPLOIDY");
                // The aneuploidy files are added only for exactly one sample with a non-blank
                // name.
                if (samples != null && samples.size() == 1) {
                    String sampleName = samples.get(0).getName();
                    logger.info("sampleName : " + sampleName);
                    if(sampleName != null && !sampleName.trim().equals("")) {
                        generatedFiles = addAneuploidyFiles(container, generatedFiles, variantsDir.getAbsolutePath(), samples.get(0).getName());
                        logger.info("ANEUPLOIDY files (Called Gender and Chrma) created successfully");
                    }
                }
            }
            // The final report is only included once the report is published
            if(null!=container.getStage() && container.getStage().equals(Constants.ContainerStage.REPORT_PUBLISHED.getValue())){
                generatedFiles = generateFinalReportFiles(generatedFiles, finalReportDir, container, loggedInUserId);
                logger.info("Final report files created successfully");
            }
			generatedFiles = generateQCFiles(container, samples, relations, specimenRelationMap, analysisDirectory,
					generatedFiles, qcDir);
			logger.info(" QC files created successfully");
			// This will add MAPD raw files and total fusion features panel.
			generatedFiles = generateMAPDandTotalFusionPanelFiles(container, analysisDirectory, qcDir, generatedFiles);
		}

		// This is rebuilt outside the branch so that metagenomics also reaches the workflow
		// settings step. On that path the folder is not created here.
		File workflowSettingsDir = new File(sourceDir, Constants.IRFileFolderNames.WORKFLOW_SETTINGS.getValue());
		File analysisSettingsFile = getAnalysisSettingsFile(container);
		if (!analysisSettingsFile.exists()) {
			logger.info("++++++++++++++++++analysisSettingsFile is not existed so creating new+++++++++++++++");
			createAnalysisSettingInfoFile(container);
		}
		generatedFiles = generateWorkflowSettingsFiles(container, generatedFiles, workflowSettingsDir, analysisDirectory,
				analysisSettingsFile);
		logger.info(" Workflow setting files created successfully");
		// samples.size() is evaluated only when isMatrixFileRequire is true, so samples must be
		// non-null in that case. The matrix is built only for two or more samples and only when
		// the application type is set and is neither tumor-normal nor DNA/RNA fusion.
		if(isMatrixFileRequire && samples.size() > 1 && null != container.getApplicationType() && 
				!(container.getApplicationType().equals(Constants.WorkflowApplicationType.TUMOR_NORMAL_SEQUENCING.getValue()))
				&& !(container.getApplicationType().equals(Constants.WorkflowApplicationType.ONCOMINE_DNA_RNA_FUSION.getValue())))
		{
			logger.info("For multi sample, Creating combined genotype file : variants-samples.tsv");
			File variantSamplesMatrix = new File(sourceDir, "variants-samples.tsv");
			// With exactly three variomes, the genotype filter is applied to the first variome
			// only, using the bit sets built below. If no GeneticDisease variome is found, bitSets
			// stays null.
			boolean filterOnFirstVariomeOnly = (variomes.size() == 3);
			logger.info("Value of FilterOnFirstVariomeOnly :: " + filterOnFirstVariomeOnly);
			List<BitSet> bitSets = null;
			if(filterOnFirstVariomeOnly) {
				bitSets = getBitSetListForGDS(variomes);
			}
			Variome.exportVariomeGenotypes(variantSamplesMatrix, variomes, bitSets, filter, filterOnFirstVariomeOnly);
		}
		// This must run last, because it zips everything under sourceDir and then deletes
		// sourceDir.
		generateZipFile(sourceDir, zipFile);
		return zipFile;
	}
    // Copies the called gender and chrMARatio files of the aneuploidy analysis into the sample's variants folder
    private List<File> addAneuploidyFiles(Container container, List<File> generatedFiles, String variantsDir, String sampleName) throws IOException {
        logger.info("Inside addAneuploidyFiles :: ");
        sampleName = sampleName.replaceAll(" ", "_");
        File sampleDir = new File(variantsDir + File.separator + sampleName);
        logger.info("sampleDir: "+sampleDir);
        if (!sampleDir.exists()) {
            sampleDir.mkdir();
            logger.info("Creating sampleDir, if not present: "+sampleDir);
        }
        String analysisFilePath = getFilePath(container);
        logger.info("sampleDir: "+sampleDir);
        File aneuploidyOutputFolderPath = new File(analysisFilePath + File.separator + "CnvActor-00");
        logger.info("aneuploidyOutputFolderPath: "+aneuploidyOutputFolderPath);
        File calledGenderSourceFile = new File(aneuploidyOutputFolderPath + File.separator + "gender.txt");
        
        // Each file is fetched separately, so one can be present and the other missing.
        if(! calledGenderSourceFile.exists()){
        	try{
        		EasyStorage storage = getEasyStorage(container,userGroupDAO);
            	storage.retrieveFile(calledGenderSourceFile);
        	}
        	catch(final FileNotFoundException e){
            	logger.warn("No called gender file found: " +calledGenderSourceFile.getPath());
            }
            catch(final AmazonS3Exception e){
            	logger.warn("At S3, No called gender file found: " +calledGenderSourceFile.getPath());
            }
            catch(final Exception e){
            	logger.error("ERROR while retriving the called gender file from EasyStorage",e);
            }
        }
        File chrmASourceFile = new File(aneuploidyOutputFolderPath + File.separator + "chrMARatio.txt");              
        if(! chrmASourceFile.exists()){
        	try{
        		EasyStorage storage = getEasyStorage(container,userGroupDAO);
            	storage.retrieveFile(chrmASourceFile);
        	}
        	catch(final FileNotFoundException e){
            	logger.warn("No chrMARatio file found: " +chrmASourceFile.getPath());
            }
            catch(final AmazonS3Exception e){
            	logger.warn("At S3, No chrMARatio file found: " +chrmASourceFile.getPath());
            }
            catch(final Exception e){
            	logger.error("ERROR while retriving the chrMARatio file from EasyStorage",e);
            }
        }
        // Copying happens only if the CnvActor-00 folder exists locally after any fetch. Each file
        // is then copied only if it exists, replacing an earlier copy.
        if (aneuploidyOutputFolderPath.exists()) {
            Path sampleDirCalledGenderTargetFilePath = Paths.get(sampleDir.getAbsolutePath() + File.separator + "gender.txt");
            logger.info("sampleDirCalledGenderTargetFilePath: "+sampleDirCalledGenderTargetFilePath);
            if (calledGenderSourceFile.exists()) {
                Path calledGenderSourceFilePath = Paths.get(calledGenderSourceFile.getAbsolutePath());
                logger.info("calledGenderSourceFilePath: "+calledGenderSourceFilePath);
                Files.copy(calledGenderSourceFilePath, sampleDirCalledGenderTargetFilePath, StandardCopyOption.REPLACE_EXISTING);
                generatedFiles.add(new File(sampleDirCalledGenderTargetFilePath + ""));
                logger.info("Copied gender.txt file to " +sampleDirCalledGenderTargetFilePath);
            }
            if (chrmASourceFile.exists()) {
                Path sampleDirChrmATargetFilePath = Paths.get(sampleDir.getAbsolutePath() + File.separator + "chrMARatio.txt");
                Path chrmASourceFilePath = Paths.get(chrmASourceFile.getAbsolutePath());
                logger.info("chrmASourceFilePath: "+chrmASourceFilePath);
                logger.info("sampleDirChrmATargetFilePath: "+sampleDirChrmATargetFilePath);
                Files.copy(chrmASourceFilePath, sampleDirChrmATargetFilePath, StandardCopyOption.REPLACE_EXISTING);
                generatedFiles.add(new File(sampleDirChrmATargetFilePath + ""));
                logger.info("Copied chrMARatio.txt file to " +sampleDirChrmATargetFilePath);
            }
        }
        
        return generatedFiles;
    }
    // Builds the genotype filter bit sets based on the position of the genetic disease variome
    private List<BitSet> getBitSetListForGDS(List<Variome> variomes)
    {
    	logger.info("Inside getBitSetListForGDS :: ");
    	for(int i=0;i<variomes.size();i++)
    	{
    		if(variomes.get(i).getVariomeType() == VariomeType.GeneticDisease)
    		{
    			return getBitSetListForGDSForGivenIndex(i);
    		}
    	}
    	return null;
    }

    /**
     * index must be 0, 1 or 2, because the sets assume three variomes. The first set marks all
     * three. Then there is one set per position i holding index plus i. For example, index 1 gives
     * {0,1,2}, {0,1}, {1}, {1,2}.
     */
    private List<BitSet> getBitSetListForGDSForGivenIndex(int index)
    {
    	logger.info("Inside getBitSetListForGDSForGivenIndex with Index ::" +index);
    	List<BitSet> bitSets = new ArrayList<BitSet>();
    	
		// True for all
        BitSet bs1 = new BitSet(3);
        bs1.set(0);
        bs1.set(1);
        bs1.set(2);
        bitSets.add(bs1);
    	
    	for (int i = 0; i <= 2; i++) 
        {
            BitSet bsi = new BitSet(3);
            bsi.set(index);
            if (i != index) 
            { 
            	bsi.set(i); 
            }
            bitSets.add(bsi);
        }
    	return bitSets;
    }

	/**
	 * Files matching the allowed extensions under the metagenomic actor folder are copied flat
	 * into the results folder. If two found files share a name, only the last one copied remains.
	 */
	private void copyMetagenomicFiles(Container container, String sourceDir, String analysisDirectory) throws Exception {
		logger.info("Inside if block of metagenomics check");
		File metaGenomicDir = new File(sourceDir, Constants.IRFileFolderNames.METAGENOMICS_RESULTS.getValue());
		metaGenomicDir.mkdirs();
		
		File analysisMetagenomicsActorDir = new File(analysisDirectory
				+ File.separator +  Constants.IRFileFolderNames.METAGENIMICACTOR_DIRECTORY.getValue());
		logger.info("AnalysisMetagenomicsActorDir path : " + analysisMetagenomicsActorDir.getAbsolutePath());
		// This is a comma-separated list of extensions, defaulting to ".txt" when the property is
		// not set.
		String[] allowedExt = VERSION_PROPERTIES.getProperty("allowedExtensions.analysis.metagenomic.directory",".txt")
				.toString().split(",");
		logger.info("allowedExt ======" + allowedExt.length);
    	// The actor folder is fetched from EasyStorage only when it is absent locally and exists
    	// there. Otherwise nothing is copied, but the empty results folder still remains.
    	if(!analysisMetagenomicsActorDir.exists()){
			EasyStorage storage = getEasyStorage(container,userGroupDAO);
        	if(storage.directoryExists(analysisMetagenomicsActorDir)){
        		storage.retrieveDirectory(analysisMetagenomicsActorDir);
        	}
    	}
    	
		if (analysisMetagenomicsActorDir.exists()) {
			logger.info("Inside analysisMetagenomicsActorDir.exists()");
			MetagenomicsIOFileFilter fileFilter = new MetagenomicsIOFileFilter();
			fileFilter.setDirectory(true);
			fileFilter.setEndsWithStrings(allowedExt);
			List<File> files = new ArrayList<>();
			addFilesWithFilter(fileFilter, files, analysisMetagenomicsActorDir);
			if (files != null) {
				logger.info("Found files with given extensions in " + analysisMetagenomicsActorDir.getAbsolutePath());
				for (File file : files) {
					Path source = Paths.get(file.getAbsolutePath());
					logger.info("source path " + file.getAbsolutePath());
					File targetFile = new File(metaGenomicDir, file.getName());
					Path target = Paths.get(targetFile.getAbsolutePath());
					logger.info("target path " + target.toString());
					Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
					logger.info("File copied successfully");
				}

			}
		}
		logger.info("metaGenomicDir created successfully " + metaGenomicDir.getAbsolutePath());

	}

	/**
	 * The zip is first written inside sourceDir and then copied to its target. Deleting sourceDir
	 * afterwards also removes that temporary zip.
	 */
	private void generateZipFile(File sourceDir, File zipFile) throws IOException {
		logger.info("Inside generateZipFile");
		logger.info("Producing zip file at " + zipFile.getAbsolutePath());
		AppZip appZip = new AppZip(sourceDir.getAbsolutePath());
		// The file list is gathered before the temporary zip is written into the same folder.
		appZip.generateFileList(sourceDir);
		File tempZipFile = new File(sourceDir + File.separator + zipFile.getName());
		appZip.zipIt(tempZipFile.getAbsolutePath());
		logger.info("Zip file creation successful " + tempZipFile.getAbsolutePath());
		// copy the zip file to its target location
		if(null!=zipFile.getParentFile() && !zipFile.getParentFile().exists()){
			logger.info("Creating QC_Bundle directory/file as does not exists:"+zipFile.getParentFile());
			zipFile.getParentFile().mkdirs();
		}
		Path source = Paths.get(tempZipFile.getAbsolutePath());
		Path target = Paths.get(zipFile.getAbsolutePath());
		logger.info("copying " + tempZipFile.getAbsolutePath() + "  to " + zipFile.getAbsolutePath());
		Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
		logger.info("Deleting the source folder");
		delete(sourceDir);
		logger.info("Deleted the source folder");
		logger.info("Finished generateZipFile");
	}

	/* Creates user/org directory under temp dir if emailId for external reference is not present*/
	
	public String makezipParentDir(String parentDirPath, String childDirName,String emailId) throws Exception {
		logger.info("Inside makezipParentDir(String parentDirPath, String childDirName,String emailId)");
		String zipParentDir = "";
		logger.info("building path like..  /mnt/scratch/temp/Org_name/Analysis_Downloads/UUID/");
		List<String> directoryNames = new ArrayList<String>();
		directoryNames.add("temp");
		logger.info("EmailId is "+emailId);

		// Without an emailId, the path includes the requesting user's organization name, with
		// spaces replaced by "_". External requests, which do carry an emailId, skip that level.
		if (null == emailId) {
			logger.info("EmailId is null");
            AuthenticatedUser requestor = Util.getRequestor();
            User user = userDAO.getUserById(requestor.getId());UserGroup organization = (UserGroup) userGroupDAO.getById(UserGroup.class, user.getOrganizationId());
            String orgFolderName = organization.getGroupName().replace(" ", "_");
            directoryNames.add(orgFolderName);
		}
		else {
			logger.info("EmailId is not null i.e external download request");
		}
		directoryNames.add(Constants.IRFileFolderNames.ANALYSIS_DOWNLOADS.getValue());
		directoryNames.add(UUID.randomUUID().toString());
		logger.info("Calling makeDirectoriesAndGetAbsolutePath with parent dir "+parentDirPath);
		zipParentDir = Util.makeDirectoriesAndGetAbsolutePath(parentDirPath, directoryNames);
		logger.info("Done makeDirectoriesAndGetAbsolutePath with zip dir "+zipParentDir);
		
		logger.info("Finished makezipParentDirzip, directory created successfully " + zipParentDir);
		return zipParentDir;
	}

	/**
	 * Returns generatedFiles with the VCF and full TSV of every variome added. Files that already
	 * exist are added as they are. Only missing ones are exported with the filter.
	 */
	private List<File> generateVariantsFile(String applicationType, String sampleRelation, List<Variome> variomes,
			Filter filter, List<File> generatedFiles, List<Specimen> samples, String variantsDir) throws Exception {
		logger.info("generateVariantsFile::variomes.size():"+variomes.size());
		logger.info("generateVariantsFile::samples.size():"+samples.size());
		String combinedSampleName = "";
		// For DNA/RNA, or DNA with a paired tumor-normal relation, all sample names are joined
		// with "_" into one folder name. For example, "Tumor A" and "Normal B" give
		// "Tumor_A_Normal_B".
		if (null != applicationType && !applicationType.isEmpty()
				&& (applicationType.equalsIgnoreCase(Constants.GRWorkflowApplicationTypes.DNA_RNA.getValue())
						|| (null != sampleRelation && !sampleRelation.trim().isEmpty()
								&& applicationType.equalsIgnoreCase(Constants.GRWorkflowApplicationTypes.DNA.getValue())
								&& sampleRelation
										.equalsIgnoreCase(Constants.WorkflowSampleRelation.PAIRED_TUMOR_NORMAL.getValue())))) {
			for (int i = 0; i < samples.size(); i++) {
				Specimen sp = samples.get(i);
				combinedSampleName = combinedSampleName + sp.getName();
				if (i != samples.size() - 1) {
					combinedSampleName = combinedSampleName + "_";
				}
			}
			combinedSampleName = combinedSampleName.replaceAll(" ", "_");
		}
		Map<Variome, List> variomeVcfFullTsvListMap = new HashMap<Variome, List>();
		for (int i = 0; i < variomes.size(); i++) {
			List<File> vcfFullTsvFilesList = new ArrayList<File>();
			Variome variome = variomes.get(i);
			// Variome i is paired with sample i, so samples needs at least as many entries as
			// variomes.
			String sampleName = samples.get(i).getName();
			sampleName = sampleName.replaceAll(" ", "_");
			File sampleDir = null;
			if (!combinedSampleName.trim().isEmpty()) {
				sampleDir = new File(variantsDir + File.separator + combinedSampleName);
			} else {
				sampleDir = new File(variantsDir + File.separator + sampleName);
			}
			sampleDir.mkdir();
			// Only DNA/RNA also uses the combined name for the file names. Paired tumor-normal
			// keeps per-sample file names inside the combined folder.
			if (null != applicationType && !applicationType.isEmpty()
					&& applicationType.equalsIgnoreCase(Constants.GRWorkflowApplicationTypes.DNA_RNA.getValue())) {
				sampleName = combinedSampleName;
			}
			File vcfFile = new File(sampleDir + File.separator + sampleName + ".vcf");
			if (!vcfFile.exists()) {
				logger.info("Creating VCF file as it does not exist:"+vcfFile.getAbsolutePath());
				vcfFullTsvFilesList.add(vcfFile);
			} else {
				generatedFiles.add(vcfFile);
			}
			File fullTSVFile = new File(
					sampleDir + File.separator + sampleName + "-full" + ".tsv");
			if (!fullTSVFile.exists()) {
				logger.info("Creating full TSV file as it does not exist:"+fullTSVFile.getAbsolutePath());
				vcfFullTsvFilesList.add(fullTSVFile);
			} else {
				generatedFiles.add(fullTSVFile);
			}
			// The map is keyed by variome, so a variome that equals an earlier one replaces that
			// earlier file list. Export order follows the HashMap, not the list.
			variomeVcfFullTsvListMap.put(variome, vcfFullTsvFilesList);
		}
		if (variomeVcfFullTsvListMap != null && !variomeVcfFullTsvListMap.isEmpty()) {
			List<File> exportedVcfTsvFilesList = new ArrayList<File>();
			for (Variome variome : variomeVcfFullTsvListMap.keySet()) {
				// When both files already exist, the list passed here is empty.
				variome.exportWithFilter(variomeVcfFullTsvListMap.get(variome), filter);
				exportedVcfTsvFilesList.addAll(variomeVcfFullTsvListMap.get(variome));
			}
			generatedFiles.addAll(exportedVcfTsvFilesList);
		}
		logger.info("generateVariantsFile::generatedFiles.size():"+generatedFiles.size());
		return generatedFiles;
	}

}
