/*
 * Service entry points for target region reference files: save, look up, delete and paged search.
 * Save, lookup and delete hand off to RegionFileServiceHelper, each in a fresh transaction.
 * findByCriteria optionally validates a free-text term, counts matching ReferenceFile rows for the
 * requesting user, and fetches one page only when that count is positive. It then converts each
 * entity to a TargetRegionFile and wraps the list with the count in a Spring Data page. Helper and
 * DAO exceptions are rethrown as ErrorCodeException or ValidationException.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.ir.services.helpers.RegionFileServiceHelper;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.ir.services.util.Util;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.helpers.FileTransferServiceHelper;
import com.taldetec.ionreporter.services.validators.SearchTextValidator;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.util.IRSortField;
import com.taldetec.ngs.dataaccess.spring.util.SearchUtil;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.TargetRegionFileSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.TargetRegionService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.HotspotRegionFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegionFile;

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

@Service("targetRegionService")
public class TargetRegionServiceImpl implements TargetRegionService {

	@Autowired
	private RegionFileServiceHelper regionFileServiceHelper;

	@Autowired
	private IRFileDAO irFileDAO;

	@Autowired
	private FileTransferServiceHelper fileTransferServiceHelper;

	@Autowired
	private SearchUtil searchUtil;

	private static final Logger LOGGER = Logger.getLogger(TargetRegionServiceImpl.class);

	/**
	 * REQUIRES_NEW suspends any caller transaction, so a successful save commits on its own even
	 * if the caller later rolls back.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	@AuthorizeUser
	public TargetRegionFile validateAndSave(TargetRegionFile targetRegionFile) {

		LOGGER.info(" == START validateAndSave(..) == ");

		// The helper's result is cast to TargetRegionFile, so a different region file type coming
		// back would fail here with a ClassCastException.
		TargetRegionFile resultTargetRegionFile = (TargetRegionFile) regionFileServiceHelper
				.validateAndSaveRegionFile(targetRegionFile);

		LOGGER.info(" Returning TargetRegionFile with ID " + resultTargetRegionFile.getId());
		LOGGER.info(" == END validateAndSave(..) == ");

		return resultTargetRegionFile;

	}

	/**
	 * This runs in its own read-only transaction, separate from any caller transaction.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRES_NEW)
	@AuthorizeUser
	public TargetRegionFile findOne(TargetRegionFile targetRegionFile) {

		LOGGER.info(" == START findOne(..) == ");

		TargetRegionFile resultTargetRegionFile = (TargetRegionFile) regionFileServiceHelper
				.findOneRegionFile(targetRegionFile);
		LOGGER.info(" == END findOne(..) == ");
		return resultTargetRegionFile;

	}

	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public Page<TargetRegionFile> findByCriteria(TargetRegionFileSearchCriteria findCriteria, Pageable pageable) {
		LOGGER.info("Inside findByCriteria() ");

		List<TargetRegionFile> targetRegionFiles = new ArrayList<TargetRegionFile>();
		Criteria finalCriteria;
		int totalCnt = 0;
		// A null criteria skips all querying and yields an empty page with a total of 0.
		if (null != findCriteria) {

			String searchText = null;
			String[] fields = null;
			// An empty search string is treated the same as no search. In that case searchText and
			// fields stay null and only the Criteria filters apply.
			if (null != findCriteria.getSearchText() && !findCriteria.getSearchText().isEmpty()) {

				searchText = findCriteria.getSearchText();

				// Validation runs before any query, so bad text is rejected with a
				// ValidationException and nothing is counted or fetched.
				validateSearchText(searchText);

				try {
					// The searchable field names are loaded from the "regionFileSearchableColumns"
					// setting only when there is text to search. A read failure is reported with
					// the same code as other IO failures below.
					fields = Util.getQueryStringArrayForSearchableColumn("regionFileSearchableColumns");
				} catch (IOException e) {
					LOGGER.error("GRDatabaseException " + e.getMessage(), e);
					throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException("30012", LOGGER, e);

				}

			}
			try {
				List<ReferenceFile> referenceFiles = null;
				// Get Requestor
				AuthenticatedUser user = com.taldetec.ionreporter.services.util.Util.getRequestor();
				Criteria countCriteria = regionFileServiceHelper.convertToHibCriteria(findCriteria);
				// Results are scoped to the requesting user's id, so the count and the page cover
				// only that user's visible files.
				totalCnt = searchUtil.getSearchResultCount(ReferenceFile.class, searchText, countCriteria, fields,
						user.getId());

				// The page query runs only when something matched. For a zero count,
				// referenceFiles stays null and the page comes back empty.
				if (totalCnt > 0) {
					// A new Criteria is built for the page query instead of reusing the one the
					// count query already consumed.
					finalCriteria = regionFileServiceHelper.convertToHibCriteria(findCriteria);
					IRSortField[] irSortFields = com.taldetec.ionreporter.services.util.Util.getIRSortField(pageable);
					referenceFiles = searchUtil.getSearchResults(ReferenceFile.class, searchText,
							pageable.getPageNumber(), pageable.getPageSize(), finalCriteria, fields, user.getId(),
							irSortFields);
				}
				if (null != referenceFiles && !referenceFiles.isEmpty()) {
					LOGGER.info("Total no. of reference files found : " + referenceFiles.size());
					for (ReferenceFile refFile : referenceFiles) {
						LOGGER.info("Reference file found with name: " + refFile.getName() + " and filePath : "
								+ refFile.getFilePath() + " for version " + refFile.getAppVersion().getVersionName());

						// Entities become service objects one by one, in the order the search
						// returned them, so the page keeps the requested sort.
						TargetRegionFile targetRegionFile = EntityToServiceObject.referenceFileToServiceObject(refFile);
						targetRegionFiles.add(targetRegionFile);

					}
				} else {
					LOGGER.info("No reference files found ");
				}
			} catch (ParseException pe) {

				LOGGER.error("ParseException ", pe);
				// Query parse failures and IO failures map to two different error codes, so
				// callers can tell a malformed search from a storage problem.
				throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException("30013", LOGGER, pe);
			} catch (IOException ioe) {
				LOGGER.error("IOException ", ioe);
				throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException("30012", LOGGER, ioe);
			}
		}
		LOGGER.info("No. of target region files are : " + targetRegionFiles.size() + " and total count is : "
				+ totalCnt);

		// The total comes from the count query, not the list size. For example, a count of 45 with
		// a page size of 20 reports 3 total pages while this page holds at most 20 files.
		Page<TargetRegionFile> page = new PageImpl<TargetRegionFile>(targetRegionFiles, pageable, totalCnt);

		LOGGER.info("Finished findByCriteria() ");

		return page;
	}
	
	/**
	 * Runs SearchTextValidator through Spring's ValidationUtils. On any error it throws a
	 * ValidationException built from an empty HotspotRegionFile and the collected errors.
	 */
	private void validateSearchText(Object searchText) throws ValidationException {
		SearchTextValidator searchTextValidator = new SearchTextValidator();
		BeanPropertyBindingResult errors = new BeanPropertyBindingResult(searchText, "SpecimenFileCriteria");
		ValidationUtils.invokeValidator(searchTextValidator, searchText, errors);
		if (errors.hasErrors()) {
			HotspotRegionFile hotspotRegionFile = new HotspotRegionFile();
			throw new ValidationException(hotspotRegionFile, errors);
		}
	}
	
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	@AuthorizeUser
	public void delete(TargetRegionFile targetRegionFile) {

		// getId() is called before the try, so a null argument fails with a NullPointerException
		// before the helper is reached.
		LOGGER.info(" == START delete(..) == " + targetRegionFile.getId());
		
		try {
			regionFileServiceHelper.delete(targetRegionFile);
			
		}catch (GRUniqueConstraintViolationException gre) {
			// A unique-constraint violation during delete is reported with the generic
			// constraint-violation code, not the delete error code.
			LOGGER.error("GRUniqueConstraintViolationException occured "+gre.getMessage(), gre);
			throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION
							.getValue(), LOGGER, gre);
		} catch (GRDatabaseException | GREntityNotFoundException gre) {
		
			// Database and not-found failures share TARGET_REGION_FILE_DELETE_ERROR, so callers
			// cannot tell them apart by code.
			LOGGER.error("Could not delete file because : " + gre.getMessage());
			throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
					EConstant.TargetRegionServiceException.TARGET_REGION_FILE_DELETE_ERROR.getValue(), LOGGER, gre);
		}
		

		LOGGER.info(" == END delete(..) == " + targetRegionFile.getId());

	}

}
