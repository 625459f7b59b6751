/*
 * Spring service that lists, searches, reads, flags, locks, imports and deletes specimens for the
 * requesting user, and turns data entities into service models. Reads go through specimenDAO or
 * searchUtil and then through EntityToServiceObject, with a set of ConversionOptions that controls
 * how much each model carries. Writes and file work go through specimenServiceHelper. Deletion
 * first builds the set of specimen ids that have a RUNNING container and refuses those ids before
 * read-set files are removed from storage. The audit log is returned either as a list of events or
 * as a PDF rendered into a fresh directory under the organization's audit-log path. The
 * batch-import methods remove the uploaded CSV and mark its IRFile INVALID when processing fails,
 * and process and processBatch also do this after success.
 */
package com.taldetec.ionreporter.services.impl;

import com.taldetec.comergent.service.ComergentUtil;
import com.taldetec.comergent.service.WrapperRestApi;
import com.taldetec.ionreporter.common.services.model.AuditLogEvent;
import com.taldetec.ionreporter.common.services.model.FileValidationStatus;
import com.taldetec.ionreporter.mgc.services.SpecimenSearchCriteria;
import com.taldetec.ionreporter.mgc.services.SpecimenService;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.BatchResult;
import com.taldetec.ionreporter.mgc.services.model.BatchSpecimenFile;
import com.taldetec.ionreporter.mgc.services.model.BatchSpecimenResult;
import com.taldetec.ionreporter.mgc.services.model.Specimen;
import com.taldetec.ionreporter.mgc.services.model.SpecimenAuditLog;
import com.taldetec.ionreporter.mgc.services.model.SpecimenAuditLogFile;
import com.taldetec.ionreporter.mgc.services.model.SpecimenDefinitionAction;
import com.taldetec.ionreporter.mgc.services.model.Specimens;
import com.taldetec.ionreporter.mgc.services.model.SpecimensAction;
import com.taldetec.ionreporter.reports.events.BIRTReportManager;
import com.taldetec.ionreporter.reports.events.IonFinalReport;
import com.taldetec.ionreporter.services.aop.AuthorizeEntity;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.helpers.FileTransferServiceHelper;
import com.taldetec.ionreporter.services.helpers.OrganizationServiceHelper;
import com.taldetec.ionreporter.services.helpers.SpecimenAuditHelper;
import com.taldetec.ionreporter.services.helpers.SpecimenServiceHelper;
import com.taldetec.ionreporter.services.model.impl.SpecimenAuditLogFileImpl;
import com.taldetec.ionreporter.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.validators.SearchTextValidator;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.ConversionOptions;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.audit.SpecimenAuditTrail;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.ConsoleEntityFlagDAO;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.api.LTCredentialDAO;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.api.VersionDAO;
import com.taldetec.ngs.dataaccess.spring.util.FolderAccessMap;
import com.taldetec.ngs.dataaccess.spring.util.IRSortField;
import com.taldetec.ngs.dataaccess.spring.util.SearchUtil;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.SpecimenReadset;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.util.VersionConstant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.apache.lucene.queryParser.ParseException;
import org.hibernate.Criteria;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.Errors;
import org.springframework.validation.ObjectError;
import org.springframework.validation.ValidationUtils;

/**
 * Service behind SpecimenService. Each public method turns GRDatabaseException and
 * GREntityNotFoundException into the exception built by Util.getErrorCodeException, so callers see
 * error codes rather than data-access exceptions. Specimens are always looked up by id through
 * specimenDAO, and the requesting user comes from Util.getRequestor().
 */
@Service("specimenService")
public class SpecimenServiceImpl implements SpecimenService {

	/**
	 * Static, so the static helper isInsideDirectory can log through the same logger as the
	 * instance methods.
	 */
	private static Logger				logger										= Logger.getLogger(SpecimenServiceImpl.class);

	/**
	 * Source of specimen entities for id lookups, for the count and page queries in findAll, and
	 * for the status update in lock.
	 */
	@Autowired
	private SpecimenDAO					specimenDAO;

	/**
	 * Gives the requesting user's entity, which delete needs to build the storage object and
	 * generatePDFForSpecimenAuditLog needs to find the organization.
	 */
	@Autowired
	private UserDAO						userDAO;

	/**
	 * Resolves the organization group whose name picks the audit-log storage path.
	 */
	@Autowired
	private UserGroupDAO				userGroupDAO;

	/**
	 * Runs both the count and the paged result query in findByCriteria, each combining free search
	 * text with a Hibernate Criteria.
	 */
	@Autowired
	private SearchUtil					searchUtil;

	@Autowired
	private FolderAccessMap				folderAccessMap;

	/**
	 * Attaches or detaches a flag on a specimen. It receives the requesting user's id along with
	 * the specimen class and id.
	 */
	@Autowired
	private ConsoleEntityFlagDAO		consoleEntityFlagDAO;

	@Autowired
	private VersionDAO					versionDAO;

	@Autowired
	private LTCredentialDAO				ltCredentialDAO;

	@Autowired
	private WrapperRestApi				wrapperRestApi;

	@Autowired
	private FileTransferServiceImpl		fileTransferServiceImpl;

	/**
	 * Does the actual work for save, the batch-file steps, the running-analysis lookups and the
	 * removal of read-set files from storage.
	 */
	@Autowired
	private SpecimenServiceHelper		specimenServiceHelper;

	/**
	 * Reads and updates the IRFile record behind an uploaded batch CSV in deleteCSVFile.
	 */
	@Autowired
	private IRFileDAO					irFileDAO;

	/**
	 * Supplies the audit trail of a specimen and turns it into the report object the PDF template
	 * is filled from.
	 */
	@Autowired
	private SpecimenAuditHelper			specimenAuditHelper;

	@Autowired
	TransactionalBean transactionalBean;

	@Autowired
	private FileTransferServiceHelper	fileTransferServiceHelper;

	@Autowired
	private OrganizationServiceHelper	organizationServiceHelper;

	/**
	 * Decides whether TS_IMPORT appears in getSpecimenDefinitionActions.
	 */
	@Autowired
	private ComergentUtil				comergentUtil;

	/**
	 * Renders the audit-log PDF from the SampleAuditLog.rptdesign template. With required = true,
	 * the context fails to start if no such bean exists.
	 */
	@Autowired(required = true)
	private BIRTReportManager			birtReportManager;

	/**
	 * Counts first and then fetches one page of non-DELETED specimens, passing the requesting
	 * user's id to both DAO calls. The models are converted without actions, organization,
	 * attributes, flags or user.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Page<Specimen> findAll(Pageable pageable) {
		List<Specimen> specimenList = null;
		PageImpl<Specimen> pageImpl = null;
		int totalCnt = 0;
		List<com.taldetec.ngs.mgc.entities.Specimen> entitySpecimenList = null;
		try {

			String userId = Util.getRequestor().getId();
			Map<String, Object> params = new HashMap<String, Object>();
			// The count and the page query use the same params map, so both exclude DELETED
			// specimens and totalCnt matches the rows that can be paged.
			params.put("-status", Constants.SampleStatus.DELETED.toString());
			totalCnt = specimenDAO.getTotalCount(params, userId);
			// With a count of zero the page query is skipped, entitySpecimenList stays null, and
			// the else branch returns an empty page whose total is 0.
			if (totalCnt > 0) {
				params.put("-status", Constants.SampleStatus.DELETED.toString());
				// Sort and pagination are added only after counting, so the count covers all pages
				// rather than one.
				params = Util.setSortField(pageable, params);
				params = Util.setPagination(pageable, 10, params);
				entitySpecimenList = specimenDAO.getSpecimens(params, userId);
			}

			if (entitySpecimenList != null && !entitySpecimenList.isEmpty()) {
				specimenList = new ArrayList<>();
				Set<ConversionOptions> conversionOptions = new HashSet<>();
				// These parts are left out of each list entry, so the returned models do not carry
				// actions, organization, attributes, flags or user.
				conversionOptions.add(ConversionOptions.IGNORE_ACTIONS_CONVERSION);
				conversionOptions.add(ConversionOptions.IGNORE_ORGANIZATION_CONVERSION);
				conversionOptions.add(ConversionOptions.IGNORE_SPECIMEN_ATTRIBUTE_CONVERSION);
				conversionOptions.add(ConversionOptions.IGNORE_FLAGS_CONVERSION);
				conversionOptions.add(ConversionOptions.IGNORE_USER_CONVERSION);
				// Each entity is converted with the same options set, so every model on the page
				// is trimmed the same way.
				for (com.taldetec.ngs.mgc.entities.Specimen entitySpecimen : entitySpecimenList) {
					Specimen modelSpecimen = EntityToServiceObject.specimenToServiceObjectSpecimen(entitySpecimen, conversionOptions);

					specimenList.add(modelSpecimen);
				}
				logger.info("Specimen list size :" + specimenList.size());
				// The total is the full count across all pages, not the size of this page.
				pageImpl = new PageImpl<Specimen>(specimenList, pageable, totalCnt);
			} else {
				// Reached when the count is zero or the page query returns nothing. The total is
				// still totalCnt, so with 25 matches and an empty result for page 5 of size 10,
				// the content is empty and the total is 25.
				pageImpl = new PageImpl<Specimen>(new ArrayList<Specimen>(), pageable, totalCnt);
			}
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE.getValue(), logger, e);
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch (IOException e) {
			logger.error("IOException " + e.getMessage(), e);
			throw Util.getErrorCodeException("30012", logger, e);
		}
		return pageImpl;
	}

	/**
	 * Deletes one specimen and its read-set files. A null sample leaves the id set empty but is
	 * still passed on inside specimens.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public void delete(Specimen sample) {
		logger.info("Entering in delete(specimen)");
		User user = null;
		// The one-element Specimens is what the storage helper receives, so single delete and
		// batch delete end in the same helper call.
		Specimens specimens = new Specimens();
		specimens.add(sample);
		Set<SpecimenReadset> readSetToBeDeleted = new HashSet<SpecimenReadset>();
		Set<String> specimenIds = new HashSet<String>();
		if (null != sample) {
			specimenIds.add(sample.getId());
		}
		try {
			// The requesting user's entity is loaded first because the storage object is built
			// from it.
			String authenticatedUserId = Util.getRequestor().getId();
			user = userDAO.getUserById(authenticatedUserId);
			EasyStorage storage = specimenServiceHelper.getEZStorgaeObject(user);
			// Only containers in RUNNING status count as an analysis in progress.
			String[] containerStatus = { Constants.ContainerStatus.RUNNING.getValue() };
			Set<String> specimenIdsInRunningState = specimenServiceHelper.getAnalysisRunningOnSpecimenIdsSet(containerStatus);
			// The running check comes before read sets are collected and files are removed, so no
			// storage is touched for a specimen that is in use.
			specimenServiceHelper.checkAnalysisRunningOnSpecimen(sample, specimenIdsInRunningState);
			readSetToBeDeleted = specimenServiceHelper.getReadSetsTobeDeleted(specimenIds);
			specimenServiceHelper.deleteReadsetFilesFromEZStorage(user, storage, readSetToBeDeleted, specimens);
		} catch (GRDatabaseException e) {
			logger.error(e, e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch (Exception e) {
			logger.error(e, e);
			// Every other exception, including an ErrorCodeException raised by the
			// running-analysis check, is rethrown under FATAL_ERROR.
			throw Util.getErrorCodeException(EConstant.SpecimenServiceExceptions.FATAL_ERROR.getValue(), logger, e);
		}
		logger.info("Exiting in delete(specimen)");
	}

	/**
	 * A null criteria gives an empty page with total 0. Search text is validated before use. With
	 * no search text, searchFields stays null and only the Criteria filter applies.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Page<Specimen> findByCriteria(SpecimenSearchCriteria criteria, Pageable pageable) {
		// totalCnt and specimens start as 0 and empty, so a null criteria falls straight through
		// to an empty page.
		int totalCnt = 0;
		List<Specimen> specimens = new ArrayList<Specimen>();
		AuthenticatedUser authenticatedUser = Util.getRequestor();
		String userID = authenticatedUser.getId();
		if (null != criteria) {
			String query = "";
			String searchText = null;
			String[] searchFields = null;
			if (null != criteria.getSearchText() && !criteria.getSearchText().isEmpty()) {
				searchText = criteria.getSearchText();
				logger.info("Specified search criteria is " + searchText);
				if (searchText != null && !searchText.isEmpty()) {
					// Runs before searchFields are loaded and before any query. It sits outside
					// the try below, so its ValidationException reaches the caller as it is.
					validateSearchText(searchText);
					try {
						// The searchable column names come from the property key
						// specimenSearchableColumns. A failure to read them maps to code 30012.
						searchFields = Util.getQueryStringArrayForSearchableColumn("specimenSearchableColumns");
					} catch (IOException e) {
						logger.error("IOException " + e.getMessage());
						throw Util.getErrorCodeException("30012", logger, e);
					}
				}
			}
			List<com.taldetec.ngs.mgc.entities.Specimen> entitySpecimens = null;
			try {

				// The result query builds its own Criteria instead of reusing the one given to the
				// count query.
				Criteria totalCriteria = specimenServiceHelper.convertToHibCriteria(criteria);

				// The count uses the same search text, fields and user id as the page query, so
				// totalCnt matches the rows that can be paged.
				totalCnt = searchUtil.getSearchResultCount(com.taldetec.ngs.mgc.entities.Specimen.class, searchText, totalCriteria, searchFields, userID);

				// With no matches the result query is skipped and entitySpecimens stays null,
				// which the conversion loop treats as an empty list.
				if (totalCnt > 0) {
					Criteria searchCriteria = specimenServiceHelper.convertToHibCriteria(criteria);
					IRSortField[] irSortFields = Util.getIRSortField(pageable);
					// pageNumber is passed as Pageable gives it, which Spring Data counts from
					// zero.
					entitySpecimens = searchUtil.getSearchResults(com.taldetec.ngs.mgc.entities.Specimen.class, searchText, pageable.getPageNumber(), pageable.getPageSize(), searchCriteria, searchFields, userID,
							irSortFields);

				}

				long startTime = Calendar.getInstance().getTimeInMillis();

				logger.info("Converting Specimen Entity to Model");
				// Unlike findAll, only child actions and organization are skipped here, so flags,
				// specimen attributes and user are converted for search results.
				Set<ConversionOptions> conversionOptions = new HashSet<>();
				conversionOptions.add(ConversionOptions.IGNORE_CHILD_ACTIONS);
				conversionOptions.add(ConversionOptions.IGNORE_ORGANIZATION_CONVERSION);
				if (entitySpecimens != null && !entitySpecimens.isEmpty()) {
					for (com.taldetec.ngs.mgc.entities.Specimen entitySpecimen : entitySpecimens) {
						Specimen modelSpecimen = EntityToServiceObject.specimenToServiceObjectSpecimen(entitySpecimen, conversionOptions);
						specimens.add(modelSpecimen);
					}
				}

				// Measures only the conversion loop, not the two queries, because startTime is
				// taken after they finish.
				long totalTime = (Calendar.getInstance().getTimeInMillis() - startTime);
				logger.info("Conversion took:" + totalTime + " milliseconds");
				logger.info("Total specimen found in search results : " + specimens.size());
			} catch (ParseException e) {
				logger.error("InvalidSearchQueryException " + e.getMessage(), e);
				throw Util.getErrorCodeException("30013", logger, e);

			} catch (IOException e) {
				logger.error("IOException " + e.getMessage(), e);
				throw Util.getErrorCodeException("30012", logger, e);
			} catch (Exception e) {
				logger.error("Exception " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
			}
		}
		Page<Specimen> page = new PageImpl<Specimen>(specimens, pageable, totalCnt);
		return page;
	}

	/**
	 * Delegates to specimenServiceHelper.save with the requesting user's id. There is no catch
	 * here, so whatever the helper throws reaches the caller as it is.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Specimen save(Specimen specimen) {
		AuthenticatedUser authenticatedUser = Util.getRequestor();
		String userID = authenticatedUser.getId();
		Specimen modelSpecimen = specimenServiceHelper.save(specimen, userID);
		return modelSpecimen;
	}

	/**
	 * A null argument returns false, and a null id raises IllegalArgumentException. Either a null
	 * entity or a not-found exception, direct or wrapped, returns false, and only other database
	 * failures raise an error code.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	@Override
	public boolean exists(Specimen withId) {
		if (null != withId) {
			if (null == withId.getId()) {
				logger.error("Specimen id is null");
				throw new IllegalArgumentException("ID is null");
			}
			try {
				com.taldetec.ngs.mgc.entities.Specimen entitySpecimen = specimenDAO.getSpecimenById(withId.getId());
				if (null == entitySpecimen) {
					return false;
				} else {
					return true;
				}
			} catch (GRDatabaseException e) {
				// Not-found can arrive wrapped as the cause of a GRDatabaseException. Checking the
				// cause keeps such a case returning false instead of raising a database error.
				if (e.getCause() instanceof GREntityNotFoundException) {
					logger.info("Specimen not found for given id " + withId.getId());
					return false;
				}
				logger.error("GRDatabaseException : " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
			} catch (GREntityNotFoundException e) {
				logger.info("Specimen not found for given id " + withId.getId());
				return false;
			}
		}
		return false;
	}

	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	@AuthorizeEntity
	public Specimen findOne(Specimen withId) {
		return populateSpecimenWithId(withId);
	}

	/**
	 * A null argument or a null id raises IllegalArgumentException. A missing specimen maps to
	 * SPECIMENNOTFOUND_ERROR_CODE. The conversion runs with default options.
	 */
	private Specimen populateSpecimenWithId(Specimen withId) {
		logger.info("Inside populateSpecimenWithId withId: " + withId);
		Specimen modelSpecimen = null;
		if (withId != null) {
			if (withId.getId() == null) {
				throw new IllegalArgumentException("Specimen ID is null ");
			}
			try {
				com.taldetec.ngs.mgc.entities.Specimen entitySpecimen = specimenDAO.getSpecimenById(withId.getId());
				modelSpecimen = EntityToServiceObject.specimenToServiceObjectSpecimen(entitySpecimen);

			} catch (GRDatabaseException e) {
				logger.error("GRDatabaseException : " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
			} catch (GREntityNotFoundException e) {
				logger.error("GREntityNotFoundException : " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE.getValue(), logger, e);
			}
			logger.info("Exiting populateSpecimenWithId");
			return modelSpecimen;
		}

		throw new IllegalArgumentException("Specimene Object is null ");
	}

	/**
	 * The object validated is the raw search string. Any error is raised as a ValidationException
	 * bound to an empty Specimen.
	 */
	private static void validateSearchText(Object object) throws ValidationException {
		SearchTextValidator searchTextValidator = new SearchTextValidator();
		// The object name SpecimenSearchCriteria is the name recorded on any errors the validator
		// reports.
		BeanPropertyBindingResult result = new BeanPropertyBindingResult(object, "SpecimenSearchCriteria");
		// ValidationUtils.invokeValidator first asks the validator whether it supports the
		// object's class, and throws IllegalArgumentException if it does not.
		ValidationUtils.invokeValidator(searchTextValidator, object, result);
		if (result.hasErrors()) {
			Specimen specimen = new Specimen();
			throw new ValidationException(specimen, result);
		}
	}

	/**
	 * A null argument or null id returns null without touching any flag. Otherwise the flag is
	 * attached first and the specimen is read again, so the returned model reflects the change.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Specimen setFlag(Specimen specimen) {
		Specimen modelSpecimen = null;
		if (specimen != null && specimen.getId() != null) {
			AuthenticatedUser authenticatedUser = Util.getRequestor();
			String userID = authenticatedUser.getId();
			try {
				consoleEntityFlagDAO.attachFlagToConsoleEntity(com.taldetec.ngs.mgc.entities.Specimen.class, specimen.getId(), userID);
				com.taldetec.ngs.mgc.entities.Specimen entitySpecimen = specimenDAO.getSpecimenById(specimen.getId());
				modelSpecimen = EntityToServiceObject.specimenToServiceObjectSpecimen(entitySpecimen);
			} catch (GRDatabaseException e) {
				logger.error("GRDatabaseException : " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
			} catch (GREntityNotFoundException e) {
				logger.error("GREntityNotFoundException : " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE.getValue(), logger, e);
			}
		}
		return modelSpecimen;
	}

	/**
	 * Mirror of setFlag. The flag is detached before the re-read, so the returned model no longer
	 * shows it, and a null argument or id returns null.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Specimen unsetFlag(Specimen specimen) {
		Specimen modelSpecimen = null;
		if (specimen != null && specimen.getId() != null) {
			AuthenticatedUser authenticatedUser = Util.getRequestor();
			String userID = authenticatedUser.getId();
			try {
				consoleEntityFlagDAO.detachFlagFromConsoleEntity(com.taldetec.ngs.mgc.entities.Specimen.class, specimen.getId(), userID);
				com.taldetec.ngs.mgc.entities.Specimen entitySpecimen = specimenDAO.getSpecimenById(specimen.getId());
				modelSpecimen = EntityToServiceObject.specimenToServiceObjectSpecimen(entitySpecimen);
			} catch (GRDatabaseException e) {
				logger.error("GRDatabaseException : " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
			} catch (GREntityNotFoundException e) {
				logger.error("GREntityNotFoundException : " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE.getValue(), logger, e);
			}
		}
		return modelSpecimen;
	}

	/**
	 * A null argument, or an id that is null or empty, raises ILLEGAL_PARAMS before any lookup.
	 * The audited specimen is loaded before the trail, so a missing specimen raises
	 * SPECIMENNOTFOUND_ERROR_CODE and no trail is read.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public SpecimenAuditLog getAuditLog(Specimen specimen) {
		logger.info("== Inside getAuditLog(Specimen specimen) == ");
		if (specimen == null) {
			logger.error(" ** ILLEGAL_PARAMS Specimen Object is NULL");
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS.getValue(), logger, null);
		}
		if (specimen.getId() == null || specimen.getId().isEmpty()) {
			logger.error(" ** ILLEGAL_PARAMS Specimen ID is NULL");
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS.getValue(), logger, null);
		}

		SpecimenAuditLog specimenAuditLog = new SpecimenAuditLog();
		specimenAuditLog.setAudited(populateSpecimenWithId(specimen));
		// A null trail list leaves events empty rather than failing.
		List<SpecimenAuditTrail> specimenAuditTrails = specimenAuditHelper.getSpecimenAudit(specimen.getId());
		List<AuditLogEvent> events = new ArrayList<>();
		if (specimenAuditTrails != null)
			for (SpecimenAuditTrail specimenAuditTrail : specimenAuditTrails) {
				// Trail entries without details have nothing to show and are skipped, not
				// converted.
				if (specimenAuditTrail.getDetails() == null || specimenAuditTrail.getDetails().isEmpty()) {
					logger.warn("SpecimenAuditTrail's 'detail' object is NULL or empty hence ignoring! RevisionNumber:" + specimenAuditTrail.getRevisionNumber());
					continue;
				}
				events.add(EntityToServiceObject.specimenAuditTrailToServiceObjectAuditLogEvent(specimenAuditTrail));
			}
		specimenAuditLog.setEvents(events);
		logger.info("== Exiting getAuditLog(Specimen specimen) == ");
		return specimenAuditLog;
	}

	/**
	 * Checks the argument the same way as getAuditLog, loads the entity and its trail, renders the
	 * PDF and wraps the resulting path.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public SpecimenAuditLogFile getAuditLogFile(Specimen specimen) {
		logger.info("== Inside getAuditLogFile(..) ==");

		if (specimen == null) {
			logger.error(" ** ILLEGAL_PARAMS Specimen Object is NULL");
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS.getValue(), logger, null);
		}

		if (specimen.getId() == null || specimen.getId().isEmpty()) {
			logger.error(" ** ILLEGAL_PARAMS Specimen ID is NULL");
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS.getValue(), logger, null);
		}

		com.taldetec.ngs.mgc.entities.Specimen entitySpecimen = null;
		try {
			// The entity itself, not a model, is needed because the report conversion works on
			// entities.
			entitySpecimen = specimenDAO.getSpecimenById(specimen.getId());
		} catch (GREntityNotFoundException e) {
			logger.info("GREntityNotFoundException Excetion while fetching Entity Specimen");
			throw Util.getErrorCodeException(EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE.getValue(), logger, e);
		} catch (GRDatabaseException e) {
			logger.info("GRDatabaseException Excetion while fetching Entity Specimen");
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		}

		List<SpecimenAuditTrail> specimenAuditTrails = specimenAuditHelper.getSpecimenAudit(specimen.getId());

		String pdfFilePath = generatePDFForSpecimenAuditLog(entitySpecimen, specimenAuditTrails);
		logger.info("SpecimenAuditLog PDF File Path ::: " + pdfFilePath);

		SpecimenAuditLogFileImpl specimenAuditLogFile = new SpecimenAuditLogFileImpl();

		File file = new File(pdfFilePath);
		// File.length() gives 0 when the file does not exist.
		Long length = file.length();
		logger.info("Specimen Audit Log Length :: " + length);

		// The returned id is the full path of the PDF on disk, and the name is its last part, the
		// specimen name followed by .pdf.
		specimenAuditLogFile.setId(pdfFilePath);
		specimenAuditLogFile.setLength(length);
		logger.info("Specimen Audit Log Name :: " + file.getName());
		specimenAuditLogFile.setName(file.getName());
		logger.info("PDF File Path is:" + pdfFilePath);
		logger.info("== Exiting getAuditLogFile(..) == ");

		return specimenAuditLogFile;
	}

	/**
	 * Generate Specimen Audit Log in PDF format using reporting-support's API.
	 * 
	 * @param specimen
	 * @param specimenAuditTrails
	 * @return path of the generated PDF
	 */
	private String generatePDFForSpecimenAuditLog(com.taldetec.ngs.mgc.entities.Specimen specimen, List<SpecimenAuditTrail> specimenAuditTrails) {
		logger.info("Inside generatePDFForSpecimenAuditLog");
		// The storage location depends on the requesting user's organization, so both lookups must
		// succeed before a path can be built.
		User user = getUserById(Util.getRequestor().getId());
		UserGroup organization = getOrganization(user.getOrganizationId());

		// convert SampleAuditLog Object to IonReport Object
		logger.info("Converting SpecimenAuditLog object to IonReport");
		// On a data-access failure the stack trace is printed and ionReport stays null, and report
		// generation still goes ahead with that null value.
		IonFinalReport ionReport = null;
		try {
			ionReport = specimenAuditHelper.convertSpecimenAuditLogToIonReport(specimen, specimenAuditTrails);
		} catch (GRDatabaseException | GREntityNotFoundException e1) {
			e1.printStackTrace();
		}
		logger.info("Conversion completed");

		// path to generate audit log temporarily
		String pathToStoreSampleAuditLog = Util.getPathToStoreSampleAuditLog(organization.getGroupName());

		// append temporary path by -> unique directory -> reportName -> .pdf
		// extension
		String auditLogDirectory = pathToStoreSampleAuditLog + UUID.randomUUID() + File.separator;
		pathToStoreSampleAuditLog = auditLogDirectory + specimen.getName() + ".pdf";

		// The specimen name is stored data and is joined straight into a path, so it may hold
		// "../" or separators. With name "../x", the path "<dir>/../x.pdf" resolves to
		// "<base>/x.pdf", which is outside "<dir>/", so the request is rejected before any file is
		// written.
		if (!isInsideDirectory(auditLogDirectory, pathToStoreSampleAuditLog)) {
			logger.error(" ** ILLEGAL_PARAMS Specimen name does not resolve to a file inside the audit log directory");
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS.getValue(), logger, null);
		}

		logger.info("Temporary path to save PDF set to : " + pathToStoreSampleAuditLog);

		long startTime = Calendar.getInstance().getTimeInMillis();

		logger.info("Calling reporting-support project's API to generate PDF, start time is " + startTime);

		try {
			// A false return is thrown inside the try, and the catch rethrows it with the same
			// SPECIMEN_AUDIT_LOG_EXCEPTION code.
			boolean reportGenerated = birtReportManager.generateReport("SampleAuditLog.rptdesign", pathToStoreSampleAuditLog, ionReport);

			if (!reportGenerated) {
				logger.error("Error generating PDF : PDF_EXCEPTION : SPECIMEN_AUDIT_LOG_EXCEPTION" + " : value of reportGenerated: " + reportGenerated);
				throw Util.getErrorCodeException(EConstant.AuditExceptions.SPECIMEN_AUDIT_LOG_EXCEPTION.getValue(), logger, null);
			}
		} catch (Exception e) {
			logger.error("Error generating PDF : PDF_EXCEPTION : SPECIMEN_AUDIT_LOG_EXCEPTION" + " : " + e.getMessage());
			throw Util.getErrorCodeException(EConstant.AuditExceptions.SPECIMEN_AUDIT_LOG_EXCEPTION.getValue(), logger, e);
		}

		// Holds the elapsed milliseconds of the generateReport call, not a clock time.
		long endTime = Calendar.getInstance().getTimeInMillis() - startTime;

		logger.info("** reporting-support's API took " + endTime + " milliseconds to generate PDF ** ");
		logger.info("Exiting generatePDFForSpecimenAuditLog");

		return pathToStoreSampleAuditLog;
	}

	/**
	 * Returns true only when path resolves under directory. A separator is added to the canonical
	 * base so a sibling such as "/tmp/ab2" does not pass as lying inside "/tmp/ab". Canonical
	 * paths resolve ".." and links before the comparison. An IOException returns false, so a path
	 * that cannot be resolved is treated as outside.
	 */
	private static boolean isInsideDirectory(String directory, String path) {
		try {
			// getCanonicalPath returns no trailing separator for a directory, which is why one is
			// appended before the prefix test.
			String base = new File(directory).getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			logger.error("IOException " + e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Missing user maps to USER_NOTFOUND; other data-access failures map to GRDATABASE_EXCEPTION.
	 */
	private User getUserById(String userId) {
		logger.info("Inside getUserById");
		User user = null;

		try {
			user = userDAO.getUserById(userId);

		} catch (GRDatabaseException e) {
			logger.error(e, e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error(e, e);
			throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger, e);
		}
		logger.info("Exiting getUserById");

		return user;

	}

	/**
	 * returns user's organization
	 */
	private UserGroup getOrganization(String orgId) {
		logger.info("Inside getOrganization");
		UserGroup userOrganization = null;

		try {
			userOrganization = userGroupDAO.getGroupById(orgId);

		} catch (GRDatabaseException e) {
			logger.error(e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error(e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.UserGroupErrorCodeExcpetion.USERGROUPNOTFOUND_ERROR_CODE.getValue(), logger, e);
		}
		logger.info("Exiting getOrganization");

		return userOrganization;
	}

	/**
	 * Moves a specimen to LOCKED. A specimen that is already locked is refused; the status is
	 * compared ignoring case. A null argument or null id returns null and nothing is changed.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public Specimen lock(Specimen specimen) {
		Specimen modelSpecimen = null;
		if (specimen != null && specimen.getId() != null) {
			try {
				com.taldetec.ngs.mgc.entities.Specimen entitySpecimen = specimenDAO.getSpecimenById(specimen.getId());
				// A null status would make equalsIgnoreCase throw a NullPointerException, which
				// the final catch turns into FATAL_ERROR.
				String specimenStatus = entitySpecimen.getStatus();
				if (specimenStatus.equalsIgnoreCase(Constants.SampleStatus.LOCKED.toString())) {
					// This throw is inside the try, so the final catch(Exception) rethrows it
					// under FATAL_ERROR. Callers therefore see FATAL_ERROR, not
					// SPECIMEN_STATUS_LOCKED.
					throw Util.getErrorCodeException(EConstant.SpecimenServiceExceptions.SPECIMEN_STATUS_LOCKED.getValue(), logger, null);
				}
				entitySpecimen.setStatus(Constants.SampleStatus.LOCKED.toString());
				// The status change is persisted before conversion, so the returned model shows
				// LOCKED.
				specimenDAO.saveOrUpdate(entitySpecimen);
				modelSpecimen = EntityToServiceObject.specimenToServiceObjectSpecimen(entitySpecimen);

			} catch (GRDatabaseException e) {
				logger.error("GRDatabaseException : " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
			} catch (GREntityNotFoundException e) {
				logger.error("GREntityNotFoundException : " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE.getValue(), logger, e);
			} catch (Exception e) {
				logger.error(e, e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
			}
		}
		return modelSpecimen;
	}

	/**
	 * Returns a sample batch file built from the fixed path in VersionConstant. If that path is
	 * not absolute, File resolves it against the process working directory. A missing file raises
	 * BATCH_SPECIMEN_FILE_NOT_EXIST.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public BatchSpecimenFile getBatchImportFileExample() {
		BatchSpecimenFile batchSpecimenFile = null;
		File fSpecimenFile = new File(VersionConstant.SAMPLE_BATCH_SPECIMEN_FILE_NAME);
		if (fSpecimenFile.exists()) {
			batchSpecimenFile = specimenServiceHelper.getBatchSpecimenFile(fSpecimenFile);
		} else {
			logger.error("Sample Batch Specimen File does not exist !!!");
			throw Util.getErrorCodeException(EConstant.SpecimenServiceExceptions.BATCH_SPECIMEN_FILE_NOT_EXIST.getValue(), logger, null);
		}
		return batchSpecimenFile;
	}

	/**
	 * The catch rethrows unchanged. The cleanup sits in finally, so the uploaded CSV is removed
	 * and its record marked INVALID whether the helper returns or throws.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public Specimens process(BatchSpecimenFile batchSpecimenFile) {
		AuthenticatedUser authenticatedUser = Util.getRequestor();
		String userID = authenticatedUser.getId();
		try {
			Specimens sps = specimenServiceHelper.process(batchSpecimenFile, userID);
			return sps;
		} catch (Exception e) {
			throw e;
		} finally {
			// An id that is null, empty or only whitespace skips the cleanup, because there is no
			// IRFile to look up.
			if (batchSpecimenFile != null && batchSpecimenFile.getId() != null && !batchSpecimenFile.getId().trim().isEmpty()) {
				deleteCSVFile(batchSpecimenFile.getId());
			}
		}
	}

	/**
	 * Same cleanup pattern as process, but the helper returns a per-item result instead of the
	 * created specimens.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public BatchSpecimenResult processBatch(BatchSpecimenFile batchSpecimenFile) {
		AuthenticatedUser authenticatedUser = Util.getRequestor();
		String userID = authenticatedUser.getId();
		try {
			BatchSpecimenResult batchSpecimenResult = specimenServiceHelper.processBatchFile(batchSpecimenFile, userID);
			return batchSpecimenResult;
		} catch (Exception e) {
			throw e;
		} finally {
			if (batchSpecimenFile != null && batchSpecimenFile.getId() != null && !batchSpecimenFile.getId().trim().isEmpty()) {
				deleteCSVFile(batchSpecimenFile.getId());
			}
		}

	}

	/**
	 * Validates the uploaded file by id. On failure the CSV is removed and the exception rethrown.
	 * On success it is not removed here, and the helper's returned object replaces the argument. A
	 * null argument or an empty id raises NULL_BATCH_USER_FILE_OBJECT.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public BatchSpecimenFile getBatchSpecimenFile(BatchSpecimenFile withId) {
		if (withId != null && withId.getId() != null && !withId.getId().isEmpty()) {
			try {
				withId = specimenServiceHelper.validateBatchSpecimenFile(withId);
			} catch (Exception e) {
				deleteCSVFile(withId.getId());
				throw e;
			}
		} else {
			throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.NULL_BATCH_USER_FILE_OBJECT.getValue(), logger, null);
		}
		return withId;
	}

	/**
	 * Marks the IRFile INVALID before removing the file from disk, so the record is never left
	 * valid while its file is gone. The parent directory is deleted after the file. File.delete
	 * does not remove a directory that still has entries, so the parent goes only if it is left
	 * empty. Lookup and save failures are only logged, so this cleanup never replaces the
	 * exception that triggered it.
	 */
	private void deleteCSVFile(String irFileId) {
		try {
			IRFile irFile = irFileDAO.getIRFileById(irFileId);
			irFile.setStatus(FileValidationStatus.INVALID.toString());
			irFileDAO.saveOrUpdate(irFile);
			File f = new File(irFile.getFilePathWithFileName());
			if (f.exists()) {
				f.delete();
				f.getParentFile().delete();
			}

		} catch (GRDatabaseException e) {
			logger.warn(e);
		} catch (GREntityNotFoundException e) {
			logger.warn(e);
		}

	}

	/**
	 * Offers DELETE only when no specimen in the set has a RUNNING analysis and none is a demo
	 * specimen, and otherwise returns an empty list. For ids A and B with B running, the loop
	 * stops at B and the result is empty.
	 */
	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public List<SpecimensAction> getBatchActions(Specimens objectsWithIds) {
		List<SpecimensAction> specimenActionsList = new ArrayList<SpecimensAction>();
		String[] containerStatus = { Constants.ContainerStatus.RUNNING.getValue() };
		Set<String> specimenIdsInRunningState = specimenServiceHelper.getAnalysisRunningOnSpecimenIdsSet(containerStatus);
		boolean isAnalysisRunningOnSpecimen = false;
		for (Specimen specimen : objectsWithIds) {
			// A null running set counts as no running analysis.
			if (null != specimenIdsInRunningState && specimenIdsInRunningState.contains(specimen.getId())) {
				isAnalysisRunningOnSpecimen = true;
				break;
			}
		}

		// Because of the short-circuit, the demo check and its DAO lookups run only when nothing
		// in the set is running.
		if (!isAnalysisRunningOnSpecimen && !isDemoSample(objectsWithIds)) {
			specimenActionsList.add(SpecimensAction.DELETE);
		}
		return specimenActionsList;
	}

	/**
	 * Stops at the first demo specimen. A null entity counts as not demo, but any lookup failure
	 * aborts the whole check with an error code instead of returning false.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	private boolean isDemoSample(Specimens objectsWithIds) {
		boolean isDemoSample = false;
		for (Specimen specimen : objectsWithIds) {
			try {
				com.taldetec.ngs.mgc.entities.Specimen entitySpecimen = specimenDAO.getSpecimenById(specimen.getId());
				if (null != entitySpecimen) {
					if (entitySpecimen.isDemoSpecimen())
						isDemoSample = true;
				}

			} catch (GRDatabaseException e) {
				logger.error("GRDatabaseException : " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
			} catch (GREntityNotFoundException e) {
				logger.error("GREntityNotFoundException : " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE.getValue(), logger, e);
			} catch (Exception e) {
				logger.error(e, e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
			}
			if (isDemoSample) {
				break;
			}
		}
		return isDemoSample;
	}

	/**
	 * Requires ROLE_IMPORT or ROLE_ANALYZE. Each specimen is saved separately and gets either a
	 * success or a failure result, so one bad item does not stop the others. Null or empty input
	 * gives an empty result list.
	 */
	@Override
	@PreAuthorize("hasAnyRole('ROLE_IMPORT','ROLE_ANALYZE')")
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public BatchSpecimenResult save(Specimens specimens) {
		BatchSpecimenResult batchSpecimenResult = new BatchSpecimenResult();
		List<BatchResult.ItemResult<Specimen>> itemResultList = new ArrayList<BatchResult.ItemResult<Specimen>>();
		if (specimens != null && !specimens.isEmpty()) {
			AuthenticatedUser authenticatedUser = Util.getRequestor();
			String userID = authenticatedUser.getId();
			for (Specimen sp : specimens) {
				String errorMessage = "";
				List<String> errorMessages = new ArrayList<String>();
				// Only ErrorCodeException and ValidationException are caught per item. Any other
				// exception leaves the loop and the method.
				try {
					sp = specimenServiceHelper.save(sp, userID);
					BatchResult.ItemSuccessfulResult<Specimen> successResult = new BatchResult.ItemSuccessfulResult<Specimen>(sp);
					itemResultList.add(successResult);
				} catch (ErrorCodeException e) {
					logger.error(e, e);
					// Builds one message in the form "code : localized text".
					errorMessage = e.getErrorCode().getErrorCode() + " : " + Util.getMessage(e.getErrorCode().getErrorCode(), null, null);
					errorMessages.add(errorMessage);
				} catch (ValidationException e) {
					// One message is added for each ObjectError, in the form "code : default
					// message".
					Errors errors = e.getErrors();
					if (errors != null) {
						List<ObjectError> allErrors = errors.getAllErrors();
						if (allErrors != null && !allErrors.isEmpty()) {
							for (int i = 0; i < allErrors.size(); i++) {
								String validationErrorMessage = "";
								ObjectError error = allErrors.get(i);
								validationErrorMessage = error.getCode() + " : " + error.getDefaultMessage();
								errorMessages.add(validationErrorMessage);
							}
						}
					}
					logger.error(errorMessage, e);
				}
				// The list has entries only when one of the catches ran. A ValidationException
				// with two ObjectErrors gives one Error holding two lines, one per code.
				if (errorMessages != null && !errorMessages.isEmpty()) {
					logger.info("errorMessages size :" + errorMessages.size());
					BatchResult.Error error = BatchResult.Error.build(errorMessages);
					// sp is reassigned only when save succeeds, so a failed item carries the
					// specimen as it was passed in.
					BatchResult.ItemFailedResult<Specimen> failedResult = new BatchResult.ItemFailedResult<Specimen>(sp, error);
					itemResultList.add(failedResult);
				}
			}

		}
		batchSpecimenResult.setResults(itemResultList);
		return batchSpecimenResult;
	}

	/**
	 * Refuses specimens with a RUNNING analysis, reports each refusal as a failed item, and passes
	 * the remaining specimens to the storage helper, whose item results are appended after the
	 * refusals.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public BatchSpecimenResult delete(Specimens specimens) {
		logger.info("batch delete starts");
		User user = null;
		BatchSpecimenResult batchSpecimenResult = new BatchSpecimenResult();
		List<BatchResult.ItemResult<Specimen>> itemResultList = new ArrayList<BatchResult.ItemResult<Specimen>>();
		Set<String> specimenIds = new HashSet<String>();
		String[] containerStatus = { Constants.ContainerStatus.RUNNING.getValue() };
		// This lookup runs before the try, so anything it throws is not turned into an error code.
		Set<String> specimenIdsInRunningState = specimenServiceHelper.getAnalysisRunningOnSpecimenIdsSet(containerStatus);
		Set<SpecimenReadset> readSetToBeDeleted = new HashSet<SpecimenReadset>();
		Set<SpecimenReadset> totalReadSetToBeDeleted = new HashSet<SpecimenReadset>();

		try {
			String authenticatedUserId = Util.getRequestor().getId();
			user = userDAO.getUserById(authenticatedUserId);
			Specimens specimensTobeDeleted = new Specimens();
			EasyStorage storage = specimenServiceHelper.getEZStorgaeObject(user);
			if (specimens != null && !specimens.isEmpty()) {
				for (Specimen sp : specimens) {
					specimenIds.add(sp.getId());
				}

			}

			// Read sets are gathered for every requested id before the running check, and the
			// helper later receives this full set together with the filtered specimen list.
			readSetToBeDeleted = specimenServiceHelper.getReadSetsTobeDeleted(specimenIds);
			totalReadSetToBeDeleted.addAll(readSetToBeDeleted);
			if (specimens != null && !specimens.isEmpty()) {
				for (Specimen sp : specimens) {
					String errorMessage = "";
					// Each specimen is added first and removed again only if the check throws.
					// With A and B and B running, B gets a failed result and only A reaches the
					// helper.
					specimensTobeDeleted.add(sp);
					try {
						logger.info("speicmen id is:" + sp.getId());
						specimenServiceHelper.checkAnalysisRunningOnSpecimen(sp, specimenIdsInRunningState);
					} catch (ErrorCodeException e) {
						logger.error(e, e);
						specimensTobeDeleted.remove(sp);
						errorMessage = e.getErrorCode().getErrorCode() + " : " + Util.getMessage(e.getErrorCode().getErrorCode(), null, null);

					}
					// An empty message means the specimen passed the check and stays in the delete
					// set.
					if (!errorMessage.trim().isEmpty()) {
						logger.info("errorMessage :" + errorMessage);
						BatchResult.Error error = BatchResult.Error.build(errorMessage);
						BatchResult.ItemFailedResult<Specimen> failedResult = new BatchResult.ItemFailedResult<Specimen>(sp, error);
						itemResultList.add(failedResult);
					}
				}
			}

			logger.info("totalReadSetToBeDeleted :" + totalReadSetToBeDeleted.size());
			logger.info("specimensTobeDeleted :" + specimensTobeDeleted);
			// The helper's results come after the refusal results, so the list holds the refusals
			// first and then the outcomes of the deletes that were attempted.
			itemResultList.addAll(specimenServiceHelper.deleteReadsetFilesFromEZStorage(user, storage, totalReadSetToBeDeleted, specimensTobeDeleted));
			batchSpecimenResult.setResults(itemResultList);
			logger.info("result is:" + batchSpecimenResult.getResults().toString());

		} catch (GRDatabaseException e) {
			logger.error(e, e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch (Exception e) {
			logger.error(e, e);
			throw Util.getErrorCodeException(EConstant.SpecimenServiceExceptions.FATAL_ERROR.getValue(), logger, e);
		}
		logger.info("batch delete ends");
		return batchSpecimenResult;
	}

	/**
	 * MANUAL and BATCH are always offered. TS_IMPORT is added only when the deployment is not a
	 * cloud deployment.
	 */
	public List<SpecimenDefinitionAction> getSpecimenDefinitionActions() {
		List<SpecimenDefinitionAction> spDefList = new ArrayList<SpecimenDefinitionAction>();
		spDefList.add(SpecimenDefinitionAction.MANUAL);
		spDefList.add(SpecimenDefinitionAction.BATCH);
		if (!comergentUtil.isCloudDeployment()) {
			spDefList.add(SpecimenDefinitionAction.TS_IMPORT);
		}
		return spDefList;
	}

}
