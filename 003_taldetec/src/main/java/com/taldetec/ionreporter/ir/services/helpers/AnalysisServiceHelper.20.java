package com.taldetec.ionreporter.ir.services.helpers;

import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.UtilWrapper;
import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.VariomeWrapper;
import com.taldetec.ionreporter.ir.services.impl.AppZip;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.AccessControlManager;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.decisionsupport.AnnotationSource;
import com.taldetec.ngs.decisionsupport.Filter;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.ezstorage.util.FilesUtil;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.ver.entities.Container;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analyses;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysesResultsBundle;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The two Properties caches are static, so once loaded they are shared by every instance.
 */
@Service("analysisServiceHelper")
public class AnalysisServiceHelper {

	@Autowired
	private ContainerDAO containerDAO;

	@Autowired
	private UserDAO userDAO;

	@Autowired
	private UserGroupDAO userGroupDAO;

	@Autowired
	private VariomeWrapper variomeWrapper;

	//Property object holding the message properties
	private static Properties properties = null;

	private static final Logger logger = Logger.getLogger(AnalysisServiceHelper.class);
	
	//Property object holding the variant key properties, loaded once
	private static Properties variantKeyProperties = null;
	
	@Autowired
	private UtilWrapper utilWrapper;

	@Autowired
	private AccessControlManager accessControlManager;

	private List<String> getSupportedColumnsForSorting(){

		logger.info("============inside getSupportedColumnsForSorting() method=============");

		// Loaded on first call only. If the loader returns null, this call returns an empty list
		// and the next call tries again.
		if (null == variantKeyProperties) {
			Util.logInfo(logger, "Loading variant properties file only once.");
			variantKeyProperties = com.taldetec.ionreporter.ir.services.util.Util.getVariantKeysPropertiesFile();
		}
		

		/*
		 * contains is overridden to compare case insensitively.
		 */

		List<String> sortablecolumns = new ArrayList<String>() {
			// Casts its argument, so contains with a non-String throws ClassCastException and with
			// null throws NullPointerException. Null entries from absent keys never match, since
			// equalsIgnoreCase(null) is false. Only contains ignores case; indexOf and remove stay
			// case-sensitive.
			@Override
			public boolean contains(Object o) {
				String o_in_str = (String) o;
				for (String s : this)
					if (o_in_str.equalsIgnoreCase(s)) {
						return true;
					}
				return false;
			}
		};
	
			
		// Every column added here needs a matching branch in getMongoKey, or sorting by it yields
		// a null key.
		if(variantKeyProperties != null) {
			sortablecolumns.add(variantKeyProperties.getProperty("Locus"));
			sortablecolumns.add(variantKeyProperties.getProperty("Genotype"));
			sortablecolumns.add(variantKeyProperties.getProperty("Genetic_Category"));
			sortablecolumns.add(variantKeyProperties.getProperty("Ref"));	
			sortablecolumns.add(variantKeyProperties.getProperty("Type"));	
			sortablecolumns.add(variantKeyProperties.getProperty("Gene"));
			sortablecolumns.add(variantKeyProperties.getProperty("Location"));	
			sortablecolumns.add(variantKeyProperties.getProperty("Length"));
			sortablecolumns.add(variantKeyProperties.getProperty("Ingenuity"));
			sortablecolumns.add(variantKeyProperties.getProperty("Oncomine_Type"));
			sortablecolumns.add(variantKeyProperties.getProperty("Oncomine_Class"));
			sortablecolumns.add(variantKeyProperties.getProperty("Copy_Number"));
			sortablecolumns.add(variantKeyProperties.getProperty("CytoBand"));
			
			sortablecolumns.add(variantKeyProperties.getProperty("Info"));
			sortablecolumns.add(variantKeyProperties.getProperty("Variant_ID"));
			
			sortablecolumns.add(variantKeyProperties.getProperty("PhyloP"));
			sortablecolumns.add(variantKeyProperties.getProperty("PFAM"));
			sortablecolumns.add(variantKeyProperties.getProperty("dbSNP"));
			sortablecolumns.add(variantKeyProperties.getProperty("MAF"));
			sortablecolumns.add(variantKeyProperties.getProperty("EMAF"));
			sortablecolumns.add(variantKeyProperties.getProperty("AMAF"));
			sortablecolumns.add(variantKeyProperties.getProperty("GMAF"));
			sortablecolumns.add(variantKeyProperties.getProperty("UCSC_Common_SNPs"));
			sortablecolumns.add(variantKeyProperties.getProperty("COSMIC"));
			sortablecolumns.add(variantKeyProperties.getProperty("OMIM"));
			sortablecolumns.add(variantKeyProperties.getProperty("Gene_Ontology"));
			sortablecolumns.add(variantKeyProperties.getProperty("DrugBank"));
			sortablecolumns.add(variantKeyProperties.getProperty("ClinVar"));
			sortablecolumns.add(variantKeyProperties.getProperty("Normal_Allele_Coverage"));
			sortablecolumns.add(variantKeyProperties.getProperty("Allele_Coverage"));
			sortablecolumns.add(variantKeyProperties.getProperty("Allele_Ratio"));
			sortablecolumns.add(variantKeyProperties.getProperty("Pvalue"));
			sortablecolumns.add(variantKeyProperties.getProperty("Coverage"));
			sortablecolumns.add(variantKeyProperties.getProperty("Coverage_Of_Normal"));
			sortablecolumns.add(variantKeyProperties.getProperty("CNV_Confidence"));
			sortablecolumns.add(variantKeyProperties.getProperty("CNV_Precision"));
			sortablecolumns.add(variantKeyProperties.getProperty("myvariant"));
			sortablecolumns.add(variantKeyProperties.getProperty("ReadCount"));
			sortablecolumns.add(variantKeyProperties.getProperty("Detection"));
			sortablecolumns.add(variantKeyProperties.getProperty("COSMIC_NCBI"));
			sortablecolumns.add(variantKeyProperties.getProperty("Variant_ID"));
			sortablecolumns.add(variantKeyProperties.getProperty("3_5_Imbalance"));
			// These three are literal names, not property values; getMongoKey maps all of them to
			// "u".
			sortablecolumns.add("Tumor");
			sortablecolumns.add("Self");
			sortablecolumns.add("Sample");
		}

		return sortablecolumns;

	}


	/*
	 * Maps a column name to the key used for sorting variants.
	 * */

	private String getMongoKey(String property,Variome variome){

		// Does not load variantKeyProperties itself, so it returns null until
		// getSupportedColumnsForSorting has run. It also returns null for an unmatched column,
		// while a Gene column with no gene source gives "". Once the properties are loaded, a null
		// property throws NullPointerException.
		logger.info("============inside getMongoKey() method=============");

		String sortingKey=null;
		
		if (variantKeyProperties != null) {
		
			// Branches are tried in order, so if two keys share a value the earlier branch wins.
			// Pvalue and the Self/Tumor/Sample names all resolve to "u".
			if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Gene"))){

				List<String> keys=getSortingKeysforGene(variome);
				sortingKey=getProcessingGeneKey(keys);
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Genetic_Category"))){
	
				sortingKey="a.gds.cat";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Location"))){
	
				sortingKey="gene.lc";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Length"))){
	
				sortingKey="NLEN";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Ingenuity"))){
	
				sortingKey="a.Ingenuity.ASSESSMENT";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Oncomine_Type"))){
	
				sortingKey="a.Oncomine.type";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Oncomine_Class"))){
	
				sortingKey="a.Oncomine.class";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("PhyloP"))){
	
				sortingKey="a.phylop.sc";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("PFAM"))){
	
				sortingKey="a.pfam.name";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("dbSNP"))){
	
				sortingKey="a.dbsnp.i";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("MAF"))){
	
				sortingKey="a.dbsnp.maf";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("EMAF"))){
	
				sortingKey="a.5000Exomes.EMAF";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("AMAF"))){
	
				sortingKey="a.5000Exomes.AMAF";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("GMAF"))){
	
				sortingKey="a.5000Exomes.GMAF";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("UCSC_Common_SNPs"))){
	
				sortingKey="a.dbsnp.ucsc";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("COSMIC"))){
	
				sortingKey="a.cosmic.dis";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("OMIM"))){
	
				sortingKey="a.omim.title";
	
			}
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Gene_Ontology"))){
	
				sortingKey="a.go.name";
	
			}
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("DrugBank"))){
	
				sortingKey="a.drugbank.nm";
	
			}
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("ClinVar"))){
	
				sortingKey="a.clinvar.CLNSIG";
	
			}
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Normal_Allele_Coverage"))){
	
				sortingKey="NADF";
	
			}
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Locus"))){
	
				sortingKey="_id";
	
			}
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Genotype"))){
	
				sortingKey="GTA";
	
			}
			else if(property.equalsIgnoreCase("Self") || property.equalsIgnoreCase("Tumor") || property.equalsIgnoreCase("Sample")){
	
				sortingKey="u";
	
			}
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Copy_Number"))){
	
				sortingKey="CN";
	
			}
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("CytoBand"))){
	
				sortingKey="iscn";
	
			}
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Info"))){
	
				sortingKey="fl";
	
			}
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Ref"))){
	
				sortingKey="r";
	
			}	
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Type"))){
	
				sortingKey="t";
	
			}	
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Allele_Coverage"))){
	
				sortingKey="ADF";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Allele_Ratio"))){
	
				sortingKey="AFREQ";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Pvalue"))){
	
				sortingKey="u";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Coverage"))){
	
				sortingKey="FDP";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Coverage_Of_Normal"))){
	
				sortingKey="NFDP";
	
			}
			
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("CNV_Confidence"))){
	
				sortingKey="CONFIDENCE";
	
			}
			
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("CNV_Precision"))){
	
				sortingKey="PRECISION";
	
			}
			
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("ReadCount"))){
	
				sortingKey="READ_COUNT";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Detection"))){
	
				sortingKey="fusiondet";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("COSMIC_NCBI"))){
	
				sortingKey="a.links.value";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Variant_ID"))){
	
				sortingKey="VI";
	
			}
			
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("3_5_Imbalance"))){
				
				sortingKey="5P_3P_ASSAYS";
				
			}
			
		}

		return sortingKey;
	}

	private List<String> getSortingKeysforGene(Variome variome){
		logger.info("============inside getSortingKeysforGene() method=============");
		List<String> keys = new ArrayList<String>();
		// Any failure, including a null variome or source list, is swallowed, and the keys
		// gathered before it are still returned, possibly none.
		try {	
			List<AnnotationSource> annotationSources =variome.getAnnotationSources();
			for(AnnotationSource annotationSource :annotationSources){
				// Level is matched case-insensitively, but names are later matched exactly against
				// "refgene" and "ensgene".
				if(annotationSource.getLevel().toString().equalsIgnoreCase("gene")){
					keys.add(annotationSource.getName());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return keys;
	}

	private String getProcessingGeneKey(List<String> keys){

		logger.info("============inside getProcessingGeneKey() method=============");
		String sortingKey=null;

		// Reduces to keys.contains("refgene"), so refgene wins over ensgene whenever both are
		// present.
		if((keys.contains("refgene") && keys
				.contains("ensgene"))
				|| (keys.contains("refgene"))) {
			sortingKey = "a.refgene.g";	
		}
		else if (keys.contains("ensgene")) {	
			sortingKey = "a.ensgene.g";			
		}
		else{
			// Empty string, not null, marks a Gene column with no gene source, apart from the null
			// getMongoKey gives for an unknown column.
			sortingKey ="";			
		}
		return sortingKey;
	}


	/**
	 * Builds one zip holding a per-analysis zip for each accessible COMPLETED analysis, plus
	 * variants-samples.tsv when isMatrixFileRequire is set. It moves that zip to the requesting
	 * user's storage and returns its metadata with the analyses that were included. Skipped
	 * analyses are only logged, and if all are skipped the zip is still built.
	 */
	public AnalysesResultsBundle getResultsBundle(
			Analyses analyses, boolean useFilter, boolean isMatrixFileRequire){

		logger.info("start getResultsBundle for multiple anlysis");

		String LOGGER_ERROR_PREFACE = "++++++++++++ Error in getResultsBundle for multiple anlysis ++++++++++ ";
		AnalysesResultsBundle analysesResultsBundle = new AnalysesResultsBundle();
		String authenticatedUserId = Util.getRequestor().getId();
		List<File> containerZipBundles = new ArrayList<>();
		List<Variome> variantSampleVariomes = new ArrayList<>();
		Analyses populatedAnalysisObjects = new Analyses();
		String tempDirectoryPath = null;
		try{

			User user = userDAO.getUserById(authenticatedUserId);
			UserGroup organization = (UserGroup)userGroupDAO.getById(
					UserGroup.class, user.getOrganizationId());

			List<String> directoryNames = new ArrayList<>();
			directoryNames.add(Constants.IRFileFolderNames.TEMP.getValue());
			// A random UUID subfolder keeps concurrent bundle requests from one organization
			// apart.
			directoryNames.add(UUID.randomUUID().toString());

			tempDirectoryPath = Util.makeDirectoriesAndGetAbsolutePath(
					organization.getGroupName(), directoryNames, null);

			for(Analysis analysis : analyses){				

				List<com.taldetec.ngs.ver.entities.Analysis> entityAnalyses = new ArrayList<>();
				List<String> fileNames = new ArrayList<>();
				List<Specimen> samples = new ArrayList<Specimen>();
				List<String> relations = new ArrayList<String>();
				List<Variome> variomes = new ArrayList<Variome>();
				Container container =  containerDAO.getContainerById(analysis.getId());
				logger.info("getting filtered result bundle for " + container.getName());

				// Denied analyses are left out of the returned Analyses, which can therefore be
				// smaller than the input.
				if(!accessControlManager.hasAccess(Container.class, authenticatedUserId, container.getId()))
				{
					logger.warn("Analysis zip for  " + container.getName() +
							" can not be included because ANALYSIS_ACCESS_DENIED_ERROR ");

					continue;
				}

				if(!Constants.ContainerStatus.COMPLETED.getValue().equalsIgnoreCase(container.getStatus()))
				{
					logger.warn("Analysis zip for  " + container.getName() +
							" can not be included because ANALYSIS_NONCOMPLETED ");

					continue;
				}

				//Populate lists for generating Zip file.
				logger.info("getResultsBundle for multiple anlysis Populating lists for result bundle ");
				Map<String, Specimen> specimenRelationMap = populateLists(
						container, entityAnalyses, samples, variomes, fileNames,relations);

				logger.info(" getResultsBundle for multiple anlysis Creating zip file ");
				// Stays null when useFilter is false, and getFilter may also return null;
				// generateZipForVariome receives it either way.
				Filter filter = null;
				if(useFilter){
					filter = getFilter(container);
					logger.info(null != filter ? "Filtered obtained with name " + filter.getName() : " No filter for given container ");
				}else{
					logger.info("No filter applied from visualization...");
				}


				File containerZipBundle = generateZipForVariome(container, variomes, filter, samples, relations, 
						specimenRelationMap, tempDirectoryPath, authenticatedUserId, isMatrixFileRequire);

				logger.info("getResultsBundle for multiple anlysis Zip file created : "+containerZipBundle.getAbsoluteFile() +" for " + container.getName());
				containerZipBundles.add(containerZipBundle);
				// The returned Analysis is rebuilt from the container entity, not taken from the
				// caller's input object.
				analysis = EntityToServiceObject.containerToAnalysisObject(container);
				populatedAnalysisObjects.add(analysis);
				// Variomes of all included analyses accumulate here so the single matrix spans
				// every sample in the bundle.
				variantSampleVariomes.addAll(variomes);

			}

			if(isMatrixFileRequire){
				logger.info("creating varinat sample matrix for variomes "+ variantSampleVariomes.size());
				// Written inside the temp directory before the file list is built, so it ends up
				// in the consolidated zip.
				File variantSamplesMatrix = new File(tempDirectoryPath, "variants-samples.tsv");
				variomeWrapper.exportVariomeGenotypes(variantSamplesMatrix, variantSampleVariomes, null, null, false);
				logger.info("created varinat sample matrix for variomes "+ variantSampleVariomes.size() +" at file path " + variantSamplesMatrix.getAbsolutePath());
			}


			File tempDirectory = new File(tempDirectoryPath);
			// Created in the parent of the temp directory so the zip is not in its own file list
			// and is untouched when the temp directory is deleted below.
			File consolidatedZipBundle = new File(
					tempDirectory.getParentFile(), UUID.randomUUID().toString() + ".zip");

			AppZip appZip = new AppZip(tempDirectory.getAbsolutePath());
			appZip.generateFileList(tempDirectory);
			appZip.zipIt(consolidatedZipBundle.getAbsolutePath());

			logger.info("consolidatedZipBundle AbsolutePath "+consolidatedZipBundle.getAbsolutePath());

			// Path, name and length are read from the local file, so this precedes the move to
			// storage.
			IRFile irFile = new IRFile();
			irFile.setId(consolidatedZipBundle.getAbsolutePath());
			irFile.setFileName(consolidatedZipBundle.getName());
			irFile.setLength(consolidatedZipBundle.length());

			analysesResultsBundle = EntityToServiceObject.irFileToServiceObjectAnalysesResultsBundle(irFile);

			logger.info("populatedAnalysisObjects size " + populatedAnalysisObjects.size());
			analysesResultsBundle.setAnalyses(populatedAnalysisObjects);

			EasyStorage storage =
					Util.getEasyStorage(user.getUserName(), organization.getGroupName());
			storage.moveFileToEZS(consolidatedZipBundle);

			logger.info(" Returning ID :" + analysesResultsBundle.getId());
			logger.info(" end getResultsBundle for multiple anlysis ");
			
			logger.info("Deleting tempDirectory "+tempDirectory.getAbsolutePath());
			FilesUtil.deleteAll(tempDirectory);
			logger.info("Deleted tempDirectory successfully "+tempDirectory.getAbsolutePath());
		}catch(ErrorCodeException e){
			// ErrorCodeException is rethrown unchanged to keep its specific code; any other
			// exception becomes RESULT_BUNDLE_ERROR.
			logger.error(LOGGER_ERROR_PREFACE+e.getErrorCode().getErrorCode());
			throw e;
		}catch(Exception e){
			logger.error(LOGGER_ERROR_PREFACE+EConstant.AnalysisSpecificException.RESULT_BUNDLE_ERROR.getValue());
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.RESULT_BUNDLE_ERROR.getValue(), logger, e);
		}

		logger.info("end getResultsBundle for multiple anlysis");
		return analysesResultsBundle;
	}



	/**
	 * Emails report-role users that the container's report was generated. A null list leaves the
	 * recipient list empty, and the email is still sent.
	 */
	public void sendReportGenerationEmail(Container container, List<User> reportRoleUsers) throws GRDatabaseException, GREntityNotFoundException{

		logger.info("Entered  into SendReportGenerationEmail()....");

		String messageSubject = "";
		String messageBody = "";

		List<String> toReportRoleList = new ArrayList<String>();
		if(null!=reportRoleUsers){
			logger.info("reportRoleUsers size "+reportRoleUsers.size());
			logger.info("Sharing container "+container.getName()+" with : ");
			for(User reportRoleUser:reportRoleUsers)
			{
				logger.info(reportRoleUser.getUserName());
				toReportRoleList.add(reportRoleUser.getEmailId());				
				logger.info("Report Role added to the toReportRoleList"+reportRoleUser.getEmailId());
			}
		}

		// Must run before properties is read below, because the static field starts out null.
		initializeProperties();

		logger.info("Container createdBy ::  "+container.getCreatedBy());

		// The body names the container's creator, not the recipients.
		User user = userDAO.getUserById(container.getCreatedBy());

		logger.info("Before Message Contents");

		// ReportGenerationSubject takes the container name. ReportGenerationBody takes the full
		// name, then the container name, in that order.
		messageSubject = String.format(properties.getProperty("ReportGenerationSubject"),container.getName());
		messageBody = String.format(properties.getProperty("ReportGenerationBody"),user.getFirstName()+" "+user.getLastName(),container.getName());
		// These two texts go through String.format with no arguments, so a literal percent sign in
		// them must be written as %%. The body is HTML, with parts separated by <br><br>.
		messageBody = messageBody+"<br><br>"+String.format(properties.getProperty("contactUsAtText"));
		messageBody = messageBody+"<br><br>"+String.format(properties.getProperty("ThankYouTeamMessage"));

		logger.info(" Sending ReportGeneration Email....");		
		utilWrapper.sendEmail(null, getListAsString(toReportRoleList), null, null, messageSubject, messageBody);

		logger.info(" Ending of  sentReportGenerationEmail()....");
	}

}
