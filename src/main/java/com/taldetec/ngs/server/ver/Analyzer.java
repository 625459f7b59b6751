/*
 * Prepares an analysis run for one or more specimens and hands it to an AnalysisStarter. It
 * resolves the project root and any collaboration folder, creates and persists the Analysis
 * record, and derives names and file paths from sample names and a cached timestamp. It also
 * builds the "globals" parameter map from reference files and annotation sources, and records
 * read-file lines and ini property entries in an AnalysisData object. Subclasses implement the
 * five-argument analyzeSamples and are expected to call setRootAndCollaborationPaths, then
 * createAnalysis (which stores the analysis directory), then createParamsMap and the per-sample
 * helpers, and finally startAnalysis.
 */
package com.taldetec.ngs.server.ver;

import com.google.gson.Gson;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.audit.ApplicationContextProvider;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnalysisDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnnotationSourceDAO;
import com.taldetec.ngs.dataaccess.ver.spring.util.PropertiesLoader;
import com.taldetec.ngs.decisionsupport.Config;
import com.taldetec.ngs.ezstorage.EZSConfig;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.SpecimenAttribute;
import com.taldetec.ngs.mgc.entities.SpecimenReadset;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.server.ver.impl.AnalysisData;
import com.taldetec.ngs.server.ver.impl.PropertyAdder;
import com.taldetec.ngs.server.ver.lib.AnnotationComparator;
import com.taldetec.ngs.server.ver.lib.JSONUtil;
import com.taldetec.ngs.server.ver.lib.QCProtocolCopier;
import com.taldetec.ngs.ver.entities.Analysis;
import com.taldetec.ngs.ver.entities.AnnotationSource;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.ContainerPlugin;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.QCProtocol;
import com.taldetec.ngs.ver.entities.QCProtocolMetric;
import com.taldetec.ngs.ver.entities.ReferenceAssembly;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.taldetec.ngs.ver.entities.Workflow;
import com.taldetec.ngs.ver.entities.mappings.AnalysisSpecimen;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The DAOs and model user come from the constructor, while config, annotationSourceDAO and
 * analysisStarter can be swapped through setters before an analysis is prepared.
 */
public abstract class Analyzer {

  /**
   * Joined to the analysis directory by createQcJSONPath, so the QC protocol JSON path is always
   * <analysis dir>/qcprotocol.json.
   */
  public static final String QC_PROTOCOL_JSON_FILE_NAME = "qcprotocol.json";

  /**
   * Key under which createParamsMap stores the map built by getGlobalParams.
   */
  public static final String GLOBALS_KEY = "globals";

  public static final String ANALYSIS_BLOCK_UPLOAD = "analysis.block.upload";

  public static final String QUALITY_CONTROL_CHECKS = "Quality Control Checks";

  /**
   * Property name looked up through PropertiesLoader in getCNVBaselines to find the reference base
   * directory.
   */
  public static final String REFDIRKEY = "reference.files.dir";

  /**
   * Set by setRootAndCollaborationPaths and reset to null on every call, so it stays null for
   * analyses outside a collaboration.
   */
  protected String collaborationDefaultFolderId;

  /**
   * Null until setRootAndCollaborationPaths has run; it then holds the project directory returned
   * by the config.
   */
  protected File root;

  /**
   * Supplies install directories, the EZS config, project directories, the local reference
   * directory and the web service flag; the default instance is replaced by setAnalyzerConfig.
   */
  protected AnalyzerConfig config = new AnalyzerConfig();

  private static Log LOGGER = LogFactory.getLog(Analyzer.class);

  private final UserGroupDAO userGroupDAO;

  private final AnalysisDAO analysisDAO;

  /**
   * Not final: when no DAO was set, getDefaultMyVariant fetches the "annotationSourceDAO" bean
   * from the application context and keeps it.
   */
  private AnnotationSourceDAO annotationSourceDAO;

  /**
   * @return the annotation source
   */
  public AnnotationSourceDAO getAnnotationSourceDAO() {
    return annotationSourceDAO;
  }

  /**
   * @param annotationSourceDAO
   *          annotation source to set
   */
  public void setAnnotationSourceDAO(AnnotationSourceDAO annotationSourceDAO) {
    this.annotationSourceDAO = annotationSourceDAO;
  }

  /**
   * Its organization id selects the default annotation source, and its id is recorded as creator
   * when createAnalysis saves the record.
   */
  private User modelUser = null;

  /**
   * Filled once by getDateString and then reused, so every analysis name made by this instance
   * carries the same timestamp.
   */
  private String dateString;

  /**
   * If still null when startAnalysis runs, it is built by AnalysisStarterFactory and kept for
   * later calls.
   */
  private AnalysisStarter analysisStarter;

  public void setAnalysisStarter(AnalysisStarter analysisStarter) {
    this.analysisStarter = analysisStarter;
  }

  public void setAnalyzerConfig(AnalyzerConfig config) {
    this.config = config;
  }

  protected Analyzer(UserGroupDAO userGroupDAO, AnalysisDAO analysisDAO,
      User modelUser) {
    this.userGroupDAO = userGroupDAO;
    this.analysisDAO = analysisDAO;
    this.modelUser = modelUser;
  }

  public abstract Map<String, String> analyzeSamples(GRWorkflow grw, List<Specimen> sampleLI, User user,
                                          String collaborationId, AnalysisData analysisData) throws Exception;

  /**
   * This version of analyzeSamples calls educates the analyzer about any plugins requested on the
   * application page and then delegates to the original analyzeSamples.
   *
   * @param grw
   *          Workflow to run
   * @param sampleLI
   *          samples
   * @param user
   *          user requesting analysis
   * @param collaborationId
   *          collaboration to hold analysis. Defaults to root of organization.
   * @param plugins
   *          plugins requested on application page
   * @param analysisData
   *          data collected for the analysis
   * @return the result of the delegated analyzeSamples
   * @throws Exception
   */
  public Map<String, String> analyzeSamples(GRWorkflow grw, List<Specimen> sampleLI, User user, String collaborationId,
                                Set<ContainerPlugin> plugins, AnalysisData analysisData) throws Exception {
    // Plugin ids and the install directory are stored first so the delegated analyzeSamples
    // already sees them in analysisData.
    saveContainerPluginIds(plugins, analysisData);
    // The install directory is chosen by the app version that analysisData already holds, so that
    // version must be set before this call.
    analysisData.setInstallDirectory(config.getInstallDir(analysisData
        .getAppVersion()));
    return analyzeSamples(grw, sampleLI, user, collaborationId, analysisData);
  }

  /**
   * Stores the EZS config as a string in analysisData before starting, so the starter receives it
   * with everything else it needs.
   */
  protected void startAnalysis(AnalysisData analysisData) throws Exception {
    LOGGER.info("007 *************** Setting configs ******************");
    EZSConfig ezsConfig = config.getEZSConfig();
    LOGGER.info("008 *************** Setting configs ******************");
    analysisData.seteZSConfig(EZSConfig.asString(ezsConfig));
    LOGGER.info("009 *************** Setting configs ******************");

    // A starter injected through setAnalysisStarter takes precedence; otherwise the factory picks
    // one from the config and the analysis data.
    if (analysisStarter == null) {
      analysisStarter = AnalysisStarterFactory.getStarter(config, analysisData);
      LOGGER.info("analysis starter "
          + analysisStarter.getClass().getCanonicalName());
    }
    LOGGER.info("analysis starter "
        + analysisStarter.getClass().getCanonicalName());
    analysisStarter.startAnalysis(analysisData);
  }

  /**
   * Sets the baseline path only when the workflow has a container of the baseline analysis type
   * whose first mapped specimen (in iterator order) links to an analysis with a non-empty file
   * path; otherwise analysisData is left unchanged.
   */
  protected void getCNVBaselines(GRWorkflow grw, AnalysisData data) {
    Container cnvbc = grw.getCnvBaseline();
    if (cnvbc != null
        && cnvbc.getAnalysisType().equalsIgnoreCase(
            Constants.ContainerAnalysisType.CNV_BASELINE.getValue())) {
      Set<AnalysisSpecimen> analysisSpecimens = cnvbc.getAnalysisSpecimens();

      String filePath = "";
      if (analysisSpecimens != null && !analysisSpecimens.isEmpty()) {
        Iterator iterator = analysisSpecimens.iterator();
        if (iterator.hasNext()) {
          AnalysisSpecimen analysisSpecimen = (AnalysisSpecimen) iterator
              .next();
          Analysis analysis = analysisSpecimen.getAnalysisSpecimenId()
              .getAnalysis();
          filePath = analysis.getFilePath();
        }
        if (!filePath.isEmpty()) {		
               // Example: with the property set to /ref, the parent directory is
               // /ref/hg19/CNV/Baseline, and a file path of /data/run7 is outside it, so
               // /data/run7/BaselineCreationActor-00 is stored.
               File refBaseDir = new File(PropertiesLoader.getProperty(REFDIRKEY) + File.separator + "hg19" );
    		String baseLinePath = "CNV" + File.separator + "Baseline";
    		File baseLineParentDir = new File(refBaseDir, baseLinePath);
    		// This is a plain string prefix test against the absolute parent path, not a check of
    		// path segments.
    		if (filePath.startsWith(baseLineParentDir.getAbsolutePath())) {            
                data.setCnvBaselinePath(filePath);
            } else {
                data.setCnvBaselinePath(filePath + File.separator + "BaselineCreationActor-00");
    		}		
        }
      }
    }
  }

  /**
   * Get the root directory.
   * 
   * @return The root directory.
   */
  public File getRoot() {
    return root;
  }

  /**
   * @return the default folder id of the collaboration, or null outside a collaboration
   */

  String getCollaborationDefaultFolderId() {
    return collaborationDefaultFolderId;
  }


//Collect global parameters for the analysis
public Map<String, String> getGlobalParams(ReferenceAssembly ra,
    Set<ReferenceFile> refFiles, String analysisId,
    AnalysisData analysisData) throws Exception {
  Map<String, String> refParams = new HashMap<String, String>();

  Iterator<ReferenceFile> itr = refFiles.iterator();
  while (itr.hasNext()) {
    ReferenceFile rf = itr.next();
    if (rf.getFileType().equals(
        Constants.ReferenceFileType.GENOMIC_REFERENCE.getValue())) {
      refParams.put("analysis.genome.reference", rf.getFilePath());
      // May overwrite the key just written with a path under the local reference directory.
      setLocalReferenceFilePath(refParams, rf.getFilePath());
    } else if (rf.getFileType().equals(
        Constants.ReferenceFileType.BED.getValue())) {
      refParams.put("analysis.regions.file", rf.getFilePath());
    } else if (rf.getFileType().equals(
        Constants.ReferenceFileType.HOTSPOT_BED.getValue())) {
      refParams.put("analysis.hotspot.file", rf.getFilePath());
    } else if (rf.getFileType().equals(
        Constants.ReferenceFileType.FUSION_PANEL.getValue())) {
      refParams.put("analysis.junctions.reference", rf.getFilePath());
      if (rf.getFilePath() != null && !rf.getFilePath().isEmpty()) {
        String fileName = new File(rf.getFilePath()).getName();
        // The regex strips only the last extension: /refs/panel.fusions.txt gives panel.fusions,
        // so the derived files are /refs/panel.fusions.bed and /refs/panel.fusions.igv.bed;
        // getCanonicalPath may throw an IOException, which propagates.
        String fileNameWithoutExt = fileName.replaceFirst("[.][^.]+$", "");
        String filePath = new File(new File(rf.getFilePath())
            .getParentFile(), fileNameWithoutExt + ".bed")
            .getCanonicalPath();
        refParams.put("analysis.fusions.file", filePath);
        String igvFilePath = new File(new File(rf.getFilePath())
            .getParentFile(), fileNameWithoutExt + ".igv.bed")
            .getCanonicalPath();
        refParams.put("analysis.fusions.igv.file", igvFilePath);

      }
    }
  }
  refParams.put("analysis.assembly.name", ra.getName());

  String annotationSources = getAnnotationSources(ra);

  // The default source's table name is appended after the mapped sources; when it is null and
  // there are no mapped sources the value stays an empty string.
  AnnotationSource vkb = getDefaultMyVariant(modelUser.getOrganizationId());
  if (null != vkb) {
    if (annotationSources != null && annotationSources.length() > 0) {
      annotationSources = annotationSources + "," + vkb.getTableName();
    } else {
      annotationSources = vkb.getTableName();
    }
  }
  refParams.put("analysis.annotation.sources", annotationSources);

  // add analysis id
  refParams.put("analysis.analysis.id", analysisId.toString());
  refParams.put("analysis.name", analysisData.getAnalysisName());
  refParams.put("user.entered.analysis.name",
      analysisData.getUserAnalysisName());

  // put preferred transcript file if available
  getPreferredTranscript(ra, refParams);

  // The boolean flag is passed on as the literal text "true" or "false".
  String enableWSStatusUpdater = config.getRunWebService() ? "true" : "false";
  refParams.put("enable.ws.status.updater", enableWSStatusUpdater);

  String cnvBaselinePath = analysisData.getCnvBaselinePath();
  // The key is added only when getCNVBaselines found a baseline.
  if (cnvBaselinePath != null) {
    refParams.put("analysis.cnv.baseline.dir", cnvBaselinePath);
  }

  //for qc module
  refParams.put("qcmodule.qcprotocol.json.file", analysisData.getQcProtocolJSONFilePath());

  LOGGER.info("QC module parameter set");

  return refParams;
}

/**
 * @return the vkb AnnotationSource for the current org.
 */
private AnnotationSource getDefaultMyVariant(String orgId) {
  AnnotationSource myVariant = null;
  try {
    if (annotationSourceDAO == null) {
      annotationSourceDAO = (AnnotationSourceDAO) ApplicationContextProvider.getBean("annotationSourceDAO");
    }

    // hack to force VKB default creation code to find the vkb file!
    Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);

    myVariant = annotationSourceDAO.createDefaultMyVariant(orgId);
  } catch (GREntityNotFoundException e) {
    LOGGER.info("Failed to find VKB : " + e.getMessage(), e);
  } catch (GRDatabaseException e) {
    LOGGER.error("Failed to get VKB with GRDB exception ::", e);
  } catch (Exception e) {
    LOGGER.error("Failed to get VKB with exception ::", e);
  }
  return myVariant;
}

/**
 * Uses the first source in comparator order whose type matches the preferred-transcript type,
 * ignoring case; when there is none the key is simply left out of the map.
 */
void getPreferredTranscript(ReferenceAssembly ra,
    Map<String, String> refParams) {
  String transcriptFilePath = null;
  Set<AnnotationSource> annotationSources = ra
      .getMappedAnnotationSources();
  if (annotationSources != null) {
    for (AnnotationSource as : asSortedList(annotationSources)) {
      if (as.getType().equalsIgnoreCase(
          AnnotationSourceType.PREFERRED_TRANSCRIPT_SET.toString())) {
        transcriptFilePath = as.getFilePath();
        break;
      }
    }
  }
  if (transcriptFilePath != null) {
    refParams.put("analysis.preferredtranscripts.file",
        transcriptFilePath);
  }
}

/**
 * Variant of getGlobalParams for annotation-only runs: only the genomic reference file is
 * considered, sample id, name and input variants file are added, and no fusion, QC or baseline
 * keys are set.
 */
protected Map<String, String> getGlobalParamsForAnnotation(ReferenceAssembly ra,
    Set<ReferenceFile> refFiles, String analysisId, String sampleId,
    String sampleName, String srFilePath, AnalysisData analysisData) throws Exception {

  Map<String, String> refParams = new HashMap<String, String>();

  Iterator<ReferenceFile> itr = refFiles.iterator();
  while (itr.hasNext()) {
    ReferenceFile rf = itr.next();
    if (rf.getFileType().equals(
        Constants.ReferenceFileType.GENOMIC_REFERENCE.getValue())) {
      refParams.put("analysis.genome.reference", rf.getFilePath());
      setLocalReferenceFilePath(refParams, rf.getFilePath());
    }
  }

  refParams.put("analysis.assembly.name", ra.getName());

  String annotationSources = getAnnotationSources(ra);

  AnnotationSource vkb = getDefaultMyVariant(modelUser.getOrganizationId());
  if (null != vkb) {
    if (annotationSources != null && annotationSources.length() > 0) {
      annotationSources = annotationSources + "," + vkb.getTableName();
    } else {
      annotationSources = vkb.getTableName();
    }
  }
  refParams.put("analysis.annotation.sources", annotationSources);

  // add analysis id
  refParams.put("analysis.analysis.id", analysisId.toString());
  refParams.put("analysis.name", analysisData.getAnalysisName());

  // Add sample id
  refParams.put("analysis.sample.id", sampleId.toString());
  refParams.put("analysis.sample.name", sampleName);
  refParams.put("annotator.input.variants.file", srFilePath);
  refParams.put("user.entered.analysis.name",
      analysisData.getUserAnalysisName());

  // put preferred transcript file if available
  getPreferredTranscript(ra, refParams);

  String enableWSStatusUpdater = config.getRunWebService() ? "true" : "false";
  refParams.put("enable.ws.status.updater", enableWSStatusUpdater);
  return refParams;
}

/**
 * Joins the table names of the mapped sources in comparator order, skipping preferred-transcript
 * sets, with commas only between entries; for example sources A, T (transcripts) and B give "A,B",
 * and a null set gives "".
 */
String getAnnotationSources(ReferenceAssembly refAssembly) throws Exception {
  Set<AnnotationSource> annotationSourceSet = refAssembly
      .getMappedAnnotationSources();
  String annotationSourceListString = "";

  if (annotationSourceSet != null) {
    List<AnnotationSource> sourceList = asSortedList(annotationSourceSet);
    boolean first = true;
    for (AnnotationSource source : sourceList) {
      if (!AnnotationSourceType.PREFERRED_TRANSCRIPT_SET
          .toString().equalsIgnoreCase(source.getType())) {
        if (!first) {
          annotationSourceListString += ",";
        }
        annotationSourceListString += source.getTableName();
        first = false;
      }
    }
  }
  return annotationSourceListString;
}

/**
 * Copies into a new list so sorting never reorders the assembly's own set; the order depends only
 * on AnnotationComparator.
 */
private List<AnnotationSource> asSortedList(
    final Set<AnnotationSource> annotationSourceSet) {
  List<AnnotationSource> sourceList = new ArrayList<AnnotationSource>(
      annotationSourceSet);
  // sort to get some semblance of order.
  Collections.sort(sourceList, new AnnotationComparator());
  return sourceList;
}

/**
 * Rewrites the genomic reference path to point into the local reference directory. Example: local
 * directory /local/refs has name "refs"; in /mnt/shared/refs/hg/genome.fasta that text starts at
 * index 12, so the part after it, /hg/genome.fasta, gives /local/refs/hg/genome.fasta.
 */
protected void setLocalReferenceFilePath(Map<String, String> refParams,
    String referenceFilePath) {
  String localReferenceFileDirectory = config.getLocalReferenceFileDirectory();
  LOGGER.info("local reference file directory: "
      + localReferenceFileDirectory);
  // A null or empty local directory leaves the map as it is.
  if (localReferenceFileDirectory == null
      || localReferenceFileDirectory.length() <= 0) {
    return;
  }

  String directory = new File(localReferenceFileDirectory).getName();
  LOGGER.info("local reference file directory name: " + directory);
  // indexOf finds the first occurrence of the directory name anywhere in the path, not only as a
  // whole segment.
  int startLoc = referenceFilePath.indexOf(directory);
  // Returns both when the name is absent (-1) and when it is at the very start (0).
  if (startLoc <= 0) {
    return;
  }
  startLoc = startLoc + directory.length();
  String relativePath = referenceFilePath.substring(startLoc,
      referenceFilePath.length());
  LOGGER.info("relative path: " + relativePath);
  String localReferenceFilePath = new File(
      localReferenceFileDirectory, relativePath).getAbsolutePath();
  refParams.put("analysis.genome.reference", localReferenceFilePath);

}

/**
 * Creates the Analysis record, saves it, then reloads it by name and app version so the returned
 * object carries its database id. That id, the name and the directory path are copied into
 * analysisData for later steps such as createParamsMap and the ini helpers.
 */
protected Analysis createAnalysis(GRWorkflow grw,
    List<Specimen> sampleLI, User user, String collaborationId,
    String collaborationDefaultFolderId, String analsisDirPath,
    AnalysisData analysisData) throws Exception {
  Analysis analysis = new Analysis();

  // Analysis Name should have current date and time
  String analysisName = makeAnalysisName(getDateString(),
      sampleLI.toArray(new Specimen[0]));
  analysis.setName(analysisName);
  analysis.setWorkflow(grw.getId());
  analysis.setCreatedBy(user.getId());
  analysis.setQcStatus(Constants.QCStatus.QC_NOTSTARTED.getValue()); // defaulting to No Start at first
  analysis.setCheckedOut(false);// default

  // If Application type is annotation then no QC
  if (grw.getApplicationType().equals(
      Constants.WorkflowApplicationType.ANNOTATION.getValue())) {
    // Annotation workflows replace the not-started QC status with the not-applicable one.
    analysis.setQcStatus(Constants.QCStatus.QC_NA.getValue());
  }

  Date currentDate = new Date();
  analysis.setCreatedOn(currentDate);

  // save mapped specimen(s)
  Set<String> mappedSpecimen = new HashSet<String>();
  for (Specimen specimen : sampleLI) {
    mappedSpecimen.add(specimen.getId());
  }
  analysis.setMappedSpecimenIds(mappedSpecimen);
  analysis.setCurrentUser(user.getId());
  analysis.setStatus(Constants.AnalysisStatus.NOTSTARTED.toString());
  analysis.setOverallProgress(0);// not start

  try {
    analysis.setFilePath(analsisDirPath + File.separator + "outputs");
    // Inside a collaboration the creator becomes the model user and the record goes into the
    // collaboration's default folder; setRootAndCollaborationPaths must have run for that folder
    // id to be available.
    if (null != collaborationId) {
      analysis.setCreatedOn(Calendar.getInstance().getTime());
      analysis.setCreatedBy(modelUser.getId());
      analysis.setFolderId(collaborationDefaultFolderId);
      analysis.setAppVersion(grw.getAppVersion());
      analysisDAO.saveOrUpdate(analysis);
    } else {
      analysis.setAppVersion(grw.getAppVersion());
      analysisDAO.saveAnalysis(analysis, modelUser.getId());
    }
    // The reload depends on the name being unique for the app version; the name carries a
    // millisecond timestamp.
    analysis = analysisDAO.getAnalysisByName(analysisName,
        grw.getAppVersion());
  } catch (Exception e) {
    // Logged and rethrown, so a failed save stops analysis creation and analysisData is not
    // updated.
    LOGGER.error(e.getMessage(), e);
    throw e;
  }

  LOGGER.info("Analysis object is created with database id = "
      + analysis.getId());
  analysisData.setAnalysisId(analysis.getId());
  analysisData.setAnalysisName(analysisName);
  analysisData.setAnalysisDirPath(analsisDirPath);
  return analysis;
}

/**
 * Construct a file path to the analysis directory. Note that this method does not create the
 * directory.
 * 
 * @param root
 *          The file system root of the analysis data store. Note that this could be a collaboration
 *          root or a non collaboration root.
 * @param analysisName
 *          The name of the analysis.
 * @param sampleName
 *          An array of the sample names
 * @return The analysis directory, root/projectName/analysisName
 */

public static File makeAnalysisDirPath(File root, String analysisName,
    String... sampleName) {
  // Example: root /p, samples "S 1" and "S2" and analysis name N give /p/S_1_S2/N.
  String projectName = makeProjectName(sampleName);
  File projectFile = new File(root, projectName);
  File inisDirPath = new File(projectFile, analysisName);
  LOGGER.info("The ini file path is " + inisDirPath.getPath());
  return inisDirPath;
}

/**
 * Splits on runs of whitespace and joins with underscores, so "Tumor  sample 1" gives
 * "Tumor_sample_1". A leading blank yields an empty first part that the length check skips,
 * trailing blanks are dropped by split, and an empty name gives "".
 */
public static String makeUnderscoredSampleName(String sampleName) {
  String underscoredSampleName = "";

  String parts[] = sampleName.split("\\s+");
  for (String nextElement : parts) {
    if (underscoredSampleName.length() == 0) {
      underscoredSampleName = nextElement;
    } else {
      underscoredSampleName += "_" + nextElement;
    }
  }
  return underscoredSampleName;
}

/**
 * Generate a project name based on the sample names
 * 
 * @param sampleName
 *          The sample names from which to generate the name
 * @return Project Name as a String
 */
public static String makeProjectName(String... sampleName) {
  // Joins the underscored names with "_"; no names at all give "".
  String projectName = "";

  for (String name : sampleName) {
    String noSpaceName = makeUnderscoredSampleName(name);

    if (projectName.length() == 0) {
      projectName = noSpaceName;
    } else {
      projectName += "_" + noSpaceName;
    }
  }

  return projectName;
}

/**
 * Generate an analysis name based on the sample(s) and a date string.
 * 
 * @param dateString
 *          The date string to append to the name.
 * @param sample
 *          The Specimens for which to generate the name
 * @return Analysis Name as a String
 */
public static String makeAnalysisName(String dateString, Specimen... sample) {
  // Only the first sample is used: "Sample A" with date string D gives "Sample_A_D", and no
  // samples give "_D". The result is cut to at most 255 characters, which can cut the date off for
  // very long sample names.
  String name = "";
  for (Specimen s : sample) {
    if (name.length() == 0) {
      name = addComponent(s);
    } else {
      name += "_" + addComponent(s);
    }
    // only the first sample contributes to the name
    break;
  }
  name += "_" + dateString;

  // Make sure name is <= 255 characters
  name = name.substring(0, Math.min(name.length(), 255));

  return name;
}

/**
 * Get the creation date of the analysis to use in the name. The date is taken from the current
 * time on first use and reused afterwards.
 * 
 * @return The date string to use when making the analysis name.
 */
public String getDateString() {
  // The 17-digit, millisecond-precision timestamp is fixed on first call for the lifetime of this
  // instance.
  if (dateString == null) {
    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    dateString = formatter.format(new Date());
  }
  return dateString;
}

/**
 * Given a specimen, return it's name
 * 
 * @param s
 *          The specimen
 * @return The name to use for that specimen in the analysis name.
 */
private static String addComponent(Specimen s) {
  String name = makeUnderscoredSampleName(s.getName());
  return name;
}

  /**
   * Resolves the project root and records user name, organization name and root path in
   * analysisData. With a collaboration id the organization is the collaboration's parent group,
   * the project directory also uses the collaboration name and id, and the collaboration's default
   * folder id is stored. Otherwise the user's own organization is used. Group lookups come from
   * the DAO and are not null-checked.
   */
  public void setRootAndCollaborationPaths(AnalysisData  analysisData, User user, String collaborationId) throws Exception {
    String rootPath = null;
    analysisData.setUserName(user.getUserName());
    // check if an analysis is in a collaboration.
    String organizationName = null;
    // Cleared first so a collaboration from an earlier call on this instance does not carry over.
    collaborationDefaultFolderId = null;
    if (null != collaborationId) {
      UserGroup collaboration = userGroupDAO.getGroupById(collaborationId);

      String organizationId = collaboration.getParentId();
      UserGroup organization = userGroupDAO.getGroupById(organizationId);
      organizationName = organization.getGroupName();

      rootPath = config.getProjectDir(user.getUserName(), organizationName, organization.getId(),
          collaboration.getGroupName(), collaboration.getId());

      collaborationDefaultFolderId = collaboration.getDefaultFolder().getId();
      analysisData.setCollaborationDefaultFolderId(collaborationDefaultFolderId);
    } else {
      String organizationId = user.getOrganizationId();
      UserGroup organization = userGroupDAO.getGroupById(organizationId);
      organizationName = organization.getGroupName();

      rootPath = config.getProjectDir(user.getUserName(), organizationName, organization.getId());
    }
    analysisData.setOrganizationName(organizationName);
    analysisData.setProjectRootPath(rootPath);
    root = new File(rootPath);
    LOGGER.info("The root path is " + root);
  }

/**
 * Uses Java serialization of the workflow's protocol object as held by the workflow, with no copy
 * or back-reference handling.
 */
public byte[] serializeQCProtocol(GRWorkflow grw) {
    QCProtocol original = grw.getQcProtocol();
    return SerializationUtils.serialize(original);
  }

  /**
   * Serializes the protocol returned by QCProtocolCopier. Each metric's back-reference to its
   * protocol is cleared so the JSON has no cycle, then set again, this time pointing at the copied
   * protocol object.
   */
  public String serializeQCProtocolAsJSON(GRWorkflow grw) throws Exception {
    QCProtocol original = grw.getQcProtocol();
    QCProtocol qcProtocol = QCProtocolCopier.copy(original);

    LOGGER.info("1000 : serQCProtocol name : " + qcProtocol.getName());
    
    // set back-reference to parentId as NULL to avoid cyclic reference that got created on copying qcProtocol
    Set<QCProtocolMetric> qcMetrics = qcProtocol.getQcMetrics();
    if (qcMetrics != null) {
      for (QCProtocolMetric qcMetric : qcMetrics) {
        qcMetric.setQcProtocol(null);
      }
    }

    String jsonString = JSONUtil.getJSON(qcProtocol);

    // set back to original value
    if (qcMetrics != null) {
      for (QCProtocolMetric qcMetric : qcMetrics) {
        qcMetric.setQcProtocol(qcProtocol);
      }
    }
    
    return jsonString;
  }

/**
 * Writes nothing to disk: it records the path <analysis dir>/<underscored name>.rrs and the lines,
 * numbered from 1, in analysisData under the sample id. The analysis directory must already be set
 * by createAnalysis.
 */
public String generateRRSDataForSample(Specimen sample, AnalysisData analysisData) {
    String inisDir = analysisData.getAnalysisDirPath();
    String underscoredSampleName = makeUnderscoredSampleName(sample.getName());
    String rrsFilePath = makeRRSFilePath(underscoredSampleName, inisDir);
    analysisData.putRRSPath(sample.getId() , rrsFilePath);
    int fileNo = 1;

    List<String> rrsLines = new ArrayList<String>();
    generateRRSLinesForSample(sample, fileNo, rrsLines);
    analysisData.putRRSLines(sample.getId(), rrsLines);
    return rrsFilePath ;
}


  /**
   * One shared file, analysis.rrs, is registered only under the first sample's id, while lines are
   * stored per sample and file numbers continue across samples: sample A with two read sets gets 1
   * and 2, and sample B with one gets 3.
   */
  public String generateMultiSampleRRSData(List<Specimen> samples, AnalysisData analysisData) {
    String rrsFilePath = makeRRSFilePath("analysis", analysisData.getAnalysisDirPath());
    String key = null;
    int fileNo = 1;
    for (Specimen sample : samples) {
      if (key == null) {
        key = sample.getId();
        analysisData.putRRSPath(key , rrsFilePath);
      }
      List<String> lines = new ArrayList<String>();
      fileNo = generateRRSLinesForSample(sample, fileNo, lines);
      analysisData.putRRSLines(sample.getId(), lines);
    }
    return rrsFilePath ;
  }
  
  /**
   * @return the number of the next file number...
   */
  private int generateRRSLinesForSample(Specimen sample, int fileNo, List<String> rrsLines) {

    Set<SpecimenReadset> readSets = sample.getReadsetLI();
    String library = getLibrary(sample);
    String sampleName = sample.getName();
    for (SpecimenReadset read : readSets) {
      String readFilePath = new File(read.getFilePath()).getAbsolutePath();
      
      rrsLines.add(sampleName + "\t" + library + "\t" + fileNo + "\t" + readFilePath);
      fileNo++;
    }
    return fileNo;
  }

  /**
   * Takes the value of the first attribute named "Library Preparation Method" (ignoring case); a
   * missing, null or empty value falls back to "DefaultLibrary".
   */
  private String getLibrary(Specimen sample) {
    String library = "DefaultLibrary";
    Set<SpecimenAttribute> attributeLI = sample.getAttributeLI();
    Iterator<SpecimenAttribute> itAttributeLI = attributeLI.iterator();
    while (itAttributeLI.hasNext()) {
      SpecimenAttribute specimenAttribute = itAttributeLI.next();
      if ("Library Preparation Method".equalsIgnoreCase(
          specimenAttribute.getAttribute().getName())) {
        library = specimenAttribute.getValue();
        break;
      }
    }
    if (library == null || library.length() <= 0) {
      library = "DefaultLibrary";
    }
    return library;
  }

  /**
   * The name is underscored again, which leaves names without whitespace unchanged.
   */
  public String makeRRSFilePath(String sampleName, String inisDirPath) {

    String rrsFilePath = new File(inisDirPath,
        makeUnderscoredSampleName(sampleName) + ".rrs").getPath();
    return rrsFilePath;
  }
  
  protected String makeBRSFilePath(String sampleName, String inisDirPath) {

    String brsFilePath = new File(inisDirPath,
        makeUnderscoredSampleName(sampleName) + ".brs").getPath();
    return brsFilePath;
  }
  

  /**
   * Parses the JSON text into a Workflow with Gson; malformed JSON raises a Gson exception to the
   * caller.
   */
  static Workflow getWorkflow(String workflowJson) throws Exception {
    return new Gson().fromJson(workflowJson, Workflow.class);
  }

  /**
   * The order of the three calls matters: the baseline path, QC JSON path and reference files must
   * be in analysisData before getGlobalParams reads them. The result holds only the "globals"
   * entry.
   */
  protected Map<String, Map<String, String>> createParamsMap(AnalysisData analysisData,
      GRWorkflow grw, Analysis analysis, ReferenceAssembly ra, Set<ReferenceFile> refFiles)
          throws Exception {

    getCNVBaselines(grw, analysisData);
    getQCProtocol(analysisData, grw);
    getReferenceFiles(analysisData, grw);
    Map<String, Map<String, String>> paramsMap = new HashMap<String, Map<String, String>>();

    LOGGER.info("Set up Globals Params in paramsMap");
    Map<String, String> globalParams = getGlobalParams(
        ra, refFiles, analysis.getId(), analysisData);
    paramsMap.put(GLOBALS_KEY, globalParams);
    LOGGER.info("Globals Params set");

    return paramsMap;
  }

  /**
   * Only records the JSON text and its target path in analysisData; the file itself is not written
   * here.
   */
  private void getQCProtocol(AnalysisData analysisData, GRWorkflow grw) throws Exception {
    String inisDir = analysisData.getAnalysisDirPath();
    String qcProtocolJSONPath = createQcJSONPath(inisDir);
    analysisData.setQcProtocolAsJSON(serializeQCProtocolAsJSON(grw));
    analysisData.setQcProtocolJSONFilePath(qcProtocolJSONPath);
  }
  
  /**
   * Same type dispatch as getGlobalParams, but case-insensitive and stored in typed analysisData
   * fields; a later file of the same type overwrites an earlier one.
   */
  private void getReferenceFiles(AnalysisData analysisData, GRWorkflow grw) throws Exception {
    Set<ReferenceFile> referenceFiles = grw.getReferenceFiles();
    for (ReferenceFile referenceFile : referenceFiles) {
      if (referenceFile.getFileType()
          .equalsIgnoreCase(Constants.ReferenceFileType.GENOMIC_REFERENCE.getValue())) {
        analysisData.setGenomicReferenceFile(referenceFile.getFilePath());
      } else if (referenceFile.getFileType().equalsIgnoreCase(Constants.ReferenceFileType.BED.getValue())) {
        analysisData.setRegionFile(referenceFile.getFilePath());
      } else if (referenceFile.getFileType()
          .equalsIgnoreCase(Constants.ReferenceFileType.HOTSPOT_BED.getValue())) {
        analysisData.setHotspotFile(referenceFile.getFilePath());
      } else if (referenceFile.getFileType()
          .equalsIgnoreCase(Constants.ReferenceFileType.FUSION_PANEL.getValue())) {
        analysisData.setFusionFile(referenceFile.getFilePath());
        if(referenceFile.getFilePath() != null && !referenceFile.getFilePath().isEmpty()) {
          String fileName = new File(referenceFile.getFilePath()).getName();
          String fileNameWithoutExt = fileName.replaceFirst("[.][^.]+$", "");
          String filePath = new File(new File(referenceFile.getFilePath()).getParentFile(), fileNameWithoutExt + ".bed").getCanonicalPath();
          analysisData.setFusionRegionsFile(filePath);
          String igvFilePath = new File(new File(referenceFile.getFilePath()).getParentFile(), fileNameWithoutExt + ".igv.bed").getCanonicalPath();
          analysisData.setFusionRegionsIgvFile(igvFilePath);
        }
      }
    }
    
}

/**
 * Builds two ini paths under secondary/, for example suffix "-01" gives
 * secondary/TmapExecutionActor-01.ini and secondary/TmapMergeActor-01.ini. It registers a property
 * entry for each with the same input file, sample id and underscored name. The returned array
 * holds the execution path first, then the merge path.
 */
protected String[] addTmapActorsParameters(String suffix, Specimen sample,
      String inputFile, AnalysisData analysisData) {
    String analysisDirPath = analysisData.getAnalysisDirPath();

    String exePath = new File(analysisDirPath, String.format("secondary/TmapExecutionActor%s.ini", suffix)).getPath();
    PropertyAdder sampleEx = new PropertyAdder(exePath);
    sampleEx.setInputFileName(inputFile);
    sampleEx.setSampleId(sample.getId());
    String name = makeUnderscoredSampleName(sample.getName());
    sampleEx.setUnderscoredSampleNane(name);
    analysisData.addPropertyAdder(sampleEx.getEntry());

    String mergePath = new File(analysisDirPath, String.format("secondary/TmapMergeActor%s.ini", suffix)).getPath();
    PropertyAdder sampleMrg = new PropertyAdder(mergePath);
    sampleMrg.setInputFileName(inputFile);
    sampleMrg.setSampleId(sample.getId());
    sampleMrg.setUnderscoredSampleNane(name);
    analysisData.addPropertyAdder(sampleMrg.getEntry());
    
    return new String[] {exePath, mergePath};
  }
  
  /**
   * One ini entry per sample under tertiary/, named with the caller's suffix so several samples
   * can share an analysis directory.
   */
  protected String addAnnotatorActorParameters(String suffix,
      Specimen sample, AnalysisData analysisData) {
    String analsysisDir = analysisData.getAnalysisDirPath();
    String annoIniFile = new File(analsysisDir, String.format("tertiary/AnnotatorActor%s.ini", suffix)).getPath();
    PropertyAdder adder = new PropertyAdder(annoIniFile);
    adder.setSampleId(sample.getId());
    String name = makeUnderscoredSampleName(sample.getName());
    adder.setUnderscoredSampleNane(name);
    analysisData.addPropertyAdder(adder.getEntry());

    return annoIniFile;
  }
  
  /**
   * Uses the first attribute matching each name (ignoring case) and falls back to "" with an info
   * log when absent or null. The ini path has no suffix, so every call targets the same
   * tertiary/CnvActor.ini.
   */
  protected String addCnvActorParameters(Specimen sample , AnalysisData analysisData) {

    String percentageCellularity = "";
    for (SpecimenAttribute att : sample.getAttributeLI()) {
        if (Constants.AttributeKeyType.PERCENTAGE_CELLULARITY.getValue()
                .equalsIgnoreCase(att.getAttribute().getName())) {
            percentageCellularity = att.getValue() != null ? att.getValue() : "";
        break;
      }
    }
    if (percentageCellularity.isEmpty()) {
      LOGGER.info("The sample attribute percentage Cellularity is not specified");
    }

    String cancerType = "";
    for (SpecimenAttribute att : sample.getAttributeLI()) {
      if (Constants.AttributeKeyType.CANCER_TYPE.getValue().equalsIgnoreCase(
          att.getAttribute().getName())) {
        cancerType = att.getValue() != null ? att.getValue() : "";
        break;
      }
    }
    if (cancerType.isEmpty()) {
      LOGGER.info("The sample attribute cancer type is not specified");
    }
    
    String analsysisDir = analysisData.getAnalysisDirPath();
    String cnvIniFile = new File(analsysisDir, "tertiary/CnvActor.ini").getPath();
    PropertyAdder adder = new PropertyAdder(cnvIniFile);
    adder.setCnvPercentCellularity(percentageCellularity);
    adder.setCnvCancerType(cancerType);
    analysisData.addPropertyAdder(adder.getEntry());

    return cnvIniFile;
  }  
  
  /**
   * Same attribute lookup as addCnvActorParameters, but the values go straight into analysisData
   * instead of an ini property entry.
   */
  protected void addSampleAttributes(Specimen sample, AnalysisData analysisData) {
	    String percentageCellularity = "";
	    for (SpecimenAttribute att : sample.getAttributeLI()) {
	        if (Constants.AttributeKeyType.PERCENTAGE_CELLULARITY.getValue()
	                .equalsIgnoreCase(att.getAttribute().getName())) {
	            percentageCellularity = att.getValue() != null ? att.getValue() : "";
	        break;
	      }
	    }
	    if (percentageCellularity.isEmpty()) {
	      LOGGER.info("The sample attribute percentage Cellularity is not specified");
	    }

	    String cancerType = "";
	    for (SpecimenAttribute att : sample.getAttributeLI()) {
	      if (Constants.AttributeKeyType.CANCER_TYPE.getValue().equalsIgnoreCase(
	          att.getAttribute().getName())) {
	        cancerType = att.getValue() != null ? att.getValue() : "";
	        break;
	      }
	    }
	    if (cancerType.isEmpty()) {
	      LOGGER.info("The sample attribute cancer type is not specified");
	    }
	    
	    analysisData.setCellularityPercent(percentageCellularity);
	    analysisData.setCancerType(cancerType);;
	  }
  
  protected String createQcJSONPath(String analysisDirPath) {
    File qcProtocolSerPath = new File(analysisDirPath, QC_PROTOCOL_JSON_FILE_NAME);  

    return qcProtocolSerPath.getPath();
  }
  
  
  /**
   * Keeps the plugin ids in the set's iteration order; an empty set stores an empty list.
   */
  public void saveContainerPluginIds(Set<ContainerPlugin> plugins, AnalysisData data) {
    List<String> pluginIds = new ArrayList<String>(plugins.size());
    for(ContainerPlugin plugin : plugins) {
      pluginIds.add(plugin.getPluginId());
    }
    data.setPluginIds(pluginIds);
  }

}
