/*
 * Lists panel designs from the remote design service and imports a chosen design as reference
 * files for the logged-in user. Listing fetches JSON through AmpliseqWebServiceClient, keeps
 * entries whose pipeline and genome pass configurable filters, and maps them to panel objects.
 * Each custom design solution becomes its own panel, with an id of the form designId$solutionId.
 * Importing splits that id, refuses a BED already stored for the latest application version,
 * downloads a zip and reads its plan JSON. It then copies the named bed files into the
 * organization folder, saves database records, validates each bed and registers the designed bed
 * as a gene panel annotation source.
 */
package com.taldetec.ionreporter.ir.services.ampliseq.services.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taldetec.comergent.service.ComergentUtil;
import com.taldetec.ionreporter.common.services.model.FileValidationStatus;
import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ionreporter.ir.services.helpers.AnnotationSetHelper;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.UsernamePasswordCredentials;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.Constants.ReferenceFileTechnology;
import com.taldetec.ngs.common.Constants.ReferenceFileType;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnnotationSourceDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceFileDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowApplicationTypeDAO;
import com.taldetec.ngs.decisionsupport.AnnotationSource;
import com.taldetec.ngs.decisionsupport.AnnotationSourceType;
import com.taldetec.ngs.decisionsupport.BedValidator;
import com.taldetec.ngs.decisionsupport.Config;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.ASWorkflowApplicationType;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ampliseq.services.AmpliseqService;
import com.pelrotra.iontorrent.ionreporter.ampliseq.services.exceptions.AmpliseqAlreadyImportedPanelException;
import com.pelrotra.iontorrent.ionreporter.ampliseq.services.exceptions.AmpliseqInvalidCredentialsException;
import com.pelrotra.iontorrent.ionreporter.ampliseq.services.model.AbstractDesignPanel;
import com.pelrotra.iontorrent.ionreporter.ampliseq.services.model.CustomDesignPanel;
import com.pelrotra.iontorrent.ionreporter.ampliseq.services.model.FixedDesignPanel;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegion;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.BeanPropertyBindingResult;

/**
 * Provides operations to fetch AmpliSeq DesignPanels and import them into Ion Reporter.
 * 
 */
@Service("ampliseqService")
public class AmpliseqServiceImpl implements AmpliseqService {

    /**
     * Looks up the requesting user by id. The user's organization id then selects the upload
     * folder, and the same user object is passed on when usage is deducted.
     */
    @Autowired
    private UserDAO userDAO;

    /**
     * Resolves the organization whose group name is the first segment of the upload folder.
     */
    @Autowired
    private UserGroupDAO userGroupDAO;

    /**
     * Used twice per import: first to look for a BED already stored under the same id and version,
     * then to save each new reference file record.
     */
    @Autowired
    private ReferenceFileDAO referenceFileDAO;

    /**
     * Persists the database entity describing the annotation source built from the designed bed.
     */
    @Autowired
    private AnnotationSourceDAO annotationSourceDAO;

    @Autowired
    private WorkflowApplicationTypeDAO workflowApplicationTypeDAO;

    /**
     * Supplies the user's genomic reference and the workflow application types for a new
     * annotation source. The genomic reference's path drives bed validation and gene panel import,
     * and its id is linked to the annotation source.
     */
    @Autowired
    private AnnotationSetHelper annotationSetHelper;
    
    /**
     * Checks and records organization data usage. It is consulted only when the E1 flag is on.
     */
    @Autowired
    private AnalysisServiceHelper analysisServiceHelper;
    
    /**
     * Its E1 flag decides whether storage space is checked before an import and whether usage is
     * deducted after it.
     */
    @Autowired
    private ComergentUtil comergentUtil;
    
    /**
     * Saves the IRFile row that each ReferenceFile points to through its IR file id.
     */
    @Autowired
    private IRFileDAO irFileDAO;
    
    /**
     * Gives the current application version. It scopes the duplicate check, names the last folder
     * level of the upload path and is stamped on every saved reference file.
     */
    @Autowired
    private LatestVersionProvider latestVersionProvider;

    private final static Logger LOGGER = Logger.getLogger(AmpliseqServiceImpl.class);

    /**
     * Returns the custom designs visible to the given account. Credentials must be non-null and
     * carry a non-empty username and password; otherwise IllegalArgumentException or
     * AmpliseqInvalidCredentialsException is thrown before any remote call. The JSON is expanded
     * into one CustomDesignPanel per design solution. When nothing passes the filters, an empty
     * list is returned and only a warning is logged.
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    @AuthorizeUser
    @Override
    public List<CustomDesignPanel> getCustomPanelsFromAmpliseq(
            UsernamePasswordCredentials ampliseqCredentials) {
        LOGGER.info(" == Start getCustomPanelsFromAmpliseq(..) == ");

        if (ampliseqCredentials == null) {
            LOGGER.error("UsernamePasswordCredentials object is NULL");
            throw new IllegalArgumentException("UsernamePasswordCredentials is NULL");
        }

        LOGGER.info("Validating input");
        // validate UsernamePasswordCredentials
        validateUsernamePasswordCredentials(ampliseqCredentials);
        LOGGER.info("Input validation passed");

        // get username and password
        String username = ampliseqCredentials.getUsername();
        String password = ampliseqCredentials.getPassword();

        LOGGER.info("Fetching DesignPanels from Ampliseq for UserName : " + username);
        // False here and true in getFixedPanelsFromAmpliseq; the same flag is later handed to the
        // zip download during import. Username and password go to the client exactly as given.
        String jsonFromAmpliseq = AmpliseqWebServiceClient.getListOfPanelsInJsonFromAmpliseq(
                username,
                password, false);

        // populate JSON data to DesignPanel objects
        List<CustomDesignPanel> designPanelFromJson = populateCustomDesignPanelFromJson(jsonFromAmpliseq);
        if (designPanelFromJson == null || designPanelFromJson.isEmpty()) {

            LOGGER.warn("No Panels found for for UserName : " + username);
        } else {
            LOGGER.info("Returning list of design panels - count : " + designPanelFromJson.size());
        }

        LOGGER.info(" == End getCustomPanelsFromAmpliseq(..) == ");
        return designPanelFromJson;
    }

    /**
     * Same flow as the custom listing, but it passes true to the client. Each kept top-level entry
     * becomes exactly one FixedDesignPanel, with no design-solution expansion.
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
        @AuthorizeUser
	public List<FixedDesignPanel> getFixedPanelsFromAmpliseq(final UsernamePasswordCredentials ampliseqCredentials) {
		LOGGER.info(" == Start getFixedPanelsFromAmpliseq(..) == ");
		if (ampliseqCredentials == null) {
			LOGGER.error("UsernamePasswordCredentials object is NULL");
			throw new IllegalArgumentException(
					"UsernamePasswordCredentials is NULL");
		}
		LOGGER.info("Validating input");
		// validate UsernamePasswordCredentials
		validateUsernamePasswordCredentials(ampliseqCredentials);
		LOGGER.info("Input validation passed");
		// get username and password
		String username = ampliseqCredentials.getUsername();
		String password = ampliseqCredentials.getPassword();
		LOGGER.info("Fetching DesignPanels from Ampliseq for UserName : "
				+ username);
		String jsonFromAmpliseq = AmpliseqWebServiceClient
				.getListOfPanelsInJsonFromAmpliseq(username, password, true);
		// populate JSON data to DesignPanel objects
		List<FixedDesignPanel> designPanelFromJson = populateFixedDesignPanelFromJson(jsonFromAmpliseq);
		if (designPanelFromJson == null || designPanelFromJson.isEmpty()) {
			LOGGER.warn("No Panels found for for UserName : " + username);
		} else {
			LOGGER.info("Returning list of design panels - count : "
					+ designPanelFromJson.size());
		}
		LOGGER.info(" == End getFixedPanelsFromAmpliseq(..) == ");
		return designPanelFromJson;
	}

    /**
     * Imports one custom design solution. Its ampliseq id is expected in the designId$solutionId
     * form built by the custom listing, and the solution id becomes both the stored id and the
     * folder name.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    @AuthorizeUser
    @Override
    public TargetRegion importCustomPanelFromAmpliseq(
            UsernamePasswordCredentials ampliseqCredentials,
            CustomDesignPanel designPanel) {
        LOGGER.info(" == Start importCustomPanelFromAmpliseq(..) == ");

        TargetRegion targetRegion = importPanelFromAmpliseq(ampliseqCredentials, designPanel, false);

        LOGGER.info(" == End importCustomPanelFromAmpliseq(..) == ");
        return targetRegion;
    }

    /**
     * Imports a fixed panel. Its ampliseq id is used whole as the stored id, the folder name and
     * the download key.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    @AuthorizeUser
    @Override
    public TargetRegion importFixedPanelFromAmpliseq(
            UsernamePasswordCredentials ampliseqCredentials,
            FixedDesignPanel designPanel) {
        LOGGER.info(" == Start importFixedPanelFromAmpliseq(..) == ");

        TargetRegion targetRegion = importPanelFromAmpliseq(ampliseqCredentials, designPanel, true);

        LOGGER.info(" == End importFixedPanelFromAmpliseq(..) == ");
        return targetRegion;
    }

    /**
     * Imports the user elected DesignPanel. If the panel is already imported or the user does not
     * have enough space, an error is thrown. Otherwise the panel is downloaded from Ampliseq, its
     * design panel files are unpacked and saved, and the gene panel of the designed bed file is
     * imported as an annotation source.
     * 
     * @param usernamePasswordCredentials credentials for AmpliSeq login
     * @param designPanel {@link AbstractDesignPanel} object that the user elected to import.
     * @param isFixedPanel true for fixed panels, false for custom panels
     * @return {@link TargetRegion}
     */
    private TargetRegion importPanelFromAmpliseq(
            UsernamePasswordCredentials usernamePasswordCredentials,
            AbstractDesignPanel designPanel, boolean isFixedPanel) {
        LOGGER.info(" == Start importPanelFromAmpliseq(..) == ");

        if (usernamePasswordCredentials == null) {
            LOGGER.error("UsernamePasswordCredentials object is NULL");
            throw new IllegalArgumentException("UsernamePasswordCredentials is NULL");
        }

        if (designPanel == null) {
            LOGGER.error("DesignPanel object is NULL");
            throw new IllegalArgumentException("DesignPanel is NULL");
        }

        LOGGER.info("Validating input");
        // validate UsernamePasswordCredentials
        validateUsernamePasswordCredentials(usernamePasswordCredentials);

        // validate designPanel
        validateDesignPanel(designPanel);
        LOGGER.info("Input validation passed");

        String combinedAmpliseqId = designPanel.getAmpliseqId();

        LOGGER.info("combinedAmpliseqId :" + combinedAmpliseqId);
        String iadNumber = null;
        String designSolutionId = null;

        // The combined id carries the design id and, for custom panels, the solution id. For
        // example, "D1$S2" gives iadNumber "D1" and designSolutionId "S2", while "D1" alone leaves
        // designSolutionId null. With more than one "$", only the first two parts are used.
        if (combinedAmpliseqId.contains("$")) {
            String[] ampliseqIds = combinedAmpliseqId.split("\\$");
            iadNumber = ampliseqIds[0];
            designSolutionId = ampliseqIds[1];
        } else {
            iadNumber = combinedAmpliseqId;
        }

        LOGGER.info("final iadNumber :" + iadNumber);
        LOGGER.info("designSolutionId :" + designSolutionId);

        String username = usernamePasswordCredentials.getUsername();
        String password = usernamePasswordCredentials.getPassword();
        // Starts as an empty TargetRegion and is replaced only when a designed bed is imported. A
        // zip whose plan names only a hotspot bed therefore returns this empty object.
        TargetRegion targetRegion = new TargetRegion();

        // get logged in user id
        String userId = Util.getRequestor().getId();

        // before downloading file, check if file already exists in the system for given IAD in
        // database
        LOGGER.info("Checking if the file with IAD : " + iadNumber
                + " already exists in system for user ID : " + userId);

        // find existing target regions from DB for IAD Number
        Version appVersion = null;
        // The latest version is needed before anything is written, because it scopes the duplicate
        // lookup and names the last folder level. A missing version or a database error becomes
        // the matching generic error code.
        try{
            appVersion = latestVersionProvider.getLatestVersion();//pick current version/release here!
        }catch(GREntityNotFoundException e){
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), LOGGER, null);
        } catch (GRDatabaseException e) {
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), LOGGER, null);
        }
        // Custom panels are checked by solution id and fixed panels by their whole id. This is the
        // same value later stored as iadNo on the saved files, so reimporting a design for the
        // same version fails with AmpliseqAlreadyImportedPanelException before any download.
        if (isExistingTargetRegionFromIAD(designSolutionId != null ? designSolutionId : iadNumber, userId,
                appVersion.getId())) {
            LOGGER.warn("File with IAD : " + iadNumber
                    + " already exists in system for user ID : " + userId);
            // if file exists then the panel is already imported
            LOGGER.warn("Throwing AmpliseqAlreadyImportedPanelException()");
            throw new AmpliseqAlreadyImportedPanelException();
        }

        // get user and organization
        User user = getUserById(userId);
        // The organization's group name is the first argument to
        // Util.makeDirectoriesAndGetAbsolutePath, so each organization gets its own reference
        // folder tree.
        UserGroup organization = getOrganization(user.getOrganizationId());

        // get upload path for files
        List<String> directoryNames = new ArrayList<String>();
        // These two folder names are appended under the organization folder to form the base
        // directory that holds all imported panels.
        directoryNames.add(Constants.IRFileFolderNames.REFERRENCE.getValue());
        directoryNames.add(Constants.IRFileFolderNames.AMPLISEQ.getValue());

        String uploadPath = null;

        // The path is base/id/versionName. The id is the whole ampliseq id for fixed panels and
        // the solution id for custom ones, so the same design imported under a newer version lands
        // in a separate folder.
        if (isFixedPanel) {
            uploadPath = Util.makeDirectoriesAndGetAbsolutePath(organization.getGroupName(),
                    directoryNames,
                    null) + File.separator + iadNumber + File.separator + appVersion.getVersionName();
        } else {
            uploadPath = Util.makeDirectoriesAndGetAbsolutePath(
                    organization.getGroupName(),
                    directoryNames, null) + File.separator + designSolutionId + File.separator
                    + appVersion.getVersionName();
        }

        File uploadPathFile = new File(uploadPath);
        // The id segment comes from the caller's panel object, so the canonical upload path must
        // lie strictly below the base folder. An id such as ".." would resolve elsewhere and is
        // rejected with the invalid IAD number code. Canonicalising can throw IOException, which
        // maps to the generic IO code.
        try {
            if (!isInsideFolder(new File(Util.makeDirectoriesAndGetAbsolutePath(
                    organization.getGroupName(), directoryNames, null)), uploadPathFile)) {
                LOGGER.error("Upload path " + uploadPath + " resolves outside of the organization folder");
                throw Util.getErrorCodeException(
                        EConstant.AmpliseqServiceException.INVALID_IAD_NUMBER.getValue(), LOGGER, null);
            }
        } catch (IOException e) {
            LOGGER.error(e, e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.IOEXCEPTION.getValue(),
                    LOGGER, e);
        }

        // mkdirs creates the id and version levels below the base folder, which the directory
        // helper above does not create.
        if (!uploadPathFile.exists()) {
            LOGGER.info("Upload path does not exists, creating directory " + uploadPath);
            uploadPathFile.mkdirs();
        }

        LOGGER.info("Upload path set to " + uploadPath);

        // that means file do not exist in system, it need to be downloaded
        LOGGER.info("Downloading file from Ampliseq for IAD : " + iadNumber + " UserName: "
                + username);
        // The zip is fetched with the same fixed flag the listing used, plus both id parts. A null
        // result ends the import with FATAL_ERROR before the space check runs.
        File designPanelZip = AmpliseqWebServiceClient.getDesignPanelZipForIADFromAmpliseq(username,
                password, iadNumber, isFixedPanel, designSolutionId);

        // if design panel zip not found
        if (designPanelZip == null) {
            LOGGER.error("Error downloading the file from Ampliseq. API exiting.");
            throw Util.getErrorCodeException(EConstant.AmpliseqServiceException.FATAL_ERROR
                    .getValue(), LOGGER, null);
        }

        // Space is checked only after the download, so the zip is deleted before this error is
        // thrown. From the try block onward, the finally clause handles deleting the zip instead.
        LOGGER.info("Checking if user have enough space to download file from Ampliseq");
        // check if user have enough space to download file, if user do not have enough space
        // then an error is thrown, otherwise API will continue.
        if (!checkIfUserHaveEnoughSpace()) {
            LOGGER.info("User do not have enough space to download file from Ampliseq");
            deleteIfExists(designPanelZip.getAbsolutePath());
            throw Util.getErrorCodeException("30007", LOGGER, null);
        }

        LOGGER.info("User have enough space to download file from AmpliSeq, proceeding ... ");

        // for custom panels the design solution id is used as IAD number
        if (!(designSolutionId == null)) {
            // From here on, iadNumber holds the solution id for custom panels. The saved reference
            // files therefore carry exactly the id the duplicate check searched for.
            iadNumber = designSolutionId;
        }

        // The plan file name is configurable and is matched by suffix, so an entry such as
        // "design/plan.json" is found with the default "plan.json".
        Properties versionProperties = com.taldetec.ionreporter.ir.services.util.Util
                .getVersionProperties();

        // get plan.json file name
        String planJsonFileName = versionProperties.getProperty(
                "ampliseq.services.plan.json.file.name",
                "plan.json");
        LOGGER.info("Plan's JSON file name : " + planJsonFileName);

        // try-with-resources closes the zip on every exit. The finally block then deletes the
        // downloaded zip on success and on every failure raised inside the try, logging rather
        // than throwing if the delete fails.
        try (ZipFile zipFile = new ZipFile(designPanelZip)) {
            // Running total of bytes written for imported bed files. It is deducted from the
            // user's account once, after all files are processed.
            long usage = 0l;
            Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
            // will be used to fetch DesignName, and for fetching files.
            StringBuilder json = new StringBuilder();

            LOGGER.info("Extracting JSON file from downloaded ZIP for IAD " + iadNumber);

            // Only the first matching entry is used: it is copied to the upload folder, its text
            // is collected and the loop breaks. Directories and all other entries are skipped.
            while (zipEntries.hasMoreElements()) {
                ZipEntry zipEntry = zipEntries.nextElement();

                // if is it a directory or not ends with plan.json
                if (zipEntry.isDirectory() || !zipEntry.getName().endsWith(planJsonFileName)) {
                    continue;
                }

                // The copy is always named plan.json, whatever the configured name or the entry's
                // folder inside the zip, so a later import into the same folder overwrites it.
                LOGGER.info("JSON file found for IAD " + iadNumber + " the json file name is "
                        + zipEntry.getName());

                // copy downloaded file to upload path
                String jsonFilePath = uploadPath + File.separator + "plan.json";

                LOGGER.info("Copying downloaded JSON file to " + jsonFilePath);

                // copy the plan JSON entry from the zip file to the upload path
                FileOutputStream outputStream = new FileOutputStream(new File(jsonFilePath));

                int read = 0;
                byte[] bytes = new byte[1024];
                InputStream inputStream = zipFile.getInputStream(zipEntry);
                while ((read = inputStream.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, read);
                }

                outputStream.close();
                inputStream.close();
                LOGGER.info("JSON Filed copied to " + uploadPath);

                // fetch the json file and parse the content.
                LOGGER.info("Now reading the JSON file for parsing");

                // The entry is opened a second time because the first stream was consumed by the
                // copy. Lines are appended without separators before parsing.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                        zipFile.getInputStream(zipEntry)));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    json.append(line);
                }
                bufferedReader.close();
                break;
            }

            // Check for plan JSON file is empty?
            if ((json == null) || json.toString() == null || json.toString().isEmpty()) {
                // An empty result means no entry matched the plan file name or the matched plan
                // was empty; either ends the import.
                LOGGER.error(" ** JSON received from zip is empty! ** ");
                throw Util.getErrorCodeException(EConstant.AmpliseqServiceException.FATAL_ERROR
                        .getValue(),
                        LOGGER, null);
            }

            LOGGER.info("Extracted JSON file for IAD " + iadNumber + " is " + json.toString());

            JsonObject objectJsonObject = new JsonParser().parse(json.toString()).getAsJsonObject();

            // fetch bed files names from JSON
            // fetch configuration choices in this case
            Set<String> configurationChoices = new TreeSet<>();

            // configurationChoices is a TreeSet, so choices are kept sorted and without
            // duplicates. The next call fills it, and it is later stored on non-hotspot reference
            // files.
            LOGGER.info("Fetching file names and Configuration choices from JSON");
            // The map always holds both the BED and HOTSPOT_BED keys. A type the plan does not
            // name maps to an empty string and is skipped in the loop below.
            Map<Constants.ReferenceFileType, String> fileNameMap = fetchFileNamesAndConfigurationChoicesFromJson(
                    objectJsonObject,
                    configurationChoices);

            // populate design name
            LOGGER.info("Fetching design name from JSON");
            String designName = getDesignNameFromJson(objectJsonObject);
            LOGGER.info("Design name from JSON is " + designName);

            // populate design description
            LOGGER.info("Fetching design description from JSON");
            String designDescription = getDesignDescriptionFromJson(objectJsonObject);
            LOGGER.info("Design description from JSON is " + designDescription);

            LOGGER.info("Fetching Reference File Technology from Json");
            ReferenceFileTechnology referenceFileTechnologyFromJson = getReferenceFileTechnologyFromJson(objectJsonObject);
            LOGGER.info("Reference File Technology from Json is " + referenceFileTechnologyFromJson);

            LOGGER.info("Saving files populated from JSON");

            // HashMap order decides whether the hotspot bed or the designed bed is handled first.
            // The returned TargetRegion comes only from the designed bed, so the order does not
            // change the result.
            Set<ReferenceFileType> keySet = fileNameMap.keySet();
            for (ReferenceFileType type : keySet) {
                String fileName = fileNameMap.get(type);
                // if file name is null or empty then do not process
                if ((fileName == null) || fileName.isEmpty()) {
                    LOGGER.warn("File for ReferenceFileType:" + type + " could not be found in JSON.");
                    continue;
                }

                // The plan names files by their full entry path inside the zip. A name that
                // matches no entry is skipped with a warning rather than failing the import.
                ZipEntry zipEntry = zipFile.getEntry(fileName);

                if (zipEntry == null) {
                    LOGGER.warn("File for ReferenceFileType:" + type + " named " + fileName
                            + " could not be found in downloaded ZIP.");
                    continue;
                }

                // Hotspot beds differ in four ways: an existing file blocks the import, validation
                // runs with the hotspot flag, no configuration choices are stored, and no gene
                // panel is created.
                boolean hotspotsflag = false;
                if (ReferenceFileType.HOTSPOT_BED == type) {
                    hotspotsflag = true;
                }

                // copy downloaded file to upload path
                String filePath = uploadPath + File.separator + zipEntry.getName();

                // The entry name may include folders, so the target is checked against the upload
                // folder. A name like "../x.bed" resolves outside it and stops the import with the
                // IO error code.
                File file = new File(filePath);
                if (!isInsideFolder(uploadPathFile, file)) {
                    LOGGER.error("File for ReferenceFileType:" + type + " named " + zipEntry.getName()
                            + " resolves outside of " + uploadPath);
                    throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.IOEXCEPTION
                            .getValue(),
                            LOGGER, null);
                }
                // if hotspot file is already saved, reject the import
                if (file.exists() && hotspotsflag ) {
                    // An existing designed bed is overwritten by the copy below, but an existing
                    // hotspot bed stops the import. The ValidationException carries a message
                    // built with the design name, so the earlier hotspot file must be removed
                    // before retrying.
                    LOGGER.warn("HotSpot file already exists in the system at " + filePath);

                    // set result into bean
                    BeanPropertyBindingResult resultForSet = new BeanPropertyBindingResult(
                            targetRegion,
                            "TargetRegion");
                    resultForSet
                            .rejectValue(
                                    "ampliseqId",
                                    EConstant.HotSpotRegionServiceException.HOTSPOT_FILE_SHOULD_BE_DELETED
                                            .getValue(),
                                    null,
                                    Util.getMessage(
                                            EConstant.HotSpotRegionServiceException.HOTSPOT_FILE_SHOULD_BE_DELETED
                                                    .getValue(),
                                            new Object[] { designName },
                                            null));

                    // rejectValue has just recorded an error, so hasErrors is true here and the
                    // exception is thrown every time this branch is reached.
                    if (resultForSet.hasErrors()) {
                        throw new ValidationException(targetRegion, resultForSet);
                    }
                }

                InputStream inputStream = zipFile.getInputStream(zipEntry);

                LOGGER.info("Uploading file to " + filePath);
                // copyInputStream closes both the entry stream and the BufferedOutputStream on the
                // target file, so neither needs closing here.
                copyInputStream(inputStream, new BufferedOutputStream(new FileOutputStream(filePath)));

                // Usage grows by each file's length in bytes. For example, a 1500-byte designed
                // bed and a 300-byte hotspot bed add 1800 to the total deducted later.
                if (file.exists()) {
                    // size of the uploaded file
                    double bytes = file.length();

                    // count usage
                    usage = usage + Math.round(bytes);

                    // add genomic reference to file path of Annotation Source
                    ReferenceFile genomicReference = annotationSetHelper
                            .getGenomicReference(userId);
                    // The genomic reference is fetched again for each file. Its path is the
                    // reference for bed validation and gene panel import, and its id is attached
                    // to the annotation source.
                    String genomicReferenceFilePath = genomicReference.getFilePath();

                    LOGGER.info("Saving ReferenceFile in Database");

                    // The IRFile row is written first because the ReferenceFile stores its id.
                    // Database and not-found failures map to their generic codes.
                    IRFile irFile = null;
                    try {
                        irFile = createAndSaveIRFile(zipEntry.getName(), uploadPath, userId);
                    }catch (GRDatabaseException dbException) {
                        LOGGER.error("Error createAndSaveIRFile " + zipEntry.getName() + " " +
                                EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue());
                        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
                                .getValue(), LOGGER, dbException);
                    }catch(GREntityNotFoundException notFoundException){
                        LOGGER.error("Error createAndSaveIRFile " + zipEntry.getName() + " " +
                                EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue());
                        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND
                                .getValue(), LOGGER, notFoundException);
                    }
                    // The reference file record is saved before the bed is validated, so a
                    // validation failure is raised only after this save call has run.
                    ReferenceFile savedReferenceFile = saveReferenceFile(irFile, designName,zipEntry.getName(),
                            filePath, iadNumber, type,referenceFileTechnologyFromJson, userId,hotspotsflag,configurationChoices);
                    LOGGER.info("ReferenceFile saved in Database with ID " + savedReferenceFile.getReferenceFileId());

                    // Any validation failure becomes BED_VALIDATION_FAILED and ends the import, so
                    // no later file in the map is processed.
                    LOGGER.info("Validating downloaded bed file : " + filePath);
                    // validate BED file from IAD and generate GenePanel if it is not hotspot file
                    validateBedFile(genomicReferenceFilePath, filePath,
                            hotspotsflag);
                    LOGGER.info("Bed file validation successfull!");

                    // Only the designed bed produces an annotation source and the returned
                    // TargetRegion. The gene panel is built from the unmerged detail bed derived
                    // from the validated file, and the plan's description is copied onto the
                    // result.
                    if (!hotspotsflag) {
                        // fetch unmerged detail bed
                        LOGGER.info("Fetching UnmergedDetailBed from " + filePath);
                        File unmergedBedFile = getUnmergedDetailBed(filePath);

                        LOGGER.info("Importing GenePanel for IAD " + iadNumber + " from path - "
                                + unmergedBedFile);
                        // import generated unmerged detail bed as annotation source
                        importGenePanel(userId, designName, unmergedBedFile.getAbsolutePath(),
                                genomicReference);

                        LOGGER.info("Generating TargetRegion file for IAD " + iadNumber);
                        targetRegion = EntityToServiceObject
                                        .referenceFiletoServiceObjectTargetRegion(savedReferenceFile);
                        targetRegion.setDescription(designDescription);
                    }else{
                        LOGGER.info("Ignoring Annotation Source import as the file type is "+ type);
                    }
                } else {
                    LOGGER.error(" Failed to get downloaded file at " + filePath);
                    throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.IOEXCEPTION
                            .getValue(),
                            LOGGER, null);
                }
            }

            // Usage is charged once for all files together, and only after every file has been
            // saved and validated. An earlier failure leaves the account uncharged.
            LOGGER.info("Deducting Usage : " + usage);
            // deduct usage from user's account
            deductUsageFromUserAccount(user, usage);
        } catch (ZipException e) {
            // ZipException is caught ahead of its superclass IOException; both map to the generic
            // IO error code.
            LOGGER.error(e, e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.IOEXCEPTION.getValue(),
                    LOGGER, e);
        } catch (IOException e) {
            LOGGER.error(e, e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.IOEXCEPTION.getValue(),
                    LOGGER, e);
        } finally {
            // delete the zip file
            deleteIfExists(designPanelZip.getAbsolutePath());
        }

        LOGGER.info(" == End importPanelFromAmpliseq(..) == ");
        return targetRegion;
    }

    /**
     * Fetches the unmerged detail bed generated for the given bed file.
     * 
     * @param filePath path of the bed file
     * @return unmerged detail bed file
     */
    private File getUnmergedDetailBed(String filePath) {
        // Any exception from BedValidator, checked or unchecked, becomes the generic IO error
        // code. The caller uses the returned file's absolute path as the gene panel source.
        LOGGER.info("Inside getUnmergedDetailBed(" + filePath + ")");

        // execute bed validator
        File unmergedDetailBed = null;
        try {
            unmergedDetailBed = BedValidator.getUnmergedDetailBed(new File(filePath));
        } catch (Exception e) {
            LOGGER.error("Error fetching UnmergedDetailBed at " + filePath, e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.IOEXCEPTION.getValue(),
                    LOGGER, e);
        }

        LOGGER.info("Exiting getUnmergedDetailBed : unmergedDetailBed : " + unmergedDetailBed);
        return unmergedDetailBed;
    }

    /**
     * Deletes the file identified if it exists
     * 
     * @param filePath path of file to delete
     */
    private void deleteIfExists(String filePath) {
        LOGGER.info("Inside deleteIfExists - filePath:" + filePath);

        try {
            // A missing file is not an error. Any exception is logged and swallowed, so cleanup in
            // the import's error paths never replaces the exception that led there.
            Files.deleteIfExists(Paths.get(filePath));
        } catch (Exception e) {
            LOGGER.error("Error deleting the file : " + filePath, e);
        }

        LOGGER.info("Exiting deleteIfExists");
    }

    /**
     * Validates the UsernamePasswordCredentials object
     * 
     * @param usernamePasswordCredentials
     */
    private void validateUsernamePasswordCredentials(
            UsernamePasswordCredentials usernamePasswordCredentials) {
        // Null and empty values are rejected alike. A whitespace-only username or password passes,
        // since only isEmpty is checked.
        if ((usernamePasswordCredentials.getUsername() == null)
                || usernamePasswordCredentials.getUsername().isEmpty()) {
            LOGGER.error("Username is NULL or Empty - Throwing AmpliseqInvalidCredentialsException");
            throw new AmpliseqInvalidCredentialsException();
        }

        if ((usernamePasswordCredentials.getPassword() == null)
                || usernamePasswordCredentials.getPassword().isEmpty()) {
            LOGGER.error("Password is NULL or Empty - Throwing AmpliseqInvalidCredentialsException");
            throw new AmpliseqInvalidCredentialsException();
        }
    }

    /**
     * Validates the DesignPanel object
     * 
     * @param designPanel
     */
    private void validateDesignPanel(AbstractDesignPanel designPanel) {
        // Only the presence of the id is checked. Its format, including the "$" separator, is
        // handled when importPanelFromAmpliseq splits it.
        if ((designPanel.getAmpliseqId() == null)
                || designPanel.getAmpliseqId().isEmpty()) {
            LOGGER.error("DesignPanel's IadNumber is NULL or Empty");
            throw Util.getErrorCodeException(
                    EConstant.AmpliseqServiceException.INVALID_IAD_NUMBER.getValue(), null, null);
        }
    }

    /**
     * Check if user have enough space to import file from ampliseq.
     * 
     * @return flag : true if more enough space available to import panel design.
     */
    private boolean checkIfUserHaveEnoughSpace() {
        LOGGER.info("Inside checkIfUserHaveEnoughSpace");

        boolean isEnough = false;
        // With the E1 flag off there is no quota and the import always proceeds. With it on, the
        // decision is delegated to AnalysisServiceHelper.checkUsage.
        if (comergentUtil.isE1Enabled()) {
            isEnough = analysisServiceHelper.checkUsage();
            LOGGER.info("E1 is enabled, checkIfUserHaveEnoughSpace flag is " + isEnough);
        } else {
            isEnough = true;
            LOGGER.info("E1 is disabled, checkIfUserHaveEnoughSpace flag is " + isEnough);
        }

        LOGGER.info("Exiting checkIfUserHaveEnoughSpace");
        return isEnough;
    }

    /**
     * Deducts usage from the user account.
     * 
     * @param user of which usage have to be deducted
     * @param usage usage in bytes
     */
    private void deductUsageFromUserAccount(User user, Long usage) {
        LOGGER.info("Inside deductUsageFromUserAccount");

        // The byte count and a false flag are passed through to setOrganizationDataUsage. Nothing
        // is recorded when the E1 flag is off. A not-found error maps to the credentials-not-found
        // code and a database error to the generic database code.
        if (comergentUtil.isE1Enabled()) {
            try {
                analysisServiceHelper.setOrganizationDataUsage(user, usage, false);
            } catch (GREntityNotFoundException e) {
                LOGGER.error(e, e);
                throw Util.getErrorCodeException(EConstant.LtCredentialsExcpetion.LTCREDENTIALS_NOTFOUND.getValue(), LOGGER, e);
            } catch (GRDatabaseException e) {
                LOGGER.error(e, e);
                throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), LOGGER, e);
            }
            LOGGER.info("E1 is enabled, " + usage + " deducted from User account.");
        } else {
            LOGGER.info("E1 is disabled, usage is not deducted from User account.");
        }
        
        LOGGER.info("Exiting deductUsageFromUserAccount");
    }

    /**
     * Returns user for provided user id.
     * 
     * @param userId of user to fetch
     * @return {@link User}
     */
    private User getUserById(String userId) {
        LOGGER.info("Inside getUserById");
        User user = null;
        try {
            // A missing user maps to USER_NOTFOUND and a database failure to the generic database
            // code.
            user = userDAO.getUserById(userId);
        } catch (GRDatabaseException e) {
            LOGGER.error(e, e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), LOGGER, e);
        } catch (GREntityNotFoundException e) {
            LOGGER.error(e, e);
            throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), LOGGER, e);
        }
        LOGGER.info("Exiting getUserById");
        return user;
    }

    /**
     * Returns organization for given user id.
     * 
     * @param userGroupId of the organization to be fetched
     * @return {@link UserGroup}
     */
    private UserGroup getOrganization(String userGroupId) {
        LOGGER.info("Inside getOrganization");
        UserGroup userOrganization = null;
        try {
            // A missing group maps to the user-group-not-found code and a database failure to the
            // generic database code.
            userOrganization = userGroupDAO.getGroupById(userGroupId);
        } catch (GRDatabaseException e) {
            LOGGER.error(e.getMessage(), e);
            throw Util.getErrorCodeException(
                    EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
                    .getValue(), LOGGER, e);
        } catch (GREntityNotFoundException e) {
            LOGGER.error(e.getMessage(), e);
            throw Util.getErrorCodeException(
                    EConstant.UserGroupErrorCodeExcpetion.USERGROUPNOTFOUND_ERROR_CODE
                    .getValue(), LOGGER, e);
        }
        LOGGER.info("Exiting getOrganization");
        return userOrganization;
    }

    /**
     * Validates downloaded bed file.
     * 
     * @param refFilePath reference file path
     * @param bedFilePath bed file path to be validated
     * @param isHotspotsFile is file is hotspots or not
     */
    private void validateBedFile(String refFilePath, String bedFilePath,
            boolean isHotspotsFile) {
        LOGGER.info("Inside validateBedFile");

        File refFile = new File(refFilePath);
        File bedFile = new File(bedFilePath);

        // execute bed validator
        try {
            LOGGER.info("Calling BedValidator(" + refFilePath + ", " + bedFilePath + ", " + isHotspotsFile + ")");
            long startTime = Calendar.getInstance().getTimeInMillis();

            // The build root is set right before the validator is created, as importGenePanel does
            // before its import, so each library call sees that root whatever ran earlier.
            Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);

            BedValidator bedValidator = new BedValidator(refFile, bedFile, isHotspotsFile);
            // validate reports problems by throwing. Every exception it raises, including any from
            // the constructor or Config call above, is turned into BED_VALIDATION_FAILED.
            bedValidator.validate();

            long timeTaken = Calendar.getInstance().getTimeInMillis() - startTime;
            LOGGER.info(" *** BedValidator for " + bedFilePath + " took " + timeTaken + " milliseconds to execute! *** ");

            LOGGER.info("Bed Validation Passed!");
        } catch (Exception e) {
            LOGGER.error("Bed Validation failed for " + bedFile);
            throw Util.getErrorCodeException(
                    EConstant.AmpliseqServiceException.BED_VALIDATION_FAILED.getValue(),
                    LOGGER, e);
        }

        LOGGER.info("Exiting validateBedFile");
    }

    /**
     * Imports the AnnotationSource for provided DesignSolution file path.
     * 
     * @param userId
     * @param name
     * @param path
     * @param genomicReference
     */
    private void importGenePanel(String userId, String name, String path,
            ReferenceFile genomicReference) {
        LOGGER.info("Inside importGenePanel");

        // create annotation type Gene panel and import it
        AnnotationSource dseAnnotationSource = null;

        File filePath = new File(path);

        try {
            LOGGER.info("Importing Annotation Source in Mongo DB");
            // import the molecular coverage bed as Annotation source and
            // generate gene panel name from bed file
            // import bed file
            long startTime = Calendar.getInstance().getTimeInMillis();
            Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
            // The import receives the genomic reference path, the design name, the fixed string
            // "1", the GENEPANEL type and the unmerged bed. Its returned name and table name feed
            // the database entity below, and any failure becomes DECISION_SUPPORT_SYSTEM_ERROR
            // before anything is saved.
            dseAnnotationSource = AnnotationSource.importFile(genomicReference.getFilePath(), name, "1",
                    AnnotationSourceType.GENEPANEL, filePath);
            long timeTaken = Calendar.getInstance().getTimeInMillis() - startTime;
            LOGGER.info(" *** Annotation Source imported successfully - " + dseAnnotationSource.getName() + " Table name "
                    + dseAnnotationSource.getTableName() + " Take taken " + timeTaken + " *** ");
        } catch (Exception e) {
            LOGGER.error("DECISION_SUPPORT_SYSTEM_ERROR - Error importing Annotation Source " + e.getMessage(),
                    e);
            throw Util.getErrorCodeException(
                    EConstant.GenericCodeExcpetion.DECISION_SUPPORT_SYSTEM_ERROR.getValue(),
                    LOGGER, e);
        }

        // create an entry in database for annotation source created
        // prepare annotation source entity bean for saving
        com.taldetec.ngs.ver.entities.AnnotationSource entityAnnotationSource = new com.taldetec.ngs.ver.entities.AnnotationSource();
        // The entity mirrors the imported source. It is stored as PUBLISHED, existing, not factory
        // provided and typed GENOMIC_REGIONS, with the unmerged bed path. Its version is the
        // current time in milliseconds written as a decimal string.
        Date date = new Date();
        entityAnnotationSource.setName(dseAnnotationSource.getName());
        entityAnnotationSource.setTableName(dseAnnotationSource.getTableName());
        entityAnnotationSource.setExists(true);
        entityAnnotationSource.setCreatedBy(userId);
        entityAnnotationSource.setCreatedOn(date);
        entityAnnotationSource.setStatus(AnnotationSourceStatus.PUBLISHED.toString());
        entityAnnotationSource.setVersion(date.getTime() + "");
        entityAnnotationSource.setFactoryProvided(false);
        entityAnnotationSource.setFilePath(path);
        entityAnnotationSource.setType(com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType.GENOMIC_REGIONS
                .toString());

        // get AS Application Type
        Set<ASWorkflowApplicationType> workflowApplicationTypes = annotationSetHelper
                .getASWorkflowApplicationTypes(
                        entityAnnotationSource);
        // Workflow application types are computed by AnnotationSetHelper from the entity after its
        // fields are filled, then attached before saving.
        entityAnnotationSource.setAsWorkflowApplicationTypes(workflowApplicationTypes);

        // The reference file id list is cleared and then given only the genomic reference's id, so
        // the source is linked to exactly that genome.
        entityAnnotationSource.getRefenceFileIds().clear();
        entityAnnotationSource.getRefenceFileIds().add(genomicReference.getReferenceFileId());

        try {
            LOGGER.info("Saving Annotation Source in DB");
            // Unique-constraint, database and not-found failures each map to their own error code
            // and end the import.
            annotationSourceDAO.saveAnnotationSource(entityAnnotationSource, userId);
            LOGGER.info("Annotation Source saved with ID " + entityAnnotationSource.getId());
        } catch (GRUniqueConstraintViolationException e) {
            LOGGER.error(e, e);
            throw Util.getErrorCodeException(
                    EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION
                    .getValue(), LOGGER, e);
        } catch (GRDatabaseException e) {
            LOGGER.error(e, e);
            throw Util.getErrorCodeException(
                    EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
                    .getValue(), LOGGER, e);
        } catch (GREntityNotFoundException e) {
            LOGGER.error(e, e);
            throw Util.getErrorCodeException(
                    EConstant.AnnotationSetExceptions.ANNOTATIONSOURCE_NOTFOUND
                    .getValue(), LOGGER, e);
        }

        LOGGER.info("Exiting importGenePanel");
    }

    /**
     * Checks whether a BED reference file already exists in DB for user and IAD.
     * 
     * @param iadNumber IAD Number for which existing target regions to be fetched
     * @param userId for which existing target regions to be fetched
     * @param appVersionId application version id of the reference files
     * @return true if an existing BED file is found
     */
    private boolean isExistingTargetRegionFromIAD(String iadNumber, String userId, String appVersionId) {
        LOGGER.info("Inside getExistingTargetRegionFromIAD");

        // set parameters to filter existing targets
        Map<String, Object> propertyMap = new HashMap<String, Object>();
        // The lookup filters by stored iadNo, by application version id, and by the status value
        // INVALID under the key "-status". A not-found exception means no rows and is treated like
        // an empty list; a database error ends the import.
        propertyMap.put("iadNo", iadNumber);
        propertyMap.put("-status", FileValidationStatus.INVALID.toString());
        propertyMap.put("appVersion.id", appVersionId);
        List<ReferenceFile> referenceFileList = null;
        TargetRegion targetRegion = null;

        // get list of target regions matching given parameters
        try {
            referenceFileList = referenceFileDAO
                    .getReferenceFileList(propertyMap, userId);
        } catch (GRDatabaseException e) {
            LOGGER.error(e, e);
            throw Util.getErrorCodeException(
                    EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
                    LOGGER, e);
        } catch (GREntityNotFoundException e) {
            // existing target regions not found
            LOGGER.info("Existing BED Files NOT found for IAD " + iadNumber);
        }

        if ((referenceFileList != null) && !referenceFileList.isEmpty()) {
            LOGGER.info("Existing Reference Files found for IAD " + iadNumber + ". count "
                    + referenceFileList.size());
            // Only a row whose file type equals the BED value, ignoring case, counts as a prior
            // import. A version that holds only a hotspot file for this id does not block a new
            // import.
            for (ReferenceFile referenceFile : referenceFileList) {
                if (Constants.ReferenceFileType.BED.getValue().equalsIgnoreCase(
                        referenceFile.getFileType())) {
                    LOGGER.info("Existing BED Files found for IAD " + iadNumber);
                    return true;
                }
            }
        }

        if (targetRegion == null) {
            LOGGER.info("No BED file for IAD " + iadNumber + " for user " + userId
                    + ". Now should download new file from Ampliseq.com");
        }

        LOGGER.info("Exiting getExistingTargetRegionFromIAD");
        return false;
    }

    /**
     * Method to create ReferenceFile object in database for the design salution downlaoded.
     * 
     * @param designName name of the design panel
     * @param filePath where this file is stored.It includes fileName as well.
     * @param iadNumber IAD Number, also called as designSoultionId
     * @param fileType of reference file entry
     * @param userId
     * @return saved {@link ReferenceFile}
     */
    private ReferenceFile saveReferenceFile(IRFile irFile, String designName, String fileName, String filePath,
            String iadNumber,
            ReferenceFileType fileType, ReferenceFileTechnology referenceFileTechnology, String userId, boolean isHotspotsFile,
            Set<String> configurationChoices) {
        LOGGER.info("Inside saveReferenceFile");

        // Name and panel name are both the design name with the solution id in brackets, as built
        // by getDesignNameFromJson. Status is always VALID, and the file is marked as existing and
        // not factory provided.
        ReferenceFile referenceFile = new ReferenceFile();
        referenceFile.setName(designName);
        referenceFile.setFilePath(filePath);
        referenceFile.setIadNo(iadNumber);
        referenceFile.setFileType(fileType.getValue());
        referenceFile.setCreatedBy(userId);
        referenceFile.setExists(true);
        referenceFile.setFactoryProvided(false);
        referenceFile.setTechnology(referenceFileTechnology.getValue());
        referenceFile.setStatus(FileValidationStatus.VALID.toString());
        referenceFile.setPanelName(designName);//same as name above..
        try {
			// The version is fetched again from the same provider the duplicate check used. A
			// database error or a missing version ends the save with its own code.
			referenceFile.setAppVersion(latestVersionProvider.getLatestVersion());
		} catch (GRDatabaseException e) {
			LOGGER.error(e, e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), LOGGER, e);
		} catch (GREntityNotFoundException e) {
			LOGGER.error(e, e);
            throw Util.getErrorCodeException(EConstant.AnnotationSetExceptions.REFERENCEFILE_NOTFOUND.getValue(), LOGGER, e);
		}

        /**
         * set configuration choices for files other than hot spot regions
         */
        if(!isHotspotsFile){
            // Configuration choices are stored only for designed beds. An empty set, as produced
            // for a plan without a 4.0 block, is still stored.
            referenceFile.setConfigurationChoice(configurationChoices);
        }

        // irFile comes from createAndSaveIRFile, so its id is read after that save has run.
        referenceFile.setIrFileId(irFile.getId());

        // save reference file for IAD number
        try {
            referenceFileDAO.saveReferenceFile(referenceFile, userId);
            LOGGER.info("ReferenceFile saved with ID " + referenceFile.getReferenceFileId()
                    + " for IAD number " + iadNumber);
        } catch (GRUniqueConstraintViolationException e) {
            LOGGER.error(e, e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION.getValue(), LOGGER, e);
        } catch (GRDatabaseException e) {
            LOGGER.error(e, e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), LOGGER, e);
        } catch (GREntityNotFoundException e) {
            LOGGER.error(e, e);
            throw Util.getErrorCodeException(EConstant.AnnotationSetExceptions.REFERENCEFILE_NOTFOUND.getValue(), LOGGER, e);
        }

        LOGGER.info("Exiting saveReferenceFile");
        return referenceFile;
    }

    /**
     * Records one extracted file as an IRFile with status VALID. filePath is the folder and
     * fileName the zip entry name; they are joined only to read the length, which stays unset when
     * the file is absent. Database and not-found exceptions are thrown to the caller, which maps
     * them to error codes.
     */
    private IRFile createAndSaveIRFile(String fileName, String filePath, String userId)
            throws GRDatabaseException, GREntityNotFoundException {
        LOGGER.info("start createAndSaveIRFile " + filePath + File.separator + fileName);
        IRFile irFile = new IRFile();

        irFile.setFileName(fileName);
        irFile.setFilePath(filePath);

        File file = new File(filePath + File.separator + fileName);
        if (file.exists()) {
            irFile.setLength(file.length());
        }

        irFile.setStatus(FileValidationStatus.VALID.toString());

        irFileDAO.saveOrUpdateIRFile(irFile, userId);
        LOGGER.info("end createAndSaveIRFile " + filePath + File.separator + fileName);
        return irFile;
    }
    
    /**
     * Reads the designed and hotspot bed names from the plan object and adds configuration choices
     * to the given set. With the default keys, plan."4.0" is used when present: every key of its
     * configuration_choices object becomes a choice, and names come from the pgm entry, else
     * proton, else plan."3.6". Without a 4.0 block, names come from plan."3.6" and no choices are
     * added. For example, configuration_choices {"pgm":{…},"proton":{…}} yields choices pgm and
     * proton and uses the pgm names.
     */
    private Map<ReferenceFileType, String> fetchFileNamesAndConfigurationChoicesFromJson(
            JsonObject objectJsonObject, Set<String> configurationChoices) {
        LOGGER.info("Inside fetchFileNamesAndConfigurationChoicesFromJson");

        Properties versionProperties = com.taldetec.ionreporter.ir.services.util.Util
                .getVersionProperties();

        // fetch plan, designed bed and hotspot bed keys
        String planJsonKey = versionProperties.getProperty("ampliseq.services.plan.json.key",
                "plan");
        String planVersionJsonKey36 = versionProperties.getProperty(
                "ampliseq.services.plan.version.3.6.json.key", "3.6");
        String planVersionJsonKey40 = versionProperties.getProperty(
                "ampliseq.services.plan.version.4.0.json.key", "4.0");
        String planVersionJsonKey40cc = versionProperties.getProperty(
                "ampliseq.services.plan.version.4.0.cc.json.key", "configuration_choices");

        String planVersionJsonKey40Pgm = versionProperties.getProperty(
                "ampliseq.services.plan.version.4.0.pgm.json.key", "pgm");
        String planVersionJsonKey40Proton = versionProperties.getProperty(
                "ampliseq.services.plan.version.4.0.proton.json.key", "proton");

        LOGGER.info("fetchingFileNamesFromJson - planJsonKey - " + planJsonKey);
        LOGGER.info("fetchingFileNamesFromJson - planVersionJsonKey36 - " + planVersionJsonKey36);
        LOGGER.info("fetchingFileNamesFromJson - planVersionJsonKey40 - " + planVersionJsonKey40);
        LOGGER.info("fetchingFileNamesFromJson - planVersionJsonKey40cc - " + planVersionJsonKey40cc);
        LOGGER.info("fetchingFileNamesFromJson - planVersionJsonKey40Pgm - " + planVersionJsonKey40Pgm);
        LOGGER.info("fetchingFileNamesFromJson - planVersionJsonKey40Proton - " + planVersionJsonKey40Proton);

        // create String builders for file names
        // designed bed will be mapped to Constants.ReferenceFileType.BED and hot spot bed will be
        // mapped to Constants.ReferenceFileType.HOTSPOT_BED
        StringBuffer designedBedFileName = new StringBuffer();
        // The two StringBuffers serve as output parameters for getBedFileNames. Exactly one branch
        // below calls it, so each holds at most one name and stays empty when its key is absent.
        StringBuffer hotspotBedFileName = new StringBuffer();

        JsonObject planJsonObject = objectJsonObject.get(planJsonKey).getAsJsonObject();


        JsonElement jsonElement40 = planJsonObject.get(planVersionJsonKey40);
        // A JSON null under the 4.0 key is treated the same as a missing key.
        if((jsonElement40 == null) || jsonElement40 instanceof JsonNull){
            LOGGER.info("4.0 block not found, Hence using 3.6 Block");
            // configuration choices does not exist in 3.6
            JsonElement jsonElement36 = planJsonObject.get(planVersionJsonKey36);
            getBedFileNames(jsonElement36,designedBedFileName,hotspotBedFileName);
        }else{
            LOGGER.info("Using 4.0 Block");
            JsonObject jsonObject40 = jsonElement40.getAsJsonObject();

            JsonObject configurationChoicesJsonObject = jsonObject40.get(planVersionJsonKey40cc).getAsJsonObject();

            LOGGER.info("Populating configuration choices..");

            // populate configuration choices set to be returned
            Iterator<Entry<String, JsonElement>> configurationChoicesIterator = configurationChoicesJsonObject
                    .entrySet().iterator();
            if (configurationChoicesIterator != null) {
                while (configurationChoicesIterator.hasNext()) {
                    String choice = configurationChoicesIterator.next().getKey();
                    configurationChoices.add(choice);
                    LOGGER.info("Choice added " + choice);
                }
            } else {
                LOGGER.warn("configurationChoicesIterator is NULL");
            }

            LOGGER.info(configurationChoices.size() + " configuration choices are populated.");

            // In 4.0, check for PGM
            JsonElement pgmJsonElement = configurationChoicesJsonObject.get(planVersionJsonKey40Pgm);
            // pgm and proton are looked up inside configuration_choices, so they are also among
            // the choices just collected. pgm wins when both are present.
            JsonElement protonJsonElement = configurationChoicesJsonObject.get(planVersionJsonKey40Proton);
            
            // populate pgm bed file names if the exists else check for proton
            if (!((pgmJsonElement == null) || pgmJsonElement instanceof JsonNull)) {
            	LOGGER.info("Using PGM Block");

            	getBedFileNames(pgmJsonElement,designedBedFileName,hotspotBedFileName);
            }
            // populate proton bed file names
            else if(!((protonJsonElement == null) || protonJsonElement instanceof JsonNull)){
                LOGGER.info("PGM block not found, Hence using Proton Block");
	            getBedFileNames(protonJsonElement,designedBedFileName,hotspotBedFileName);
			}
            // populate from top level for version 3.6
            else{
                // A 4.0 block with neither entry falls back to the 3.6 block, but the choices
                // already collected stay in the set.
                LOGGER.info("PGM/Proton block not found in 4.0, Hence using 3.6 Block");
                // configuration choices does not exist in 3.6
                JsonElement jsonElement36 = planJsonObject.get(planVersionJsonKey36);
                getBedFileNames(jsonElement36,designedBedFileName,hotspotBedFileName);
            }
        }
        // finalize and create return map instance
        Map<ReferenceFileType, String> fileMap = new HashMap<>();
        // Both types are always put, even with empty names, which the import loop treats as
        // absent.
        fileMap.put(Constants.ReferenceFileType.HOTSPOT_BED, hotspotBedFileName.toString());
        fileMap.put(Constants.ReferenceFileType.BED, designedBedFileName.toString());

        LOGGER.info("File name for Constants.ReferenceFileType.HOTSPOT_BED " + hotspotBedFileName);
        LOGGER.info("File name for Constants.ReferenceFileType.BED " + designedBedFileName);

        LOGGER.info("Exiting fetchFileNamesAndConfigurationChoicesFromJson");
        return fileMap;
    }

    /**
     * Appends the designed bed and hotspot bed values of the given block, read with the default
     * keys designed_bed and hotspot_bed, to the two buffers. A missing or JSON-null value leaves
     * its buffer unchanged. The element itself must be a JSON object for getAsJsonObject to
     * succeed.
     */
    private void getBedFileNames(JsonElement jsonElement,
            StringBuffer designedBedFileName,StringBuffer hotspotBedFileName) {
        LOGGER.info("Inside getBedFileNames");
        Properties versionProperties = com.taldetec.ionreporter.ir.services.util.Util
                .getVersionProperties();

        String designedBedJsonKey = versionProperties.getProperty(
                "ampliseq.services.designed.bed.json.key",
                "designed_bed");

        String hotspotBedJsonKey = versionProperties.getProperty(
                "ampliseq.services.hotspot.bed.json.key",
                "hotspot_bed");

        JsonObject jsonObject = jsonElement.getAsJsonObject();

        JsonElement designedBedJsonElement = jsonObject.get(designedBedJsonKey);
        if(!((designedBedJsonElement == null) || designedBedJsonElement instanceof JsonNull)){
            designedBedFileName.append(designedBedJsonElement.getAsString());
            LOGGER.info("designedBedFileName:" + designedBedFileName);
        }

        JsonElement hotspotBedJsonElement = jsonObject.get(hotspotBedJsonKey);
        if(!((hotspotBedJsonElement == null) || hotspotBedJsonElement instanceof JsonNull)){
            hotspotBedFileName.append(hotspotBedJsonElement.getAsString());
            LOGGER.info("hotspotBedFileName:" + hotspotBedFileName);
        }

        LOGGER.info("Exiting getBedFileNames");
    }

    /**
     * Method to fetch Design Name from JSON
     * 
     * @param objectJsonObject
     * @return design name followed by the design solution id in brackets
     */
    private String getDesignNameFromJson(JsonObject objectJsonObject) {
        LOGGER.info("Inside calculateDesignNameFromJson");

        Properties versionProperties = com.taldetec.ionreporter.ir.services.util.Util
                .getVersionProperties();

        // fetch design name key
        String designNameJsonKey = versionProperties.getProperty(
                "ampliseq.services.design.name.json.key",
                "design_name");

        // fetch designsolutionid key
        String designSolutionIdJsonKey = versionProperties.getProperty(
                "ampliseq.services.designsolution.name.json.key",
                "request_id_and_solution_ordering_id");

        LOGGER.info("getDesignNameFromJson - designNameJsonKey -" + designNameJsonKey);
        LOGGER.info("getDesignNameFromJson - designSolutionIdJsonKey -" + designSolutionIdJsonKey);

        // Both keys are read from the top level of the plan JSON. Only the design name is stripped
        // of non-ASCII characters; the solution id is appended as is.
        String designName = objectJsonObject.get(designNameJsonKey).getAsString();

        // fetch designSolutionId
        String designSolutionIdFromGson = objectJsonObject.get(
                designSolutionIdJsonKey).getAsString();

        // For example, "Panel Ä" with solution id "12_3" becomes "Panel " after cleaning and then
        // "Panel (12_3)".
        designName = cleanString(designName);

        // designSolutionId
        designName = designName + "(" + designSolutionIdFromGson + ")";

        LOGGER.info("Exiting calculateDesignNameFromJson");
        return designName;
    }

    /**
     * Method to fetch Design Description from JSON
     * 
     * @param objectJsonObject
     * @return design description, empty if it is JSON null
     */
    private String getDesignDescriptionFromJson(JsonObject objectJsonObject) {
        LOGGER.info("Inside getDesignDescriptionFromJson");

        Properties versionProperties = com.taldetec.ionreporter.ir.services.util.Util
                .getVersionProperties();

        // fetch design description key
        String designDescriptionJsonKey = versionProperties.getProperty(
                "ampliseq.services.design.description.json.key",
                "description");

        String designName = "";
        LOGGER.info("getDesignDescriptionFromJson - designDescriptionJsonKey -" + designDescriptionJsonKey);

        JsonElement jsonElement = objectJsonObject.get(designDescriptionJsonKey);
        // A JSON null yields the empty string; any other value is returned through getAsString.
        if(!(jsonElement instanceof JsonNull)){
            designName = jsonElement.getAsString();
        }
        LOGGER.info("Exiting getDesignDescriptionFromJson");

        return designName;
    }

    /**
     * Classifies the panel by size. With the defaults, a number_of_amplicons above 10000 gives the
     * exome technology and anything up to and including 10000 gives the gene panel technology, so
     * 10000 maps to gene panel and 10001 to exome. The threshold property must parse as a long.
     */
    private ReferenceFileTechnology getReferenceFileTechnologyFromJson(JsonObject objectJsonObject) {
        LOGGER.info("Inside getReferenceFileTechnologyFromJson");

        ReferenceFileTechnology referenceFileTechnology = null;

        Properties versionProperties = com.taldetec.ionreporter.ir.services.util.Util
                .getVersionProperties();

        // fetch default amplicon number threshold
        String numberOfAmpliconsDefault = versionProperties.getProperty(
                "ampliseq.services.amplicon.number.default.long",
                "10000");

        // fetch amplicon number key
        String ampliconNumberJsonKey = versionProperties.getProperty(
                "ampliseq.services.amplicon.number.json.key",
                "number_of_amplicons");

        long numberOfAmpliconsDefaultLong = Long.parseLong(numberOfAmpliconsDefault);
        Long numberOfAmpliconsFromJson = objectJsonObject.get(
                ampliconNumberJsonKey).getAsLong();

        LOGGER.info("getReferenceFileTechnologyFromJson - numberOfAmpliconsFromJson - " + numberOfAmpliconsFromJson);
        LOGGER.info("getReferenceFileTechnologyFromJson - numberOfAmpliconsDefaultLong - " + numberOfAmpliconsDefaultLong);

        if (numberOfAmpliconsFromJson.longValue() > numberOfAmpliconsDefaultLong) {
            referenceFileTechnology = Constants.ReferenceFileTechnology.ION_AMPLISEQ_EXOME_TECHNOLOGY;
        } else {
            referenceFileTechnology = Constants.ReferenceFileTechnology.ION_AMPLISEQ_GENEPANEL_TECHNOLOGY;
        }

        LOGGER.info("Exiting getReferenceFileTechnologyFromJson - " + referenceFileTechnology);

        return referenceFileTechnology;
    }

    /**
     * Method to read input stream and copy to output stream
     * 
     * @param in
     * @param out
     * @throws IOException
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        // Both paths are canonicalised, so ".." segments and symbolic links are resolved before
        // comparing. The folder path gets a trailing separator, so "/data/ref" does not contain
        // "/data/reference/x" and the folder itself does not count as inside. For example,
        // "/data/ref/a/../b" becomes "/data/ref/b", which is inside.
        String folderPath = folder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(folderPath.endsWith(File.separator) ? folderPath
                : folderPath + File.separator);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 at end of stream, then closes both streams,
     * so the caller must not use either afterwards.
     */
    private static final void copyInputStream(InputStream in, OutputStream out)
            throws IOException {
        LOGGER.info("Inside copyInputStream");

        byte[] buffer = new byte[1024];
        int len;

        while ((len = in.read(buffer)) >= 0) {
            out.write(buffer, 0, len);
        }

        in.close();
        out.close();

        LOGGER.info("Exiting copyInputStream");
    }

    /**
     * Populates {@link CustomDesignPanel} objects from JSON returned by AmpliSeq for created
     * design panels
     * 
     * @param json that needs to be parsed and data to be populated in {@link CustomDesignPanel}
     *        objects.
     * @return list of {@link CustomDesignPanel} objects
     */
    private List<CustomDesignPanel> populateCustomDesignPanelFromJson(String json) {
        LOGGER.info("Inside populateCustomDesignPanelFromJson");

        List<CustomDesignPanel> designPanels = new ArrayList<CustomDesignPanel>();

        Properties versionProperties = com.taldetec.ionreporter.ir.services.util.Util
                .getVersionProperties();

        // fetch json keys from properties file
        String idKey = versionProperties.getProperty("ampliseq.services.custom.list.id.json.key",
                "id");
        String nameKey = versionProperties.getProperty("ampliseq.services.custom.list.name.json.key",
                "designName");
        String descriptionKey = versionProperties.getProperty(
                "ampliseq.services.custom.list.description.json.key",
                "designDescription");

        String designSolutionsKey = versionProperties.getProperty(
                "ampliseq.services.custom.list.designSolutions.json.key",
                "DesignSolutions");

        String designSolutionsId = versionProperties.getProperty(
                "ampliseq.services.custom.list.designSolutions.json.id",
                "solutionId");

        String designId = versionProperties.getProperty(
                "ampliseq.services.custom.list.designSolutions.json.design.id",
                "id");

        String designSolutionsName = versionProperties.getProperty(
                "ampliseq.services.custom.list.designSolutions.json.name",
                "solution_name");

        String designSolutionsDescription = versionProperties.getProperty(
                "ampliseq.services.custom.list.designSolutions.json.designDescription",
                "designDescription");

        String pipelineKey = versionProperties.getProperty(
                "ampliseq.services.custom.list.pipeline.json.key", "pipeline");

        // Filter values are comma-separated and compared ignoring case but without trimming, so
        // "a, b" leaves a space before b. When the property is missing or empty, the array stays
        // null and every value passes.
        String pipelineValues = versionProperties
                .getProperty("ampliseq.services.custom.list.pipeline.values.key");

        String[] pipelineValuesToInclude = null;

        String genomeKey = versionProperties.getProperty(
                "ampliseq.services.custom.list.genome.json.key", "genome");

        String genomeValues = versionProperties
                .getProperty("ampliseq.services.custom.list.genome.values.key");

        String[] genomeValuesToInclude = null;

        if ((pipelineValues != null) && !pipelineValues.isEmpty()) {
            pipelineValuesToInclude = pipelineValues.split(",");
        }

        if ((genomeValues != null) && !genomeValues.isEmpty()) {
            genomeValuesToInclude = genomeValues.split(",");
        }

        LOGGER.info(" idKey : " + idKey);
        LOGGER.info(" nameKey : " + nameKey);
        LOGGER.info(" descriptionKey : " + descriptionKey);
        LOGGER.info(" pipelineKey : " + pipelineKey);
        LOGGER.info(" pipelineValues : " + pipelineValues);
        LOGGER.info(" genomeKey : " + genomeKey);
        LOGGER.info(" genomeValues : " + genomeValues);
        LOGGER.info(" designSolutionsKey : " + designSolutionsKey);
        // parse JSON bodu
        try {
            // The response must be an object whose first entry, whatever its key, holds the array
            // of designs. Any parse or shape error anywhere in this block, including one raised
            // inside toInclude, becomes FATAL_ERROR for the whole list.
            JsonObject objectJsonObject = new JsonParser().parse(json.toString()).getAsJsonObject();

            JsonArray asJsonArray = objectJsonObject.entrySet().iterator().next().getValue()
                    .getAsJsonArray();

            Iterator<JsonElement> jsonIterator = asJsonArray.iterator();
            while (jsonIterator.hasNext()) {
                JsonElement element = jsonIterator.next();

                // designSolutionsKey is passed so that toInclude reads pipeline and genome from
                // the first design solution and drops designs that have no solutions.
                boolean toInclude = toInclude(element, pipelineKey, pipelineValuesToInclude,
                        genomeKey, genomeValuesToInclude, designSolutionsKey);

                if (toInclude) {
                    String ampliseqId = element.getAsJsonObject().get(idKey).getAsString();
                    String customPanelName = cleanString(element.getAsJsonObject().get(nameKey).getAsString());
                    element.getAsJsonObject().get(descriptionKey);
                    if (designSolutionsKey != null) {
                        JsonArray designSolutionJsonArray = element.getAsJsonObject()
                                .get(designSolutionsKey).getAsJsonArray();
                        // fetch design for solution ID
                        Iterator<JsonElement> designSolutionIterator = designSolutionJsonArray
                                .iterator();

                        // Each design solution becomes its own panel. The id joins the design id
                        // and the solution's id with "$", which importPanelFromAmpliseq splits
                        // again, and the name adds the solution's solutionId in brackets. For
                        // example, design id "7" with a solution of id "9" and solutionId "S1"
                        // gives ampliseqId "7$9" and name "Name(S1)".
                        while (designSolutionIterator.hasNext()) {
                            CustomDesignPanel customDesignPanel = new CustomDesignPanel();
                            JsonElement designSolutionsJsonElement = designSolutionIterator.next();

                            JsonObject asJsonObject = designSolutionsJsonElement.getAsJsonObject();
                            customDesignPanel.setAmpliseqId(ampliseqId + "$"
                                    + asJsonObject.get(designId).getAsString());
                            customDesignPanel.setName(customPanelName + "("
                                    + asJsonObject.get(designSolutionsId).getAsString() + ")");

                            JsonElement designSolutionDescription = asJsonObject.get(designSolutionsDescription);
                            // The description comes from the solution rather than the design; a
                            // missing or JSON-null value leaves it unset.
                            if((designSolutionDescription != null) && !(designSolutionDescription instanceof JsonNull)){
                                customDesignPanel.setDescription(designSolutionDescription.getAsString());
                            }

                            designPanels.add(customDesignPanel);
                        }
                    }
                }
            }

        } catch (Exception e) {
            LOGGER.info(" - FATAL_ERROR - Error parsing JSON : " + json);
            throw Util.getErrorCodeException(EConstant.AmpliseqServiceException.FATAL_ERROR.getValue(),
                    LOGGER, e);
        }

        LOGGER.info("Exiting populateCustomDesignPanelFromJson with size " + designPanels.size());
        return designPanels;
    }

    /**
     * Populates {@link FixedDesignPanel} objects from JSON returned by AmpliSeq for created fixed
     * design panels
     * 
     * @param json that needs to be parsed and data to be populated in {@link FixedDesignPanel}
     *        objects.
     * @return list of {@link FixedDesignPanel} objects
     */
    private List<FixedDesignPanel> populateFixedDesignPanelFromJson(String json) {
        LOGGER.info("Inside populateFixedDesignPanelFromJson");

        List<FixedDesignPanel> designPanels = new ArrayList<FixedDesignPanel>();

        Properties versionProperties = com.taldetec.ionreporter.ir.services.util.Util
                .getVersionProperties();

        // get json keys
        String idKey = versionProperties.getProperty("ampliseq.services.fixed.list.id.json.key",
                "id");
        String nameKey = versionProperties.getProperty("ampliseq.services.fixed.list.name.json.key",
                "name");
        String descriptionKey = versionProperties.getProperty(
                "ampliseq.services.fixed.list.description.json.key",
                "description");
        String pipelineKey = versionProperties.getProperty(
                "ampliseq.services.fixed.list.pipeline.json.key", "pipeline");

        String pipelineValues = versionProperties
                .getProperty("ampliseq.services.fixed.list.pipeline.values.key");

        String[] pipelineValuesToInclude = null;

        String genomeKey = versionProperties.getProperty(
                "ampliseq.services.fixed.list.genome.json.key", "genome");

        String genomeValues = versionProperties
                .getProperty("ampliseq.services.fixed.list.genome.values.key");

        String[] genomeValuesToInclude = null;

        if ((pipelineValues != null) && !pipelineValues.isEmpty()) {
            pipelineValuesToInclude = pipelineValues.split(",");
        }

        if ((genomeValues != null) && !genomeValues.isEmpty()) {
            genomeValuesToInclude = genomeValues.split(",");
        }

        LOGGER.info(" idKey : " + idKey);
        LOGGER.info(" nameKey : " + nameKey);
        LOGGER.info(" descriptionKey : " + descriptionKey);
        LOGGER.info(" pipelineKey : " + pipelineKey);
        LOGGER.info(" pipelineValues : " + pipelineValues);
        LOGGER.info(" genomeKey : " + genomeKey);
        LOGGER.info(" genomeValues : " + genomeValues);

        // parse JSON
        try {
            // Same response shape as the custom list: the first entry of the top-level object
            // holds the array, and any error becomes FATAL_ERROR.
            JsonObject objectJsonObject = new JsonParser().parse(json.toString()).getAsJsonObject();

            JsonArray asJsonArray = objectJsonObject.entrySet().iterator().next().getValue()
                    .getAsJsonArray();

            Iterator<JsonElement> jsonIterator = asJsonArray.iterator();
            while (jsonIterator.hasNext()) {
                JsonElement element = jsonIterator.next();

                // Passing null makes toInclude read pipeline and genome from the entry itself
                // rather than from a nested solution.
                boolean toInclude = toInclude(element, pipelineKey, pipelineValuesToInclude,
                        genomeKey, genomeValuesToInclude, null);

                if (toInclude) {
                    FixedDesignPanel fixedDesignPanel = new FixedDesignPanel();

                    fixedDesignPanel.setAmpliseqId(element.getAsJsonObject().get(idKey).getAsString());
                    fixedDesignPanel.setName(cleanString(element.getAsJsonObject().get(nameKey).getAsString()));
                    // Unlike the id and name, the description is optional: a missing or JSON-null
                    // value leaves it unset.
                    JsonElement description = element.getAsJsonObject().get(descriptionKey);
                    if ((description != null) && !(description instanceof JsonNull)) {
                        fixedDesignPanel.setDescription(description.getAsString());
                    }

                    designPanels.add(fixedDesignPanel);
                }
            }

        } catch (Exception e) {
            LOGGER.info(" - FATAL_ERROR - Error parsing JSON : " + json);
            throw Util.getErrorCodeException(EConstant.AmpliseqServiceException.FATAL_ERROR.getValue(),
                    LOGGER, e);
        }

        LOGGER.info("Exiting populateFixedDesignPanelFromJson with size " + designPanels.size());
        return designPanels;
    }

    /**
     * Checks JSON object received if is to be included in DesignPanels list or not based on
     * Pipeline and Genome Choices.
     * 
     * @param element
     * @param pipelineKey
     * @param pipelineValuesToInclude
     * @param genomeKey
     * @param genomeValuesToInclude
     * @return true/false based on criteria
     */
    private boolean toInclude(JsonElement element, String pipelineKey,
            String[] pipelineValuesToInclude,
            String genomeKey, String[] genomeValuesToInclude, String designSolutionsKey) {
        LOGGER.info("Inside toInclude");

        boolean toIncludePipelineType = false;
        boolean toIncludeGenomeType = false;
        String pipelineType = null;
        String genomeType = null;

        // For custom designs, only the first design solution's pipeline and genome are checked,
        // and that outcome applies to every solution of the design. An empty solution array
        // excludes the design at once.
        if (designSolutionsKey != null) {
            JsonArray asJsonArray = element.getAsJsonObject().get(designSolutionsKey).getAsJsonArray();
            if (asJsonArray.size() == 0) {
                LOGGER.info("Exiting toInclude with value:false, no design solutions");
                return false;
            }
            JsonObject asJsonObject = asJsonArray.iterator().next().getAsJsonObject();

            // Both keys must be present. A missing one makes get return null and the call throws,
            // which the listing methods turn into FATAL_ERROR.
            pipelineType = asJsonObject.get(pipelineKey).getAsString();
            genomeType = asJsonObject.get(genomeKey).getAsString();
        } else {
            pipelineType = element.getAsJsonObject().get(pipelineKey).getAsString();
            genomeType = element.getAsJsonObject().get(genomeKey).getAsString();
        }

        // A configured list must contain the value, ignoring case, while no list means no
        // restriction. For example, with pipeline list {"a","b"} and no genome list, pipeline "A"
        // is kept and "c" is dropped.
        if ((pipelineValuesToInclude != null) && (pipelineValuesToInclude.length > 0)) {
            for (String value : pipelineValuesToInclude) {
                if (value.equalsIgnoreCase(pipelineType)) {
                    toIncludePipelineType = true;
                    break;
                }
            }
        } else {
            toIncludePipelineType = true;
        }

        if ((genomeValuesToInclude != null) && (genomeValuesToInclude.length > 0)) {
            for (String value : genomeValuesToInclude) {
                if (value.equalsIgnoreCase(genomeType)) {
                    toIncludeGenomeType = true;
                    break;
                }
            }
        } else {
            toIncludeGenomeType = true;
        }

        LOGGER.info("toIncludeGenomeType:" + toIncludeGenomeType);
        LOGGER.info("toIncludePipelineType:" + toIncludePipelineType);

        // Both tests must pass for the element to be listed.
        boolean toInclude = toIncludeGenomeType && toIncludePipelineType;

        LOGGER.info("Exiting toInclude with value:" + toInclude);
        return toInclude;
    }

    /**
     * Removes every character outside the 7-bit ASCII range, so "Café" becomes "Caf". It is
     * applied to panel names in both listings and to the design name on import. The argument must
     * be non-null.
     */
    private static String cleanString(String stringToClean) {
        LOGGER.info("In string : " + stringToClean);

        stringToClean = stringToClean.replaceAll("[^\\x00-\\x7F]","");

        LOGGER.info("Cleaned string : " + stringToClean);

        return stringToClean;
    }
}
