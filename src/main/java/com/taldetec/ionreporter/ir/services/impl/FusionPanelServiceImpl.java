/*
 * Implements the fusion panel service on top of reference-file records: paged search, upload
 * validation and save, lookup and delete. A search first counts the matching reference files for
 * the requesting user, and runs the paged query only when that count is positive, converting each
 * hit into a fusion panel service object. An upload is polled until its transfer is handled and
 * then unzipped beside the stored archive. The extracted directory is scanned for a reference
 * FASTA and BED pair, whose design name must be new for the user before the pair is validated and
 * saved. Failures reach callers as error-code exceptions built by a shared utility, and each
 * public operation declares its own transaction settings.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.google.gson.JsonObject;
import com.taldetec.ionreporter.common.services.model.File;
import com.taldetec.ionreporter.common.services.model.FileValidationStatus;
import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.RNAFusionFilesValidatorWrapper;
import com.taldetec.ionreporter.ir.services.helpers.FusionPanelServiceHelper;
import com.taldetec.ionreporter.ir.services.helpers.RegionFileServiceHelper;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.ir.services.util.Util;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.services.helpers.FileTransferServiceHelper;
import com.taldetec.ionreporter.services.helpers.OrganizationServiceHelper;
import com.taldetec.ionreporter.services.validators.SearchTextValidator;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.util.IRSortField;
import com.taldetec.ngs.dataaccess.spring.util.SearchUtil;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.FusionPanelFileSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.FusionPanelService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FusionPanelFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.lucene.queryParser.ParseException;
import org.hibernate.Criteria;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.ValidationUtils;

/**
 * Registered under the bean name fusionPanelService, with every collaborator field-injected, so an
 * instance works only when the container creates it.
 */
@Service("fusionPanelService")
public class FusionPanelServiceImpl implements FusionPanelService
{

    /**
     * Supplies the uploaded IRFile record that validateAndSave works on, polling with counts named
     * by two property keys.
     */
    @Autowired
    private FileTransferServiceHelper fileTransferServiceHelper;


    /**
     * Unzips uploads, checks whether a design name already exists for a user, saves the reference
     * record and marks failed uploads invalid.
     */
    @Autowired
    private FusionPanelServiceHelper fusionPanelServiceHelper;


    /**
     * Turns search criteria into Hibernate Criteria and looks up single records for findOne.
     */
    @Autowired
    private RegionFileServiceHelper regionFileServiceHelper;


    @Autowired
    @Qualifier("verTransactionalBean")
    private TransactionalBean transactionalBean;


    /**
     * Runs the count and paged queries against ReferenceFile, optionally with free-text search
     * over the given fields.
     */
    @Autowired
    private SearchUtil searchUtil;

    @Autowired
    private OrganizationServiceHelper organizationServiceHelper;

    @Autowired
    private UserDAO userDAO;

    /**
     * Checks a FASTA and BED pair by absolute path; any exception it throws is mapped to a single
     * error code.
     */
    @Autowired
    private RNAFusionFilesValidatorWrapper rnaFusionFilesValidatorWrapper;
    private static final Logger logger = Logger.getLogger(FusionPanelServiceImpl.class);

    /**
     * Returns one page of fusion panel files plus the total match count. A null criteria object
     * yields an empty page with total 0 built from the given pageable. Example: if the count query
     * reports 0, the paged query is skipped and an empty page with total 0 is returned.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public Page<FusionPanelFile> findByCriteria(FusionPanelFileSearchCriteria fusionPanelFileSearchCriteria,
            Pageable pageable)
    {
        logger.info("Inside findByCriteria() ");
        List<FusionPanelFile> fusionPanelFiles = new ArrayList<FusionPanelFile>();
        int totalCnt = 0;
        if (null != fusionPanelFileSearchCriteria)
        {
            String searchText = null;
            String[] searchFields = null;
            // Search text is used only when non-empty; otherwise searchText and searchFields stay
            // null and both queries filter on the criteria alone.
            if (null != fusionPanelFileSearchCriteria.getSearchText()
                    && !fusionPanelFileSearchCriteria.getSearchText().isEmpty())
            {
                searchText = fusionPanelFileSearchCriteria.getSearchText();
                // Validation runs before any query, so bad text fails early with a
                // ValidationException.
                validateSearchText(searchText);
                try
                {
                    // Field names come from a configuration entry keyed
                    // regionFileSearchableColumns; a read failure becomes error code 30012.
                    searchFields = Util.getQueryStringArrayForSearchableColumn("regionFileSearchableColumns");
                }
                catch (IOException e)
                {
                    logger.error("GRDatabaseException " + e.getMessage(), e);
                    throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException("30012", logger, e);
                }
            }

            try
            {
                List<ReferenceFile> list = null;
                // Both queries are scoped by the requesting user's id.
                AuthenticatedUser requestor = com.taldetec.ionreporter.services.util.Util.getRequestor();
                Criteria totalCriteria = regionFileServiceHelper.convertToHibCriteria(fusionPanelFileSearchCriteria);
                // The count query runs first and sets the page total, independent of which page is
                // requested.
                totalCnt = searchUtil.getSearchResultCount(ReferenceFile.class, searchText, totalCriteria,
                        searchFields, requestor.getId());
                if (totalCnt > 0)
                {
                    // A second Criteria is built for the result query rather than reusing the one
                    // passed to the count.
                    Criteria searchCriteria = regionFileServiceHelper.convertToHibCriteria(fusionPanelFileSearchCriteria);
                    // Sort order is taken from the pageable.
                    IRSortField irSortFields[] = com.taldetec.ionreporter.services.util.Util.getIRSortField(pageable);
                    list = searchUtil.getSearchResults(ReferenceFile.class, searchText, pageable.getPageNumber(),
                            pageable.getPageSize(), searchCriteria, searchFields, requestor.getId(), irSortFields);
                }

                // list stays null when the count was zero, so a null list and an empty list both
                // lead to the empty-result branch.
                if (list != null && !list.isEmpty())
                {
                    logger.info("Total no. of fusion panel files found : " + list.size());
                    FusionPanelFile fusionPanelFile;
                    for (ReferenceFile refFile : list)
                    {
                        // This log line dereferences getAppVersion(), so each hit is expected to
                        // carry an app version.
                        logger.info("Fusion Panel file found with name: " + refFile.getName() + " and filePath : "
                                + refFile.getFilePath() + " for version " + refFile.getAppVersion().getVersionName());
                        fusionPanelFile = EntityToServiceObject.referenceFileToFusionPanelFile(refFile);
                        fusionPanelFiles.add(fusionPanelFile);
                    }
                }
                else
                {
                    logger.info("No fusion panel files found ");
                }
            }
            catch (ParseException e)
            {
                // A ParseException from the search text maps to error code 30013, and I/O failures
                // map to 30012.
                logger.error("ParseException ", e);
                throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException("30013", logger, e);
            }
            catch (IOException e)
            {
                logger.error("IOException ", e);
                throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException("30012", logger, e);
            }
        }
        logger.info("No. of fusion panel files are : " + fusionPanelFiles.size() + " and total count is : " + totalCnt);
        // The total reflects all matches, while the content holds at most one page.
        Page<FusionPanelFile> page = new PageImpl<FusionPanelFile>(fusionPanelFiles, pageable, totalCnt);
        logger.info("Finished findByCriteria() ");
        return page;
    }

    /**
     * Checks the raw search text with SearchTextValidator through a Spring binding result. On any
     * error it throws a ValidationException carrying an empty FusionPanelFile and the collected
     * errors.
     */
    private void validateSearchText(Object object) throws ValidationException
    {
        SearchTextValidator searchTextValidator = new SearchTextValidator();
        BeanPropertyBindingResult result = new BeanPropertyBindingResult(object, "SpecimenFileCriteria");
        ValidationUtils.invokeValidator(searchTextValidator, object, result);
        if (result.hasErrors())
        {
            FusionPanelFile fusionPanelFile = new FusionPanelFile();
            throw new ValidationException(fusionPanelFile, result);
        }
    }

    /**
     * Runs in a new transaction. The incoming object must carry the id of an uploaded file,
     * otherwise ID_NULL is raised.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    public FusionPanelFile validateAndSave(FusionPanelFile fusionPanelFile)
    {
        logger.info("validateAndSave Started");
        if (fusionPanelFile != null && fusionPanelFile.getId() == null)
        {
            throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
                    EConstant.FusionPanelServiceException.ID_NULL.getValue(), logger, null);
        }

        // Waits on the upload, using retry and error counts read from the named properties, then
        // returns the stored file record.
        IRFile irFile = fileTransferServiceHelper.pollStatusFileUpload(fusionPanelFile,
                "region.file.service.poll.count.int", "region.file.service.error.count.int");
        logger.info("irFile name :" + irFile.getFileName());

        String fusinPanelZipFilePath = irFile.getFilePathWithFileName();
        // Extracts the archive next to itself. The returned JSON may be null, in which case the
        // design name is later derived from file names.
        JsonObject jsonObject = fusionPanelServiceHelper.unZipFusionPanelFile(fusinPanelZipFilePath, irFile);

        // The saved record comes back as a File and is cast back to FusionPanelFile.
        fusionPanelFile = (FusionPanelFile) validateAndSaveFusionPanelFiles(fusinPanelZipFilePath, fusionPanelFile,
                irFile, jsonObject);
        return fusionPanelFile;
    }

    /**
     * Works on the directory holding the zip, where the extracted files are expected to sit side
     * by side. It finds a file ending in Reference.fasta, aligns the BED name to it, then requires
     * both a Reference.bed and a Reference.fasta. If either is absent, the upload is marked
     * invalid and ZIPFILE_CONTENTS_INVALID is thrown.
     */
    private File validateAndSaveFusionPanelFiles(String fusinPanelZipFilePath,
            FusionPanelFile fusionPanelFile, IRFile irFile, JsonObject jsonObject)
    {

        java.io.File parentFile = new java.io.File(new java.io.File(fusinPanelZipFilePath).getParent());
        File refFile = null;
        java.io.File fusionPanelDesignBedFile = null;
        java.io.File fusionPanelFastaFile = null;
        String fileNameWithoutExt = null;

        // Get fasta file first
        for (java.io.File extractedFile : parentFile.listFiles())
        {
            // The first match wins; here the FASTA only sets the base name for the rename below.
            if (extractedFile.getName().endsWith("Reference.fasta"))
            {

                fusionPanelFastaFile = extractedFile;
                logger.info("fastaFilePath :" + fusionPanelFastaFile.getAbsolutePath());
                break;
            }
        }

        // Without a FASTA no rename occurs and fileNameWithoutExt stays null.
        if (fusionPanelFastaFile != null)
        {
            // Rename existing bed file to bed file based on fasta file and then use this file for further processing.
            for (java.io.File extractedFile : parentFile.listFiles())
            {
                if (extractedFile.getName().endsWith("Designed.bed"))
                {
                    logger.info("existing designBedFilePath :" + extractedFile.getAbsolutePath());
                    String fileName = new java.io.File(fusionPanelFastaFile.getAbsolutePath()).getName();
                    // Strips only the last extension: PanelReference.fasta becomes PanelReference,
                    // and a.b.fasta becomes a.b.
                    fileNameWithoutExt = fileName.replaceFirst("[.][^.]+$", "");
                    java.io.File renamedDesignBedFile = new java.io.File(extractedFile.getParentFile(),
                            fileNameWithoutExt + ".bed");
                    // Example: with PanelReference.fasta present, PanelDesigned.bed becomes
                    // PanelReference.bed, which the next scan then matches as the design BED. Only
                    // the first Designed.bed found is renamed.
                    extractedFile.renameTo(renamedDesignBedFile);
                    logger.info("renamed designBedFilePath :" + renamedDesignBedFile);
                    break;
                }
            }
        }
        // Locate bed and fasta files
        for (java.io.File extractedFile : parentFile.listFiles())
        {
            // The directory is listed again so the renamed file is seen. With several matches the
            // last one listed wins, since this loop has no break.
            if (extractedFile.getName().endsWith("Reference.bed"))
            {
                fusionPanelDesignBedFile = extractedFile;
                logger.info("designBedFilePath :" + fusionPanelDesignBedFile.getAbsolutePath());
            }
            else if (extractedFile.getName().endsWith("Reference.fasta"))
            {
                fusionPanelFastaFile = extractedFile;
                logger.info("fastaFilePath :" + fusionPanelFastaFile.getAbsolutePath());
            }
        }

        // Both files must be present to continue; otherwise control falls through to the
        // invalid-contents path at the end.
        if (fusionPanelDesignBedFile != null && fusionPanelFastaFile != null)
        {
            String designName = null, designSolutionIdFromGson = null;

            if (jsonObject != null)
            {
                // JSON key names are configurable, defaulting to design_name and
                // request_id_and_solution_ordering_id.
                Properties versionProperties = Util.getVersionProperties();
                // Read design name JSON keys from version properties.
                String designNameJsonKey = versionProperties.getProperty("ampliseq.services.design.name.json.key",
                        "design_name");
                String designSolutionIdJsonKey = versionProperties.getProperty(
                        "ampliseq.services.designsolution.name.json.key", "request_id_and_solution_ordering_id");
                // Both keys are required; a missing key raises ZIPFILE_CONTENTS_INVALID.
                if (!jsonObject.has(designNameJsonKey) || !jsonObject.has(designSolutionIdJsonKey))
                {
                    throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
                            EConstant.FusionPanelServiceException.ZIPFILE_CONTENTS_INVALID.getValue(), logger, null);
                }
                designName = jsonObject.get(designNameJsonKey).getAsString();
                designSolutionIdFromGson = jsonObject.get(designSolutionIdJsonKey).getAsString();
                logger.info("getDesignNameFromJson - designNameJsonKey -" + designNameJsonKey + " having value :"
                        + designName);
                logger.info("getDesignNameFromJson - designSolutionIdJsonKey -" + designSolutionIdJsonKey
                        + " having value :" + designSolutionIdFromGson);

            }
            else
            {
                // Without JSON, the design name falls back to the FASTA base name and the design
                // solution id stays null. Example: MyPanelReference.fasta gives MyPanelReference.
                designName = fileNameWithoutExt != null ? fileNameWithoutExt
                        : fusionPanelFastaFile.getName().replaceFirst("[.][^.]+$", "");
            }

            String userId = com.taldetec.ionreporter.services.util.Util.getRequestor().getId();

            // Design names are unique per requesting user; a duplicate raises FILE_ALREADY_PRESENT
            // before the validator runs.
            boolean isExistingFileWithDesignName = fusionPanelServiceHelper.isExistingFusionPanelFile(designName,
                    userId);
            if (!isExistingFileWithDesignName)
            {
                // Validate fusion panel Fasta and Bed files
                try
                {
                    // Any exception from the validator, checked or not, is wrapped as
                    // FUSION_PANEL_FILE_INVALID_ERROR.
                    rnaFusionFilesValidatorWrapper.validate(fusionPanelFastaFile.getAbsolutePath(),
                            fusionPanelDesignBedFile.getAbsolutePath());
                }
                catch (Exception e)
                {
                    throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
                            EConstant.FusionPanelServiceException.FUSION_PANEL_FILE_INVALID_ERROR.getValue(), logger, e);

                }
                // The record is saved as VALID with the FASTA path, the design name and the design
                // solution id, which may be null.
                refFile = fusionPanelServiceHelper.saveReferenceFile(fusionPanelFastaFile.getAbsolutePath(),
                        fusionPanelFile, irFile, userId, FileValidationStatus.VALID, designName,
                        designSolutionIdFromGson);

                return refFile;
            }
            else
            {
                logger.error("Fusion panel is already exists with name :" + designName);
                throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
                        EConstant.FusionPanelServiceException.FILE_ALREADY_PRESENT.getValue(), logger, null);
            }

        }

        // Reached only when a BED or FASTA file is missing after the scans.
        fusionPanelServiceHelper.updateIRFileStatusInvalid(irFile);
        throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
                EConstant.FusionPanelServiceException.ZIPFILE_CONTENTS_INVALID.getValue(), logger, null);

    }

    /**
     * Read-only lookup in a new transaction, delegated to the region file helper and cast to
     * FusionPanelFile.
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRES_NEW)
    public FusionPanelFile findOne(FusionPanelFile fusionPanelFile)
    {
        logger.info(" == START findOne(..) == ");
        FusionPanelFile regionFile = (FusionPanelFile) regionFileServiceHelper.findOneRegionFile(fusionPanelFile);
        logger.info(" == END findOne(..) == ");
        return regionFile;
    }

    /**
     * Deletes in a new transaction. fusionPanelFile must be non-null, since its id is logged
     * before deletion.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    public void delete(FusionPanelFile fusionPanelFile)
    {
        logger.info(" == START delete(..) == " + fusionPanelFile.getId());
        try
        {
            fusionPanelServiceHelper.delete(fusionPanelFile);

        }
        catch (GRUniqueConstraintViolationException e)
        {
            logger.error("GRUniqueConstraintViolationException occured " + e.getMessage(), e);
            // A unique constraint violation maps to a generic error code rather than the
            // fusion-panel delete code.
            throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
                    EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION.getValue(), logger, e);
        }
        catch (GRDatabaseException | GREntityNotFoundException e)
        {
            // Database and not-found failures, like unique constraint violations, reach the caller
            // as an error code.
            logger.error("Could not delete file because : " + e.getMessage());
            throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
                    EConstant.FusionPanelServiceException.FUSION_PANEL_FILE_DELETE_ERROR.getValue(), logger, e);
        }
        logger.info(" == END delete(..) == " + fusionPanelFile.getId());
    }

}
