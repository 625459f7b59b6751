package com.taldetec.ionreporter.ir.services.helpers;
import com.apldbio.aga.common.utils.DaemonThread;
import com.taldetec.comergent.service.ComergentUtil;
import com.taldetec.ionreporter.common.services.model.MediaType;
import com.taldetec.ionreporter.ir.services.model.impl.QCResultsBundleImpl;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.exceptions.ExclusiveAccessDeniedException;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.SharedMetaDataDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.SpecimenRelationDAO;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.ver.entities.AnnotationSource;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.ContainerPlugin;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.ReferenceAssembly;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.taldetec.ngs.ver.entities.SpecimenRelation;
import com.taldetec.ngs.ver.entities.mappings.AnalysisSpecimen;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.QCResultsBundle;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.json.simple.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("analysisServiceHelper")
public class AnalysisServiceHelper {

    @Autowired
    private ContainerDAO containerDAO;

    @Autowired
    private UserDAO userDAO;

    @Autowired
    private UserGroupDAO userGroupDAO;

    @Autowired
    private SpecimenDAO specimenDAO;

    @Autowired
    private SharedMetaDataDAO sharedMetaDataDAO;

    @Autowired
    private SpecimenRelationDAO specimenRelationDAO;

    /** For logging the debug and error messages. */
    private static final Logger logger = Logger.getLogger(AnalysisServiceHelper.class);

    @Autowired
    private ComergentUtil comergentUtil;

    static void createAnalysisSettingsFile(final Container container,
            final File analysisSettingsFile, String role) {
        // An existing file is never rewritten, so later changes to the container do not reach it
        // unless the file is removed first.
        if (analysisSettingsFile.exists()) {
            logger.info("Analysis Settings File already exists at "
                    + analysisSettingsFile + " Hence returning...");
            return;
        }
        File path = analysisSettingsFile.getAbsoluteFile();
        // Creates any missing parent directories so the PrintWriter can create the file.
        path.getParentFile().mkdirs();

        PrintWriter writer = null;
        try {
            logger.info("createAnalysisSettingInfoFile: path=" + path);
            writer = new PrintWriter(path, "UTF-8");
        } catch (FileNotFoundException e) {
            logger.error("Default Analysis File Not found!!", e);
        } catch (UnsupportedEncodingException e) {
            logger.error("Unsupported Encoding!!!!!", e);
        }
        writer.println("Analysis Name =" + container.getName());
        if (null != container.getCreatedBy()) {
            writer.println("createdby   : "
                    + container.getCreatedByUserFullName());
        } else {
            writer.println("createdby   : ");
        }
        writer.println("creationdate   : " + container.getCreatedOn());
        writer.println("Sample: Role :" + role.toString());
        writer.println("WorkFlow  :" + container.getWorkflow().getName());
        writer.println();
        writer.println("Application  :  "
                + container.getWorkflowApplicationType().getApplicationType());

        Set<ReferenceFile> referenceFiles = new HashSet<ReferenceFile>();
        if (null != container.getReferenceFiles()) {
            referenceFiles = container.getReferenceFiles();
        }

        String referFilesString = "";

        // Every reference file goes into the comma list whatever its type. BED, hotspot and fusion
        // panel files also get their own line above it.
        for (ReferenceFile referenceFile : referenceFiles) {
            if (referenceFile.getFileType().equalsIgnoreCase(
                    Constants.ReferenceFileType.BED.getValue())) {
                writer.println("Target Region  : " + referenceFile.getName());
                writer.println();
            } else if (referenceFile.getFileType().equalsIgnoreCase(
                    Constants.ReferenceFileType.HOTSPOT_BED.getValue())) {
                writer.println("HotSpot    : " + referenceFile.getName());
                writer.println();
            } else if (referenceFile.getFileType().equalsIgnoreCase(
                    Constants.ReferenceFileType.FUSION_PANEL.getValue())) {
                writer.println("FusionPanel    : " + referenceFile.getName());
                writer.println();
            }
            referFilesString += "," + referenceFile.getName();
        }
        // Drops the leading comma. For example, files a and b build ",a,b", which becomes "a,b",
        // while an empty set leaves "".
        referFilesString = referFilesString.replaceFirst(",", "");
        writer.println("Reference File    : " + referFilesString);
        writer.println();

        GRWorkflow modelWorkFlow = container.getWorkflow();
        if (null != modelWorkFlow.getVarientDetectionType()) {
            writer.println("Variant Detection Type :"
                    + modelWorkFlow.getVarientDetectionType());
        } else {
            writer.println("Variant Detection Type : ");
        }

        if (null != container.getCustomFilterChain()) {
            logger.info("container.getCustomFilterChain()==="
                    + container.getCustomFilterChain());
            writer.println("Filter Chain   : "
                    + container.getCustomFilterChain().getName());

        } else {
            writer.println("Filter Chain   : ");
        }
        if (null != container.getContainerPlugins()) {
            Set<ContainerPlugin> pluginSet = new HashSet<ContainerPlugin>();
            pluginSet = container.getContainerPlugins();
            Iterator<ContainerPlugin> itrPlugin = pluginSet.iterator();

            String sPluginSet = "";
            while (itrPlugin.hasNext()) {
                ContainerPlugin containerPlugin = itrPlugin.next();
                sPluginSet += "," + containerPlugin.getPluginName();
            }
            // Same leading-comma removal as for the reference files. Plugins p1 and p2 give
            // "p1,p2".
            sPluginSet = sPluginSet.replaceFirst(",", "");
            writer.println("Plugins   : " + sPluginSet);
        } else {
            writer.println("Plugins   :  ");
        }

        if (null != container.getWorkflow().getInstrumentType()) {
            writer.println("Instrument Type :"
                    + container.getWorkflow().getInstrumentType());
        } else {
            writer.println("Instrument Type : ");
        }

        // Unlike the other fields, the template line is left out entirely when there is no
        // template, rather than printed with an empty value.
        if (container.getReportTemplate() != null) {
            writer.println("Final Report Template :  "
                    + container.getReportTemplate().getName());
        }

        writer.println();

        if (container.getReferenceAssembly() != null) {
            writer.println("Annotation Set :"
                    + container.getReferenceAssembly().getName());
        }

        // annotation settings
        writer.println("Annotation Set Settings :");

        if (null != container.getReferenceAssembly()) {
            ReferenceAssembly referenceAssambly = container
                    .getReferenceAssembly();

            if (null != referenceAssambly.getMappedAnnotationSources()) {
                Set<AnnotationSource> annotationSourceSet = referenceAssambly
                        .getMappedAnnotationSources();

                AnnotationSource annotationSource = null;
                String annotationName = "";
                String anotationVersion = "";
                Iterator<AnnotationSource> itrAnnotation = annotationSourceSet
                        .iterator();
                while (itrAnnotation.hasNext()) {
                    annotationSource = itrAnnotation.next();
                    annotationName = annotationSource.getName();
                    anotationVersion = annotationSource.getVersion();
                    writer.println(annotationName + ";" + "Version" + " : "
                            + anotationVersion);
                }
            }
        }
        // Buffered lines only reach the file once the writer is closed here.
        writer.close();
    }

    /**
     * Gets the names of the samples in a given container with their roles.
     *
     * @param container
     *            the container.
     * @return The samples and their roles as "name:role;" entries.
     */
    String getContainerRole(final Container container) {
        StringBuffer str = new StringBuffer();

        Set<AnalysisSpecimen> analysisSamples = container.getAnalysisSpecimens();
        if (null != analysisSamples) {
            String relationship = "";
            String sampleId = "";
            String sSampleName = "";

            for (AnalysisSpecimen analysisSpecimen : analysisSamples) {
                // Get sample details from analysis sample obj
                sampleId = analysisSpecimen.getAnalysisSpecimenId()
                        .getSpecimenId();
                try {
                    Set<SpecimenRelation> entitySet = specimenRelationDAO
                            .getSimpleRelationByContainerId(container.getId());

                    Specimen specimen;
                    try {
                        specimen = specimenDAO.getSpecimenById(sampleId);
                        sSampleName = specimen.getName();
                    } catch (GREntityNotFoundException e) {
                        // A missing specimen is reported with the same database error code as a
                        // database failure.
                        logger.error(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
                                .getValue());
                        throw Util
                                .getErrorCodeException(
                                        EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
                                                .getValue(), logger, e);
                    }

                    if (null != entitySet) {
                        // If several relations name the same specimen, the last one the iteration
                        // reaches wins, and Set order is not defined.
                        for (SpecimenRelation sampleRelation : entitySet) {
                            if (null != sampleRelation.getSpecimenId()
                                    && sampleId.equals(sampleRelation
                                            .getSpecimenId())) {
                                relationship = sampleRelation.getRelationType();
                            }
                        }
                    }
                } catch (GRDatabaseException e) {
                    logger.error(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
                            .getValue());
                    throw Util
                            .getErrorCodeException(
                                    EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
                                            .getValue(), logger, e);
                }
                // Each sample adds a "name:role;" entry. A null or empty specimen set gives "".
                str.append(sSampleName + ":" + relationship + ";");
            }
        }
        return str.toString();
    }

    /**
     * Builds a map from relation type to sample name. Two samples with the same relation type keep
     * only the one put last. If there are no relations, the result is an empty object. DAO
     * exceptions propagate as they are.
     */
    @SuppressWarnings("unchecked")
    public JSONObject getSampleJSONObject(Container container) throws Exception {
        JSONObject jsonObject = new JSONObject();
        Set<SpecimenRelation> specimenRelations = specimenRelationDAO
                .getSimpleRelationByContainerId(container.getId());

        if (null != specimenRelations) {
            for (SpecimenRelation specimenRelation : specimenRelations) {
                Specimen specimen = specimenDAO.getSpecimenById(specimenRelation
                        .getSpecimenId());
                jsonObject.put(specimenRelation.getRelationType(),
                        specimen.getName());
            }

        }
        return jsonObject;
    }

    /**
     * Method for performing check in functionality for analysis. If the
     * analysis is checked out by the logged in user then only it will be
     * allowed else exclusive access denied exception will be thrown.
     *
     * @param analysis
     *            VO object represents analysis to be checked in.
     * @return the given analysis VO.
     */
    public Analysis checkIn(final Analysis analysis){
        logger.info("checking in analysis ");
        // A null analysis, or one with a null id, is returned unchanged and nothing is checked in.
        if (null != analysis) {
            Container container = null;
            if (null != analysis.getId()) {
                try {
                    container = containerDAO.getContainerById(analysis.getId());
                } catch (GRDatabaseException e) {
                    logger.error("Failed to get container for id "+analysis.getId()+" with exception ",e);
                    throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
                } catch (GREntityNotFoundException e) {
                    logger.error("Failed to get container for id "+analysis.getId()+" with exception ",e);
                    throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
                }
                try {
                    // Only a container that is checked out is processed. A null flag counts as not
                    // checked out, and then the call does nothing.
                    if (null != container.getCheckedOut() && container.getCheckedOut()) {
                        // Check whether user is authorized to perform checkin,
                        // else throw EADE
                        if (isCheckInAllowed(container)) {

                            AuthenticatedUser requestor = Util.getRequestor();
                            User user = userDAO.getUserById(requestor.getId());
                            containerDAO.checkInContainer(container, user, new String[0]);
                        } else {
                            throw new ExclusiveAccessDeniedException();
                        }
                    }
                } catch (GRDatabaseException e) {
                    logger.error("Failed to check in container of id "+analysis.getId()+" with exception ",e);
                    throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
                } catch (GREntityNotFoundException e) {
                    logger.error("Failed to check in container of id "+analysis.getId()+" with exception ",e);
                    throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger, e);
                }
            }
        }
        return analysis;
    }

    /**
     * Checks whether the logged in user has permission to perform check in.
     *
     * @param container
     *            the container of the analysis.
     * @return true if the logged in user has permission else false.
     */
    private boolean isCheckInAllowed(final Container container) {
        logger.info("Checking permission to check in an analysis ");
        boolean isCheckInAllowed = false;
        AuthenticatedUser requestor = Util.getRequestor();
        String checkedOutBy = container.getCheckedOutBy();
        logger.info(" checkedOutBy user id " + container.getCheckedOutBy());
        logger.info("logged in user Id ::: " + requestor.getId());
        // A container with no checkedOutBy can never be checked in here. The ids must match
        // exactly, using String.equals.
        if (checkedOutBy != null && requestor.getId().equals(checkedOutBy)) {
            isCheckInAllowed = true;
        }
        logger.info("returning value for isCheckInAllowed ::: "
                + isCheckInAllowed);
        return isCheckInAllowed;
    }

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public void autoCheckinAnalysis(String userid) {

        // A null or empty user id does nothing.
        if (null != userid && !userid.isEmpty()) {
            Map<String, Object> params = new HashMap<>();
            // Selects only containers that are checked out by this user.
            params.put("checkedOutBy", userid);
            params.put("checkedOut", true);
            List<Container> containers = null;
            User user = null;
            try {
                containers = containerDAO.getContainerList(params, userid);
                user = userDAO.getUserById(userid);
            } catch (GRDatabaseException e) {
                logger.error("GRDatabaseException " + e.getMessage(), e);
                throw Util
                        .getErrorCodeException(
                                EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
                                        .getValue(), logger, e);
            } catch (GREntityNotFoundException e) {
                logger.error("GREntityNotFoundException " + e.getMessage(), e);
                throw Util
                        .getErrorCodeException(
                                EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND
                                        .getValue(), logger, e);
            }

            // The first failing check-in throws an unchecked error, which stops the loop. Under
            // this REQUIRED transaction, the check-ins already done in it are rolled back with it.
            if (containers != null && !containers.isEmpty() && user != null) {
                for (Container container : containers) {
                    try {
                        containerDAO.checkInContainer(container, user,
                                new String[0]);
                    } catch (GRDatabaseException e) {
                        logger.error("GRDatabaseException " + e.getMessage(), e);
                        throw Util
                                .getErrorCodeException(
                                        EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
                                                .getValue(), logger, e);
                    } catch (GREntityNotFoundException e) {
                        logger.error("GREntityNotFoundException "
                                + e.getMessage(), e);
                        throw Util
                                .getErrorCodeException(
                                        EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND
                                                .getValue(), logger, e);
                    }
                }

            }
        }

    }

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public void unsharedAnalysises(String userId) {
        logger.info("===========unsharedAnalysises of deleted user starts=================");
        if (null != userId && !userId.isEmpty()) {
            User user = null;

            try {
                user = userDAO.getUserById(userId);
                if (user != null) {
                    // get shared containers details
                    Set<String> clonedEntityIdsList = sharedMetaDataDAO.getSharedEntityIdsByEmail(Container.class, user.getEmailId());
                    if (clonedEntityIdsList != null && clonedEntityIdsList.size() > 0) {

                        Set<Container> containerList = containerDAO.getContainers(clonedEntityIdsList);

                        if (containerList != null && containerList.size() > 0) {
                            Iterator<Container> iterator = containerList.iterator();
                            while (iterator.hasNext()) {
                                deleteContainer(iterator.next(), userId);
                            }
                        }
                    }

                }
            }
            catch (GRDatabaseException e) {
                logger.error("GRDatabaseException " + e.getMessage(), e);
                throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
            }
            catch (GREntityNotFoundException e) {
                logger.error("GREntityNotFoundException " + e.getMessage(), e);
                throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
            }
            catch (IOException e) {
                logger.error("**** unsharedAnalysises *** IOException Occured " + e.getMessage(), e);
                throw Util
                        .getErrorCodeException(
                                EConstant.GenericCodeExcpetion.IOEXCEPTION
                                        .getValue(), logger, e);
            } catch (Exception e) {
                logger.error("**** unsharedAnalysises ***  Exception Occured "
                        + e.getMessage(), e);
                throw Util
                        .getErrorCodeException(
                                EConstant.GenericCodeExcpetion.FATAL_ERROR
                                        .getValue(), logger, e);
            }
        }
        logger.info("===========unsharedAnalysises of deleted user ends=================");
    }

    /**
     * Checks whether E1 is enabled
     *
     * @return true if E1 is enabled.
     */
    public boolean isE1Enabled() {
        return comergentUtil.isE1Enabled();
    }

    public QCResultsBundle getQCResultsBundle(Container container, String userId) {

        File zipFile = null;
        QCResultsBundle qcResults = null;
        List<com.taldetec.ngs.ver.entities.Analysis> entityAnalyses = new ArrayList<com.taldetec.ngs.ver.entities.Analysis>();
        List<String> fileNames = new ArrayList<String>();
        List<Specimen> samples = new ArrayList<Specimen>();
        List<String> relations = new ArrayList<String>();
        try {
            logger.info("getting QC result bundle for "+container.getName());
            // The primary analysis is fetched before isValid runs, so a missing analysis is
            // reported as ANALYSIS_NOTFOUND before validation.
            com.taldetec.ngs.ver.entities.Analysis primaryAnalysis = containerDAO.getPrimaryAnalysis(container.getId());
            File outputDirectory = new File(primaryAnalysis.getFilePath());
            File analysisDir=outputDirectory.getParentFile();
            isValid(container, userId);
            // The empty lists are handed to populateLists. Samples and relations are then passed
            // on to the zip builder.
            Map<String, Specimen> specimenRelationMap = populateLists(container,
                    entityAnalyses, samples, null, fileNames, relations);
            logger.info("Creating zip file ");
            zipFile = generateZipFolderForQC(container, samples, relations,specimenRelationMap);
            logger.info(null!=zipFile?("Zip file created : "+zipFile.getAbsoluteFile()):"Zip file creation failed ");

            QCResultsBundleImpl qcResultBundle = new QCResultsBundleImpl();
            qcResultBundle.setId(zipFile.getAbsolutePath());
            qcResultBundle.setName(zipFile.getName());
            qcResultBundle.setMediaType(MediaType.APPLICATION_ZIP);
            qcResultBundle.setLength(zipFile.length());

            EasyStorage storage = getEasyStorage(container, userGroupDAO);
            // Storage failures are only logged, so the bundle is still returned even when the move
            // or the cleanup did not happen.
            try {
                storage.moveFileToEZS(zipFile);
                // The zip is moved to storage and the analysis directory (parent of the primary
                // analysis file path) is deleted only after the bundle's id, name and length are
                // read, because the local file may no longer be there afterwards. The id stays the
                // local absolute path.
                storage.deleteDownloadedFiles(new File[] { analysisDir});
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
            qcResults = qcResultBundle;
            logger.info("Finished getQCResultsBundle");

        } catch (GRDatabaseException e) {
            logger.error("GRDatabaseException", e);
            throw Util
                    .getErrorCodeException(
                            EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
                                    .getValue(), logger, e);
        } catch (GREntityNotFoundException e) {
            logger.error("GREntityNotFoundException", e);
            throw Util.getErrorCodeException(
                    EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND
                            .getValue(), logger, e);
        } catch (ErrorCodeException e) {
            logger.error("ErrorCodeException", e);
            throw e;
        } catch (Exception e) {
            logger.error("Exception", e);
            throw Util
                    .getErrorCodeException(
                            EConstant.GenericCodeExcpetion.FATAL_ERROR
                                    .getValue(), logger, e);
        }
        return qcResults;
    }

    /**
     * To get {@link Container} object for the {@link Analysis}
     *
     * @param analysis
     * @return object of {@link Container}
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public Container getContainer(Analysis analysis) {
        Container container = null;
        if (null != analysis && null != analysis.getId()) {
            try {
                container = containerDAO.getContainerById(analysis.getId());
                // Loads the lazy workflow and its application type inside this read-only
                // transaction, so callers can read them after the session ends. Callers such as
                // createAnalysisSettingsFile read both.
                Hibernate.initialize(container.getWorkflow());
                GRWorkflow workflow=container.getWorkflow();
                Hibernate.initialize(workflow.getWorkflowApplicationType());
            } catch (GRDatabaseException | GREntityNotFoundException e) {
                // Lookup failures are only logged, and the caller gets null, just as for a null
                // analysis or id.
                logger.error("Failed to get container");
            }
        } else {
            logger.error("Analysis object or id is Null");
        }
        return container;
    }

    /** Builds a bash script that deletes the given grid job with qdel. */
    String createQdelScript(String jobid) {
        // %n is the platform line separator. For example, on Linux, job id 42 gives
        // "#!/bin/bash\n. /etc/bash.bashrc\nqdel 42\n". The job id is inserted as is.
        String format =
                "#!/bin/bash%n. /etc/bash.bashrc%nqdel %s%n";

        return String.format(format, jobid);
    }

    /** Reads a stream on a daemon thread and keeps up to maxLine lines of it in memory. */
    class AsyncStreamReader {
        private Thread delegate;
        private OutputStream outputStream = null;
        private InputStream inputStream = null;
        /**
         * Without an explicit limit, every line is kept.
         */
        private int maxLine = Integer.MAX_VALUE;

        public AsyncStreamReader(String name, InputStream inputStream) {
            this(name, inputStream, Integer.MAX_VALUE);
        }

        public AsyncStreamReader(String name,
                InputStream inputStream, int maxNumLine) {
            this.inputStream = inputStream;
            outputStream = new ByteArrayOutputStream();
            this.maxLine = maxNumLine;
            // A daemon thread does not keep the JVM alive if the stream never ends.
            delegate = DaemonThread.factory.newThread(name, new Runnable() {
                @Override
                public void run() {
                    try {
                        copyInputToOutput();
                    } catch (Exception ex) {
                        // Wrapping ends the reader thread. join still returns, and the lines
                        // collected so far remain available.
                        throw new RuntimeException(ex);
                    }
                }
            });

        }

        public void start() {
            delegate.start();
        }

        public void join() throws InterruptedException {
            delegate.join();
        }

        protected void copyInputToOutput() throws IOException {
            // The bytes are decoded with the platform default charset.
            BufferedReader bufOut = new BufferedReader(new InputStreamReader(
                    inputStream));
            String line = null;
            PrintStream ps = null;
            boolean bByteArrayBuffer = false;
            if (outputStream != null) {
                boolean autoFlush = true;
                // Autoflush pushes each println into the byte buffer as soon as it is written.
                ps = new PrintStream(outputStream, autoFlush);
                bByteArrayBuffer = (outputStream instanceof ByteArrayOutputStream);
            }
            int lineCount = 0;
            while ((line = bufOut.readLine()) != null) {
                if (ps != null) {
                    // Lines past maxLine are still read and counted but not kept, so the stream is
                    // drained to its end. For example, with maxLine 3 and five input lines, lines
                    // 1 to 3 are stored (lineCount 0, 1, 2) and lines 4 and 5 are dropped.
                    if (!bByteArrayBuffer || ((bByteArrayBuffer && maxLine > lineCount))) {
                        ps.println(line);
                    }
                }
                ++lineCount;
            }

            ps.close();
            bufOut.close();
        }

        @Override
		public String toString(){
        	return outputStream.toString();
        }
    }
}
