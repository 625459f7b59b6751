/*
 * Static helpers for the IR services layer. They lazily cache three property files, translate
 * service-model enums to decision-support or entity values, look things up on containers and app
 * metadata, sort reported variants, read single-value files from the CnvActor-00 folder and zip
 * files through Store streams. The property caches and appMap are static fields filled on first
 * use and kept for the life of the class. The version properties also supply the classification
 * ranks that the variant-detail comparator uses. The zip helpers share one ZipOutputStream, which
 * zipSourcesFiles creates, passes to createZipFile and closes.
 */
package com.taldetec.ionreporter.ir.services.util;

import com.apldbio.aga.analysis.io.Store;
import com.apldbio.aga.common.model.plugins.ModuleException;
import com.taldetec.ionreporter.common.services.model.MediaType;
import com.taldetec.ionreporter.ir.services.model.impl.ReportedVariantComparator;
import com.taldetec.ngs.apprunner.AppMeta;
import com.taldetec.ngs.apprunner.AppRunner;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.ver.entities.Analysis;
import com.taldetec.ngs.ver.entities.AnnotationSource;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.keys.AnalysisSpecimenPK;
import com.taldetec.ngs.ver.entities.mappings.AnalysisSpecimen;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.WorkflowSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisStage;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.PluginIcon;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariantDetail;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;

public class Util {
	
    /**
     * Cache for getVersionProperties; it is null until the first call loads it. The comparator in
     * sortReportedVariantDetail also reads classification ranks from it.
     */
    private static Properties version_properties;
    
    /**
     * Cache for getServicesProperties, filled on first call.
     */
    private static Properties services_properties;
    
    /**
     * Cache for getServerProperties, filled on first call.
     */
    private static Properties server_properties;
    
    private static final Logger logger = Logger.getLogger(Util.class);

    /**
     * Maps app id to app name, built once by getAppName; null means it has not been built yet.
     */
    private static Map<String, String> appMap = null;
    // Variant Classifier :: START
    public static final String CALLED_GENDER_FILE_NAME = "gender.txt";
    public static final String CHRM_A_RATIO_FILE_NAME = "chrMARatio.txt";
    public static final String CNV_ACTOR_OUTPUT_DIR = "CnvActor-00";
    // Variant Classifier :: END
    public static final String DIFFCOVERAGE_SEG_FILENAME = "diffCoverage.seg";
    /**
     * Byte size of the buffer around the zip output and of the chunk array used to copy each file
     * into it.
     */
    public static final int BUFFER_SIZE = 2048;
    
    
    /**
     * Loads the file only while the cache is null, so every later call returns the same Properties
     * object and any change made to it is seen by all callers.
     */
    public static Properties getVersionProperties()
    {
    	if(version_properties == null){
    		version_properties = VersionConstant.fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);    		
		}
    	return version_properties;
    }
    
    public static Properties getServicesProperties()
    {
    	if(services_properties == null){
    		services_properties = VersionConstant.fetchConfig(VersionConstant.SERVICES_PROPERTY_FILE_NAME);    		
		}
    	return services_properties;
    }
    
    public static Properties getServerProperties()
    {
    	if(server_properties == null){
    		server_properties = VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME);    		
		}
    	return server_properties;
    }

    /**
     * Reads server/variantKeys.properties under the build root, or under the current directory
     * when the root path is null. Unlike the cached getters, this reads the file again on every
     * call. It returns null instead of throwing when the file is missing or unreadable, so callers
     * must check for null.
     */
    public static Properties getVariantKeysPropertiesFile() {
    	 Properties propFile = null;
    	 String buildRoot = VersionConstant.BIOSCOPEROOT_VERSION_PATH;
    	 logger.info(" buildRoot = " + buildRoot);
    	 
    	 propFile = new Properties();
    	 if(buildRoot == null){
    		 buildRoot = ".";
    	 }
    	 File inputFile = new File(buildRoot + File.separator + "server" + File.separator + "variantKeys.properties");
    	 try {  		
    		 // try-with-resources closes the stream whether or not load succeeds.
    		 try(InputStream propertyInputStream = new FileInputStream(inputFile))
    	        {
    	            propFile.load(propertyInputStream);
    	        }
    		 
		} catch (FileNotFoundException e) {
			logger.error(" Error file not found"+ e);
			return null;
		} catch (IOException e) {
			logger.error(" Error while loading the file"+ e);
			return null;
		}         
         return propFile;
    }

	/**
	 * This method is to create the plugin icon DAO object.
	 * @param id
	 * @param mediaType
	 * @param length
	 * @return
	 */
	public static PluginIcon getPluginIcon(String id, MediaType mediaType,
			long length) {

		// Anonymous PluginIcon whose getters return the captured arguments; getName always returns
		// null and setName does nothing.
		PluginIcon pluginIcon = new PluginIcon() {
			private static final long serialVersionUID = 1L;

			@Override
			public void setId(String pluginIconid) {
				pluginIconid = id;
			}

			@Override
			public String getId() {
				return id;
			}

			public MediaType getMediaType() {
				return mediaType;
			}

			public long getLength() {
				return length;
			}

			public String getName() {
				return null;
			}

			public void setName(String name) {

			}
		};
		return pluginIcon;
	}
    /**
     * This method will return query string to search for searchable columns
     * @param searchText
     * @param searchableColumnKey
     * @return
     * @throws IOException
     */
    public static String getQueryStringForSearchableColumn(String searchText,String searchableColumnKey) throws IOException
    {
    	List<String> searchColumns = new ArrayList<>();
    	// Reads ir-searchableColumn.properties on every call. For example, a value "ID,Name"
    	// becomes the list [ID, Name], which goes to the shared query builder with null and false.
    	// The split does not trim, so "ID, Name" keeps a leading space on " Name". A missing key
    	// returns null.
    	String sampleColumns = com.taldetec.ngs.ver.util.VersionConstant.fetchConfig(com.taldetec.ngs.ver.util.VersionConstant.BIOSCOPEROOT_VERSION_PATH + File.separator + "ir-searchableColumn.properties").getProperty(searchableColumnKey);
		
		if(null != sampleColumns){
			String[] columns = sampleColumns.split(",");
			for(String column : columns){
				searchColumns.add(column);
			}
			return com.taldetec.ionreporter.services.util.Util.getQueryString(searchText, searchColumns, null, false);
		}			
		return null;
    }
    
    /**
     * This method will return array of columns to search for searchable columns
     * @param searchableColumnKey
     * @return
     * @throws IOException
     */
    public static String[] getQueryStringArrayForSearchableColumn(String searchableColumnKey) throws IOException
    {
    	// Same lookup as above but returns the raw split array; a missing key gives null, not an
    	// empty array.
    	String sampleColumns = com.taldetec.ngs.ver.util.VersionConstant.fetchConfig(com.taldetec.ngs.ver.util.VersionConstant.BIOSCOPEROOT_VERSION_PATH + File.separator + "ir-searchableColumn.properties").getProperty(searchableColumnKey);
		
		if(null != sampleColumns){
			String[] columns = sampleColumns.split(",");			
			return columns;
		}			
		return null;
    }
    
    /**
     * get joda date time from util Date 
     * @param utilDate
     * @return DateTime
     */
    public static DateTime getJodaDateTimeFromUtilDate(Date utilDate) {
    	// A null date gives the current time rather than null, so callers never receive null.
    	if(utilDate != null){
    	 return new DateTime(utilDate); 
    	}else
    		return new DateTime();
    }
    
    /**
     * get util date from joda date time object
     * @return Date
     */
    public static Date getUtilDateFromJodaDateTime(DateTime jodaDateTime) {
    	// A null DateTime gives the current time rather than null.
    	if (jodaDateTime != null) {
    		return jodaDateTime.toDate();
    	}else
    		return new Date();
    }
    
	public static boolean deleteDirectoryRecursively(File directoryPath)
			throws Exception {
		// FileUtils.deleteDirectory throws IOException when deletion fails, so this returns true
		// only on success and otherwise throws.
		FileUtils.deleteDirectory(directoryPath);
		return true;
	}
	
	public static AnnotationSourceType convertDesisionSupportSourceTypeToModel( com.taldetec.ngs.decisionsupport.AnnotationSourceType dssAnnotationSourceType ){
		
		// Unmapped types return null. A null argument throws NullPointerException, because a
		// switch on a null enum does.
		switch(dssAnnotationSourceType){
		case COSMIC:
			return AnnotationSourceType.COSMIC;
		case DBSNP:
			return AnnotationSourceType.DBSNP;
		case FUNCSCORES:
			return AnnotationSourceType.FUNCTIONAL_SIFT_POLYPHEN;
		case GENEMODEL:
			return AnnotationSourceType.GENEMODEL;
		case GENEPANEL:
			return AnnotationSourceType.GENOMIC_REGIONS;
		case GENESET:
			return AnnotationSourceType.GENESET;
		case LOCUS:
			return AnnotationSourceType.PHYLOP;
		case OMIM:
			return AnnotationSourceType.OMIM;
		case ONTOLOGY:
			return AnnotationSourceType.GENE_ONTOLOGY;
		case PFAM:
			return AnnotationSourceType.PFAM;
		case VARIANTDB:
			return AnnotationSourceType.VARIANTDB;
		default:
			return null;		
		}
		
	}
	
	public static com.taldetec.ngs.decisionsupport.AnnotationSourceType convertModelSourceTypeToDesisionSupport(AnnotationSourceType uiAnnotationSourceType){
		
		// The mapping is many-to-one: DRUGBANK and GENESET both give GENESET, and
		// FIVETHOUSANDEXOMES and VARIANTDB both give VARIANTDB. So converting DRUGBANK here and
		// back with the method above yields GENESET. PREFERRED_TRANSCRIPT_SET has no counterpart
		// and yields null.
		switch (uiAnnotationSourceType) {
		case COSMIC:
			return com.taldetec.ngs.decisionsupport.AnnotationSourceType.COSMIC;
		case DBSNP:
			return com.taldetec.ngs.decisionsupport.AnnotationSourceType.DBSNP;
		case DRUGBANK:
		case GENESET:
			return com.taldetec.ngs.decisionsupport.AnnotationSourceType.GENESET;
		case FIVETHOUSANDEXOMES:
		case VARIANTDB:
			return com.taldetec.ngs.decisionsupport.AnnotationSourceType.VARIANTDB;
		case FUNCTIONAL_SIFT_POLYPHEN:
			return com.taldetec.ngs.decisionsupport.AnnotationSourceType.FUNCSCORES;
		case GENE_ONTOLOGY:
			return com.taldetec.ngs.decisionsupport.AnnotationSourceType.ONTOLOGY;
		case GENEMODEL:
			return com.taldetec.ngs.decisionsupport.AnnotationSourceType.GENEMODEL;	
		case GENOMIC_REGIONS:
			return com.taldetec.ngs.decisionsupport.AnnotationSourceType.GENEPANEL;
		case OMIM:
			return com.taldetec.ngs.decisionsupport.AnnotationSourceType.OMIM;
		case PFAM:
			return com.taldetec.ngs.decisionsupport.AnnotationSourceType.PFAM;
		case PHYLOP:
			return com.taldetec.ngs.decisionsupport.AnnotationSourceType.LOCUS;
		case PREFERRED_TRANSCRIPT_SET:
			return null;
		default:
			return null;
		}
		
	}
	
	/***
	 * Method will map service analysis status with entity analysis status
	 * 
	 * @param serviceAnalysisStatus
	 * @return
	 */
	public static String mapServiceAnalysisStatusToEntityAnalysisStatus(AnalysisStatus serviceAnalysisStatus) {
		// Names are compared case-insensitively. PENDING and QUEUED both become NOT_STARTED. A
		// null status, or any status not listed, returns null.
		if (null != serviceAnalysisStatus) {
			if (serviceAnalysisStatus.name().equalsIgnoreCase(AnalysisStatus.PENDING.name())) {
				return Constants.ContainerStatus.NOT_STARTED.getValue();
			} else if (serviceAnalysisStatus.name().equalsIgnoreCase(AnalysisStatus.QUEUED.name())) {
				return Constants.ContainerStatus.NOT_STARTED.getValue();
			} else if (serviceAnalysisStatus.name().equalsIgnoreCase(AnalysisStatus.RUNNING.name())) {
				return Constants.ContainerStatus.RUNNING.getValue();
			} else if (serviceAnalysisStatus.name().equalsIgnoreCase(AnalysisStatus.SUCCESSFUL.name())) {
				return Constants.ContainerStatus.COMPLETED.getValue();
			} else if (serviceAnalysisStatus.name().equalsIgnoreCase(AnalysisStatus.FAILED.name())) {
				return Constants.ContainerStatus.FAILED.getValue();
			}
		}
		return null;
	}

	/***
	 * Method will map service analysis stage with entity analysis stage
	 * 
	 * @param serviceAnalysisStage
	 * @return
	 */
	public static String mapServiceAnalysisStageWithEntityAnalysisStage(AnalysisStage serviceAnalysisStage) {
		// Each known stage maps to one container stage value; null input or an unlisted stage
		// returns null.
		if (null != serviceAnalysisStage) {
			if (serviceAnalysisStage.name().equalsIgnoreCase(AnalysisStage.ANALYSIS.name())) {
				return Constants.ContainerStage.ANALYZE_SAMPLE.getValue();
			} else if (serviceAnalysisStage.name().equalsIgnoreCase(AnalysisStage.VARIANT_REVIEW.name())) {
				// Review variants stage covers both review and sent for report generation
				String tempStage = "\"" + Constants.ContainerStage.REVIEW_VARIANTS.getValue() + "\" OR \""
						+ Constants.ContainerStage.SEND_FOR_REPORT_GENERATION.getValue() + "\"";
				return tempStage;
			} else if (serviceAnalysisStage.name().equalsIgnoreCase(AnalysisStage.INTERPRETATION_ASSIGNMENT.name())) {
				return Constants.ContainerStage.SEND_FOR_REPORT_GENERATION.getValue();
			} else if (serviceAnalysisStage.name().equalsIgnoreCase(AnalysisStage.PENDING_REPORT.name())) {
				//FIXME ***please use correct stage may be pending report
				logger.warn("****FIXME*** Please verify the impact 4.0.46");
				return Constants.ContainerStage.FILTER_VARIANTS.getValue();
			}else if (serviceAnalysisStage.name().equalsIgnoreCase(AnalysisStage.VARIANT_CLASSIFICATION.name())) {
				return Constants.ContainerStage.CLASSIFY_VARIANTS.getValue();
			}else if (serviceAnalysisStage.name().equalsIgnoreCase(AnalysisStage.REPORT_GENERATION.name())) {
				return Constants.ContainerStage.GENERATE_REPORT.getValue();
			}else if (serviceAnalysisStage.name().equalsIgnoreCase(AnalysisStage.REPORT_PUBLISHING.name())) {
				return Constants.ContainerStage.PUBLISH_REPORT.getValue();
			}else if (serviceAnalysisStage.name().equalsIgnoreCase(AnalysisStage.REPORT_PUBLISHED.name())) {
				return Constants.ContainerStage.REPORT_PUBLISHED.getValue();
			}
		}
		return null;
	}

	/**
	 * get media type
	 * @param imgFileExtension
	 * @return
	 */
	public static MediaType getMediaType(String imgFileExtension) {
		// Matching is exact and case-sensitive. "PNG", "bmp" and any other unlisted extension fall
		// to IMAGE_GIF. A null extension throws NullPointerException.
		switch(imgFileExtension){		
		case "png":
			return MediaType.IMAGE_PNG;
		case "jpg":
			return MediaType.IMAGE_JPEG;
		case "jpeg":
			return MediaType.IMAGE_JPEG;
		case "gif":
			return MediaType.IMAGE_GIF;
		default:
			return MediaType.IMAGE_GIF;
		}		
	}
	
	/**
	 * Returns the reference-file technology labels for the technique. Any technique not listed
	 * gives an empty list. A null argument throws on the equals call.
	 */
	public static List<String> getReferenceFileTechnologyForTargetTechnique(WorkflowSearchCriteria.TargetTechnique targetTechnique) {
		
		List<String> targetTechniqueList = new ArrayList<String>();
		
		if(targetTechnique.equals(WorkflowSearchCriteria.TargetTechnique.AmpliSeq)){
			targetTechniqueList.add("Ion AmpliSeq Genepanel");
			targetTechniqueList.add("Ion AmpliSeq Exome");
		}
		else if(targetTechnique.equals(WorkflowSearchCriteria.TargetTechnique.TargetSeq)){
			targetTechniqueList.add("Ion TargetSeq");
		}
		else if(targetTechnique.equals(WorkflowSearchCriteria.TargetTechnique.Other)){
			targetTechniqueList.add("Other Amplicon Tech GenePanel");
			targetTechniqueList.add("Other Amplicon Tech Exome");
			targetTechniqueList.add("Other Hybridization Technology");
		}
		
		return targetTechniqueList;
	}

	public static Analysis getPrimaryAnalysis(Container container) {
		// Without a primary specimen id, the method returns null at once.
		String primarySpecimenId = container.getPrimarySpecimen();

		if (null != primarySpecimenId) {
			Set<AnalysisSpecimen> analysisSpecimens = container.getAnalysisSpecimens();
			if (null != analysisSpecimens) {
				// Returns the Analysis from the first mapping whose specimen id equals the primary
				// specimen id, in the set's iteration order. It returns null when the set is null,
				// empty or has no match.
				for (AnalysisSpecimen analysisSpecimen : analysisSpecimens) {
					AnalysisSpecimenPK analysisSpecimenPK = analysisSpecimen.getAnalysisSpecimenId();
					if (null != analysisSpecimenPK) {
						String sampleId = analysisSpecimenPK.getSpecimenId();
						if (sampleId.equals(primarySpecimenId)) {
							return analysisSpecimenPK.getAnalysis();
						}
					}
				}
			}
		}
		return null;
	}

	public static String getFilterDescriptiveName(String filterExpressionName,
			HashMap<String, String> annotationSrcNameMap) throws Exception{

		logger.debug("the key value passed is "+ filterExpressionName);
		// Null input yields an empty string rather than null.
		if(filterExpressionName == null){
			return "";
		}
		
		// The name map is looked up with the upper-cased key, so "cosmic" finds an entry stored
		// under "COSMIC". The app lookup below uses the original case.
		String value = annotationSrcNameMap.get(filterExpressionName.toUpperCase());
		
		if(value!=null){
			return value;
		}else{
			// The fallback order is source name, then app name, then the input itself, so the
			// result is never null.
			value = getAppName(filterExpressionName);
			if(value != null){
    		      return value;
    		}else{
    		   return filterExpressionName;
    		}
		}
	}

	public static String getAppName(String sourceName) {
		// Lists apps once with the build directory as both AppRunner arguments. Later calls reuse
		// the map, so apps installed afterwards are not seen. If two apps share an id, the last
		// one listed wins. An unknown id returns null.
		if(appMap == null){
			appMap = new HashMap<String,String>();
			File buildDir = new File(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
			 AppRunner appRunner = new AppRunner(buildDir, buildDir);
		    List<AppMeta> apps = appRunner.listApps();
		    for(AppMeta app: apps){
		    	appMap.put(app.getAppId(), app.getName());
		    }
		}
		return appMap.get(sourceName);
	}
 
	public static void sortReportedVariants(List<ReportedVariant> reportedVariants) {
		// Sorts the caller's list in place.
		Collections.sort(reportedVariants, new ReportedVariantComparator());
	}

	
	public static void sortReportedVariantDetail(List<ReportedVariantDetail> reportedVariants) {
		// Sorts in place so that the classification with the higher rank in the version properties
		// comes first.
		Collections.sort(reportedVariants, new Comparator<ReportedVariantDetail>() {

			@Override
			public int compare(ReportedVariantDetail arg0, ReportedVariantDetail arg1) {		
				int result = 0;
				// The classification is compared by its toString form, which is also the property
				// key holding its rank.
				String arg0Classification = (null != arg0.getClassification())? arg0.getClassification().toString() : null;
				String arg1Classification = (null != arg1.getClassification())? arg1.getClassification().toString() : null;
				
				logger.info("sortReportedVariantDetail arg0Classification : " + arg0Classification);
				logger.info("sortReportedVariantDetail arg1Classification : " + arg1Classification);
				
				// NULL CHECK
				if (null != arg0Classification && null != arg1Classification) {			
					try {
						// Missing keys rank 0. For example, with rank A=3 and rank B=1,
						// compare(A,B) is 1-3 = -2, so A sorts before B. A value that does not
						// parse is logged and the pair counts as equal.
						result = Integer.parseInt(getVersionProperties().getProperty(arg1Classification, "0"))
								- Integer.parseInt(getVersionProperties().getProperty(arg0Classification, "0"));
					}catch (Exception e) {
						logger.error("sortReportedVariantDetail :: " + e.getMessage());
					}
				}
				
				logger.info("sortReportedVariantDetail result ::: " + result);
				
				return result;
			}
			

		});
	}
	
	// Variant Classifier :: START
	   public static String getCalledGender(String analysisDirPath) throws Exception{
	    	// Resolves CnvActor-00 under the analysis directory and reads gender.txt there; the
	    	// catch rethrows unchanged.
	    	try {
				
	    		File cnvOutputDir = new File(analysisDirPath,CNV_ACTOR_OUTPUT_DIR);
	    		return readGender(cnvOutputDir.getAbsolutePath());
	    	} catch (Exception e) {
	    		throw e;
	    	}
	    }
	    
	    /**
	     * Skips lines starting with # and keeps the first tab-separated field of the last
	     * remaining line. For example, "#gender" followed by "F\t0.98" gives "F".
	     */
	    private static String readGender(String genderDirPath) {
	    	String gender = null;
	    	File genderFile = new File(genderDirPath,CALLED_GENDER_FILE_NAME);
	    	EasyStorage storage = StorageUtil.getEasyStorage(genderFile.getPath());
	    	
	    	try(InputStream openFile = storage.openFile(genderFile); BufferedReader br = new BufferedReader(new InputStreamReader(openFile));)
	    	{
	    		String line = null;
	    		while((line=br.readLine()) !=null)
	    		{
	    			if(line.startsWith("#"))
	    			continue;
	    			String contents[] = line.split("\t");
	    			gender = contents[0]; 
	    		}
	    		// A file holding only comment lines gets here. That ModuleException is itself
	    		// caught by the general handler below and wrapped in another ModuleException.
	    		if(null == gender)
	    		{
	    			throw new ModuleException("Failed to retrive called gender from file : "+genderFile.getAbsolutePath());
	    		}
	    		br.close();
	    		return gender;
	    	}catch(FileNotFoundException e){
				logger.info("Cannot find the called gender file "+ genderFile.getAbsolutePath());
				return "";
			}catch(Exception e)
	    	{
	    		throw new ModuleException(e);
	    	}
	    }	
	    
	    /**
	     * Resolves CnvActor-00 under the analysis directory and reads chrMARatio.txt there.
	     */
	    public static String getChrMARatio(String analysisDirPath) throws Exception{
	    	try {
				
	    		File cnvOutputDir = new File(analysisDirPath,CNV_ACTOR_OUTPUT_DIR);
	    		return readChrMARatio(cnvOutputDir.getAbsolutePath());
	    	} catch (Exception e) {
	    		throw e;
	    	}
	    }
	    
	    /**
	     * Returns the whole last non-comment line unparsed, so any trailing text stays in the
	     * string. A missing file gives "0.0". An empty or comment-only file throws
	     * ModuleException.
	     */
	    public static String readChrMARatio(String genderDirPath) {
	    	String chrMARatio = null;
	    	File chrMARatioFile = new File(genderDirPath,CHRM_A_RATIO_FILE_NAME);
	    	EasyStorage storage = StorageUtil.getEasyStorage(chrMARatioFile.getPath());
	    	
	    	try(InputStream openFile = storage.openFile(chrMARatioFile); BufferedReader br = new BufferedReader(new InputStreamReader(openFile));)
	    	{
	    		String line = null;
	    		while((line=br.readLine()) !=null)
	    		{
	    			if(line.startsWith("#"))
	    			continue;
	    			chrMARatio = line;
	    		}
	    		if(null == chrMARatio)
	    		{
	    			throw new ModuleException("Failed to retrive chrM to Autosomes Ratio from file : "+chrMARatioFile.getAbsolutePath());
	    		}
	    		br.close();
	    		return chrMARatio;
	    	}catch(FileNotFoundException e){
				logger.info("Cannot find the chrM to Autosomes Ratio file "+ chrMARatioFile.getAbsolutePath());
				return "0.0";
			}catch(Exception e)
	    	{
	    		throw new ModuleException(e);
	    	}
	    }
	    
	    
	    /**
	     * Writes every path in the list as one entry of a new archive, named by the file's base
	     * name only, so the folder structure is lost. ZipOutputStream rejects a second entry with
	     * the same name, so two sources sharing a name fail. An empty list gives an empty archive.
	     * The stream is closed in finally even when a copy fails, and the same File is returned.
	     */
	    public static File zipSourcesFiles(File zipFile,List<String> sourceFiles)
	    		throws Exception{
	    	logger.info("zipSourcesFiles API started with list size :"+sourceFiles.size());
	    	
	    	ZipOutputStream output = null;
	    	try{
	    		output = new ZipOutputStream(new BufferedOutputStream(Store.createOutputStream(zipFile), BUFFER_SIZE));
	    		for(String file : sourceFiles)
	    			createZipFile(new File(file), output);
	    	}finally{
	    		if(null != output)
	    			output.close();
	    	}
	    	logger.info("zipSourcesFiles API ended");
	    	return zipFile;
	    }
	    
	    
	    /**
	     * Adds one entry named by the file's base name and copies the file in BUFFER_SIZE chunks
	     * until read returns -1. The entry is left open, and the next putNextEntry or the close of
	     * the stream ends it. The caller owns the output stream and must close it; only the input
	     * is closed here.
	     */
	    public static void createZipFile(File file,ZipOutputStream output) throws IOException {
	    	logger.info("createZipFile API started");
			ZipEntry entry = new ZipEntry(file.getName());
			output.putNextEntry(entry);

			// flush the content of the file into the zip.
			BufferedInputStream input = null;
			byte[] data = new byte[BUFFER_SIZE];
			try{
				input = new BufferedInputStream(Store.createInputStream(file));
				
				int count = 0;
				while ((count = input.read(data, 0, BUFFER_SIZE)) > -1) {
					output.write(data, 0, count);
				}
			}finally{
				if(input != null)
					input.close();
			}
	    	logger.info("createZipFile API ended");
			
		}
	    
	/**
	 * Check whether below transcriptName and vesion number is associated with
	 * uploaded "Old transcripts"
	 * 
	 */
	    public static boolean checkOldTransScriptSet(AnnotationSource as){
	    	
	    	List<String> oldTranscriptSetNameList = new ArrayList<String>();
	    	oldTranscriptSetNameList.add("Canonical RefSeq Transcripts_v53");
	    	oldTranscriptSetNameList.add("Canonical Ensembl Transcripts_v65");
	    	oldTranscriptSetNameList.add("Oncomine Canonical Transcripts_v1");
	    	// Builds name + "_" + version and matches it exactly and case-sensitively against the
	    	// three names above. For example, name "Oncomine Canonical Transcripts" with version
	    	// "v1" gives "Oncomine Canonical Transcripts_v1", which matches. The same name with
	    	// version "1" does not match.
	    	String transcriptName_version = as.getName()+"_"+as.getVersion();
	    	if(oldTranscriptSetNameList.contains(transcriptName_version)){
	    		return true;
	    	}			
	    	else{
	    		return false;
	    	}
	    }
	    // Variant Classifier :: END
}
