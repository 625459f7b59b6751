/*
 * Stores, finds, pages through and deletes hotspot region files, which live as ReferenceFile
 * entities, as the Spring bean "hotspotRegionService". Saving, single lookups and deletes go to
 * RegionFileServiceHelper, and the results are cast to HotspotRegionFile. Searching validates any
 * search text, counts the matches for the requesting user and fetches one page only when the count
 * is above zero. Every public method carries @AuthorizeUser, and data-access failures reach
 * callers as error-code exceptions.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.ir.services.helpers.RegionFileServiceHelper;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.helpers.FileTransferServiceHelper;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.validators.SearchTextValidator;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.util.IRSortField;
import com.taldetec.ngs.dataaccess.spring.util.SearchUtil;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.HotspotRegionFileSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.HotspotRegionService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.HotspotRegionFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.lucene.queryParser.ParseException;
import org.hibernate.Criteria;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.ValidationUtils;

/**
 * The bean keeps no per-call state in fields. Its fields hold only the injected collaborators and
 * the logger.
 */
@Service("hotspotRegionService")
public class HotspotRegionServiceImpl implements HotspotRegionService
{

    private static final Logger logger = Logger.getLogger(HotspotRegionServiceImpl.class);

    /**
     * The same helper handles saving, single lookups, conversion of search criteria and deletes,
     * so every public method here depends on it.
     */
    @Autowired
    private RegionFileServiceHelper regionFileServiceHelper;

    @Autowired
    private IRFileDAO irFileDAO;

    /**
     * Runs both the count query and the page query in findByCriteria, each scoped to the requestor
     * id.
     */
    @Autowired
    private SearchUtil searchUtil;
    
    @Autowired
    private FileTransferServiceHelper fileTransferServiceHelper;

    /**
     * Runs in its own transaction. Validation and saving are left to the region file helper, and
     * its result is cast to HotspotRegionFile.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    @AuthorizeUser
    public HotspotRegionFile validateAndSave(HotspotRegionFile file)
    {
        Util.logInfo(logger, " == START validateAndSave(..) == ");
        // The cast assumes the helper returns the same subtype it was given. The id logged on the
        // next line comes from the saved result, not from the argument.
        HotspotRegionFile regionFile = (HotspotRegionFile) regionFileServiceHelper.validateAndSaveRegionFile(file);
        Util.logInfo(logger, " Returning HotspotRegionFile with ID " + regionFile.getId());
        Util.logInfo(logger, " == END validateAndSave(..) == ");
        return regionFile;
    }

    /**
     * Read-only lookup in its own transaction.
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRES_NEW)
    @AuthorizeUser
    public HotspotRegionFile findOne(HotspotRegionFile file)
    {
        // The argument must not be null, because its id is read for this log line before the
        // lookup runs.
        Util.logInfo(logger, " == START findOne(..) == " + file.getId());
        HotspotRegionFile regionFile = (HotspotRegionFile) regionFileServiceHelper.findOneRegionFile(file);
        Util.logInfo(logger, " == END findOne(..) == ");
        return regionFile;
    }

    /**
     * Read-only, and joins any caller's transaction. A null criteria gives an empty page with a
     * total of 0.
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    @AuthorizeUser
    public Page<HotspotRegionFile> findByCriteria(HotspotRegionFileSearchCriteria criteria, Pageable pageable)
    {
        Util.logInfo(logger, "Inside findByCriteria() ");
        // Starting with an empty list means a null criteria or a zero count still yields a valid,
        // empty page.
        List<HotspotRegionFile> hotspotRegionFiles = new ArrayList<>();
        // Stays 0 when the criteria is null, so the page then reports no elements and no pages.
        int totalCnt = 0;
        if (null != criteria)
        {
            String searchText = null;
            String[] searchFields = null;
            // Null or empty text leaves searchText and searchFields null. Only non-empty text is
            // validated and matched against the searchable columns.
            if (null != criteria.getSearchText() && !criteria.getSearchText().isEmpty())
            {
                searchText = criteria.getSearchText();
                // Invalid text throws ValidationException here, before the searchable columns are
                // read and before any query runs.
                validateSearchText(searchText);
                try
                {
                    // Reads the column names under the key "regionFileSearchableColumns". An
                    // IOException here becomes error code 30012, the same code used for IO
                    // failures in the query block below.
                    searchFields = com.taldetec.ionreporter.ir.services.util.Util
                            .getQueryStringArrayForSearchableColumn("regionFileSearchableColumns");
                }
                catch (IOException e)
                {
                    logger.error("GRDatabaseException " + e.getMessage(), e);
                    throw Util.getErrorCodeException("30012", logger, e);
                }
            }

            try
            {
                List<ReferenceFile> list = null;
                // The requestor id is passed to both the count and the page query, so both return
                // only what that user may see.
                AuthenticatedUser requestor = Util.getRequestor();
                // The count and the page query each get a Criteria converted from the same search
                // criteria, so both apply the same filters.
                Criteria totalCriteria = regionFileServiceHelper.convertToHibCriteria(criteria);
                // Counting first lets the page query be skipped when the total is 0.
                totalCnt = searchUtil
                        .getSearchResultCount(ReferenceFile.class, searchText, totalCriteria, searchFields,
                                                requestor.getId());
                if (totalCnt > 0)
                {
                    // The sort order comes from the Pageable and is applied only to the page
                    // query. The count ignores it.
                    IRSortField[] irSortFields = Util.getIRSortField(pageable);
                    // A fresh Criteria is built for the page query rather than reusing the one
                    // given to the count.
                    Criteria searchCriteria = regionFileServiceHelper.convertToHibCriteria(criteria);
                    // The page number and page size are taken unchanged from the Pageable. The
                    // helper decides how they become offsets.
                    list = searchUtil.getSearchResults(ReferenceFile.class, searchText, pageable.getPageNumber(),
                                                        pageable.getPageSize(), searchCriteria, searchFields, requestor.getId(), irSortFields);
                }

                // The list stays null when the count is 0, so that case also takes the else branch
                // and logs that nothing was found.
                if (list != null && !list.isEmpty())
                {
                    Util.logInfo(logger, "Total no. of reference files found : " + list.size());
                    HotspotRegionFile hotspotRegionFile;

                    for (ReferenceFile refFile : list)
                    {
                        Util.logInfo(logger, "Reference file found with name: " + refFile.getName() + " and filePath : "
                                + refFile.getFilePath() + " for version : " + refFile.getAppVersion().getVersionName());
                        // Each entity is converted in the order the search returned it, so the
                        // sort order carries over to the page.
                        hotspotRegionFile = EntityToServiceObject.referenceFileToHotspotRegionFile(refFile);
                        hotspotRegionFiles.add(hotspotRegionFile);
                    }
                }
                else
                {
                    Util.logInfo(logger, "No reference files found ");
                }
            }
            catch (ParseException e)
            {
                logger.error("ParseException ", e);
                // Parse failures map to error code 30013, IO failures to 30012.
                throw Util.getErrorCodeException("30013", logger, e);
            }
            catch (IOException e)
            {
                logger.error("IOException ", e);
                throw Util.getErrorCodeException("30012", logger, e);
            }
        }

        Util.logInfo(logger, "No. of hotspot region files are : " + hotspotRegionFiles.size() + " and total count is : "
                + totalCnt);
        // The total drives paging. With 45 matches and a page size of 20, the page reports 3
        // pages, each holding at most 20 files.
        Page<HotspotRegionFile> page = new PageImpl<>(hotspotRegionFiles, pageable, totalCnt);
        Util.logInfo(logger, "Finished findByCriteria() ");
        return page;
    }

    /**
     * On validator errors, throws ValidationException holding an empty HotspotRegionFile and the
     * binding result.
     */
    private void validateSearchText(Object object) throws ValidationException
    {
        SearchTextValidator searchTextValidator = new SearchTextValidator();
        // The validator runs on the plain search string. The object name "SpecimenFileCriteria"
        // only labels the errors in the binding result.
        BeanPropertyBindingResult result = new BeanPropertyBindingResult(object, "SpecimenFileCriteria");
        ValidationUtils.invokeValidator(searchTextValidator, object, result);
        if (result.hasErrors())
        {
            // The empty file only gives the exception its type. The actual errors travel in the
            // binding result.
            HotspotRegionFile hotspotRegionFile = new HotspotRegionFile();
            throw new ValidationException(hotspotRegionFile, result);
        }
    }

    /**
     * Joins any caller's transaction rather than starting its own.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    @AuthorizeUser
    public void delete(HotspotRegionFile hotspotFile)
    {
        // The argument must not be null, because its id is read for this log line before the
        // delete is attempted.
        Util.logInfo(logger, " == START delete(..) == " + hotspotFile.getId());
        try
        {
            // Because this method joins the caller's transaction, a delete made here commits or
            // rolls back together with the caller's work.
            regionFileServiceHelper.delete(hotspotFile);

        }
        catch (GRUniqueConstraintViolationException e)
        {
            // A unique constraint violation is logged with its stack trace and then rethrown under
            // the generic constraint-violation error code.
            logger.error("GRUniqueConstraintViolationException occured " + e.getMessage(), e);
            throw Util.getErrorCodeException(
                    EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION.getValue(), logger, e);
        }
        catch (GRDatabaseException | GREntityNotFoundException e)
        {
            // Database and not-found failures are logged and rethrown to the caller.
            // Unique constraint violations are rethrown as an error code.
            logger.error("Could not delete file because : " + e.getMessage(), e);
            throw Util.getErrorCodeException(
                    EConstant.HotSpotRegionServiceException.HOTSPOT_REGION_FILE_DELETE_ERROR.getValue(), logger, e);
        }
        // Reached only when the delete throws nothing. Every caught failure leaves through one of
        // the throws above.
        Util.logInfo(logger, " == END delete(..) == " + hotspotFile.getId());
    }

}
