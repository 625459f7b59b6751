/*
 * Serves final report templates: existence checks, paged search, save, load, delete, lock, and
 * listing the sections of the default template. Each operation loads or writes ReportTemplate
 * entities through ReportTemplateDAO. EntityToServiceObject and ServiceObjectToEntity convert
 * between those entities and FinalReportTemplate service objects. Database and lookup failures are
 * logged and rethrown as ErrorCodeException through Util.getErrorCodeException, with generic or
 * template-specific codes. The stored status string (DELETED, LOCKED, PUBLISHED) and the
 * factory-provided flag decide what a caller may see, delete or lock. Reads run in read-only
 * transactions and save, delete and lock in writable ones.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.common.services.model.ApplicationVersion;
import com.taldetec.ionreporter.ir.services.model.impl.DefaultFinalReportTemplate;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.ir.services.util.ServiceObjectToEntity;
import com.taldetec.ionreporter.ir.services.validators.FinalReportTemplateValidator;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.services.aop.AuthorizeEntity;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.util.FolderAccessMap;
import com.taldetec.ngs.dataaccess.spring.util.IRSortField;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.dataaccess.spring.util.SearchUtil;
import com.taldetec.ngs.dataaccess.util.Serializer;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReportTemplateDAO;
import com.taldetec.ngs.ver.entities.ReportTemplate;
import com.pelrotra.iontorrent.ionreporter.ir.services.ApplicationVersionableCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.FinalReportTemplateSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.FinalReportTemplateService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FinalReportSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FinalReportTemplate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.lucene.queryParser.ParseException;
import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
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
 * Spring registers this class under the bean name "finalReportTemplateService". Its collaborators
 * are injected into fields, so they are null until Spring has wired the instance.
 */
@Service("finalReportTemplateService")
public class FinalReportTemplateServiceImpl implements
		FinalReportTemplateService {

	/** Standard logger. */
	private static Logger logger = Logger
			.getLogger(FinalReportTemplateServiceImpl.class);

	@Autowired
	private FolderAccessMap folderAccessMap;

	/**
	 * Runs both the count query and the page query in findByCriteria, each scoped by the
	 * requesting user's id.
	 */
	@Autowired
	private SearchUtil searchUtil;

	/**
	 * The only store for ReportTemplate entities here. It also supplies the Hibernate session that
	 * findByCriteria builds its Criteria on.
	 */
	@Autowired
	private ReportTemplateDAO reportTemplateDAO;

	/**
	 * Applied by validate before every save.
	 */
	@Autowired
	private FinalReportTemplateValidator finalReportTemplateValidator;

	/**
	 * Supplies the application version stamped on newly created templates, and the version used to
	 * look up the default template in findAllSections.
	 */
	@Autowired
	private LatestVersionProvider latestVersionProvider;

	public FinalReportTemplateServiceImpl() {
		super();
	}

	/**
	 * Returns false for a template that cannot be found, or whose stored status equals DELETED
	 * ignoring case. A null object or a null id throws IllegalArgumentException, while an empty id
	 * is still passed to the DAO.
	 */
	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public boolean exists(FinalReportTemplate withId) {

		if (withId != null) {

			if (withId.getId() == null)
				throw new IllegalArgumentException(
						"FinalReportTemplate Id is null");

			try {
				ReportTemplate reportTemplate = reportTemplateDAO
						.getReportTemplateById(withId.getId());

				if (reportTemplate == null
						|| Constants.GenericPublishStatus.DELETED.getValue()
								.equalsIgnoreCase(reportTemplate.getStatus()))
					return false;
				else
					return true;
			}
			catch (GRDatabaseException e) {
				// A not-found result can arrive wrapped as the cause of a GRDatabaseException. It
				// must still mean false and not become a database error code.
				if (e.getCause() instanceof GREntityNotFoundException) {
					logger.info("FinalReportTemplate not found for given id "
							+ withId.getId());
					return false;
				}
				// Any other database failure is not read as absence. It is logged and rethrown
				// under the generic database error code.
				logger.error("GRDatabaseException : " + e.getMessage(), e);
				throw Util.getErrorCodeException(
						EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
								.getValue(), logger, e);
			}
			catch (GREntityNotFoundException e) {
				logger.info("FinalReportTemplate not found for given id "
						+ withId.getId());
				return false;
			}
		} else
			throw new IllegalArgumentException("FinalReportTemplate Object Id is null");
	}

	/**
	 * Returns one page of non-deleted templates, limited to one application version when the
	 * criteria carry one. A null criteria skips both queries and yields an empty page with total
	 * 0. The count from the first query becomes the page total. With 25 matches and a page size of
	 * 10, the page reports 25 elements over 3 pages, whatever number of rows the page query
	 * returned.
	 */
	@SuppressWarnings("unchecked")
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Page<FinalReportTemplate> findByCriteria(FinalReportTemplateSearchCriteria criteria,
			Pageable pageable) {

		int totalCnt = 0;
		List<FinalReportTemplate> finalReportTemplates = new ArrayList<FinalReportTemplate>();
		List<ReportTemplate> enityReportTemplates = null;

		// The requesting user's id is read once and given to both searchUtil calls. The count and
		// the rows are therefore scoped to the same user.
		AuthenticatedUser authenticatedUser = Util.getRequestor();
		String userID = authenticatedUser.getId();

		if (null != criteria) {
			try {
				Criteria criteriaTotal = reportTemplateDAO.getCurrentSession().createCriteria(
						ReportTemplate.class);
				// The count query and the page query must apply the same filters (not deleted,
				// same version). Otherwise the page total disagrees with the rows actually paged.
				criteriaTotal.add(Restrictions.ne("status",
						Constants.GenericPublishStatus.DELETED.toString()));
				addVersionToHibernateCriteria(criteriaTotal, criteria);
				totalCnt = searchUtil.getSearchResultCount(
						ReportTemplate.class, null, criteriaTotal, null, userID);

				// When nothing matches, the page query is skipped and the result is an empty page.
				if (totalCnt > 0) {
					Criteria criteria1 = reportTemplateDAO.getCurrentSession().createCriteria(
							ReportTemplate.class);
					addVersionToHibernateCriteria(criteria1, criteria);

					criteria1.add(Restrictions.ne("status",
							Constants.GenericPublishStatus.DELETED.toString()));

					// The sort order comes from the pageable and applies only to the page query.
					// The count query takes no sort fields.
					IRSortField[] irSortFields = Util
							.getIRSortField(pageable);

					// The page number and page size from the pageable are passed to searchUtil
					// unchanged.
					enityReportTemplates = searchUtil.getSearchResults(
							ReportTemplate.class, null,
							pageable.getPageNumber(), pageable.getPageSize(),
							criteria1, null, userID, irSortFields);

			}

			// Entities are mapped to service objects in the order the search returned them. A null
			// or empty row list leaves the list empty, even though totalCnt may be positive.
			if ((enityReportTemplates != null)
					&& !(enityReportTemplates.isEmpty())) {
				for (ReportTemplate reportTemplate : enityReportTemplates) {
					finalReportTemplates
							.add(EntityToServiceObject
									.reportTemplatetoServiceObjectFinalReportTemplate(reportTemplate));
				}
			}
		}
		catch (ParseException e) {
			// Parse failures and I/O failures from the search get separate fixed codes. Both are
			// logged before being rethrown.
			logger.error("ParseException " + e.getMessage(), e);
			throw Util.getErrorCodeException(
					"30013",
					logger, e);
		}
		catch (IOException e) {
			logger.error("IOException " + e.getMessage(), e);
			throw Util.getErrorCodeException(
					"30012", logger, e);
		}
		}
		// The page is built on every path that does not throw, including a null criteria. In that
		// case the list is empty and the total is 0.
		Page<FinalReportTemplate> page = new PageImpl<FinalReportTemplate>(finalReportTemplates, pageable, totalCnt);
		return page;
	}

	/**
	 * Filters by application version only when both the version and its id are set. Otherwise
	 * templates of all versions match. The same criteria object is returned for chaining.
	 */
	private Criteria addVersionToHibernateCriteria(Criteria hibernateCriteria, ApplicationVersionableCriteria irCriteria) {

		ApplicationVersion appVersion = irCriteria.getApplicationVersion();

		if(null != appVersion && null != appVersion.getId())
		{
			// The restriction compares against the id property of the entity's appVersion
			// association.
			hibernateCriteria.add(Restrictions.eq("appVersion.id", appVersion.getId()));
		}

		return hibernateCriteria;
	}

	/**
	 * Validates the template, then updates it when its id names a stored template, or creates it
	 * when the id is null or empty. An id that matches nothing fails with
	 * FINALREPORTTEMPLATE_NOTFOUND; it does not fall back to a create. Returns the saved entity
	 * mapped back to a service object, which carries the type, version and status defaults applied
	 * on create.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public FinalReportTemplate save(FinalReportTemplate template) {

		ReportTemplate entityReportTemplate = null;
		FinalReportTemplate finalReportTemplate;

		// Validation runs before any lookup, so an invalid template throws ValidationException
		// without touching the store.
		validate(template);

		ReportTemplate reportTemplateForEdit = null;

		String userId = Util.getRequestor().getId();

		// Only a non-empty id triggers a lookup. The loaded entity is later what selects update
		// over create.
		if ((template.getId() != null) && !(template.getId().isEmpty())) {

			try {
				reportTemplateForEdit = reportTemplateDAO.getReportTemplateById(template.getId());
			} catch (GRDatabaseException e) {
				logger.error("GRDatabaseException occured " + e.getMessage(), e);
				throw Util
						.getErrorCodeException(
								EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
										.getValue(), logger, e);
			} catch (GREntityNotFoundException e) {
				logger.error("GREntityNotFoundException occured "
						+ e.getMessage(), e);
				throw Util
						.getErrorCodeException(
								EConstant.FinalReportTemplateServiceExceptions.FINALREPORTTEMPLATE_NOTFOUND
										.getValue(), logger, e);
			}
			catch (Exception e) {
				logger.error("Exception :: " , e);
				throw Util.getErrorCodeException(
						EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(),
						logger, e);
			}

		}

		// The mapper receives the loaded entity (or null), so the entity id decides below whether
		// this is a new record.
		entityReportTemplate = ServiceObjectToEntity
				.serviceObjectToReportTemplate(template, reportTemplateForEdit);

		try {
			// New templates are never factory provided, get type "MG" and the latest application
			// version, and default to PUBLISHED. A status already set by the mapper is kept.
			if (entityReportTemplate.getId() == null) {
				// If we are creating a new template
				entityReportTemplate.setFactoryProvided(false);
				entityReportTemplate
						.setType("MG");
				entityReportTemplate
						.setAppVersion(latestVersionProvider
								.getLatestVersion());
				if(entityReportTemplate.getStatus() == null){
					entityReportTemplate
							.setStatus(Constants.GenericPublishStatus.PUBLISHED
									.getValue());
				}
			}

			// Whether a stored entity was loaded, not the id, picks update versus create. Only
			// create records the requesting user.
			if (null != reportTemplateForEdit) {

				// updating the existing template
				reportTemplateDAO.saveOrUpdate(entityReportTemplate);
			} else {

				reportTemplateDAO.saveReportTemplate(entityReportTemplate, userId);
			}
		} catch (GRUniqueConstraintViolationException e) {
			logger.error("GRUniqueConstraintViolationException occured "
					+ e.getMessage(), e);
			throw Util
					.getErrorCodeException(
							EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION
									.getValue(), logger, e);
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException occured " + e.getMessage(), e);
			throw Util
					.getErrorCodeException(
							EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
									.getValue(), logger, e);
		}
		catch (Exception e) {
			logger.error("Exception :: " , e);
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(),
					logger, e);
		}

		// The mapping back happens outside the try. An exception thrown here propagates without
		// being turned into an error code.
		finalReportTemplate = EntityToServiceObject.reportTemplatetoServiceObjectFinalReportTemplate(entityReportTemplate);

		return finalReportTemplate;
	}

	/**
	 * Runs the validator into a binding result and throws ValidationException carrying all field
	 * errors at once, not just the first.
	 */
	private void validate(FinalReportTemplate finalReportTemplate) {

		BeanPropertyBindingResult errors = new BeanPropertyBindingResult(finalReportTemplate,
				"FinalReportTemplate");
		// Spring's ValidationUtils throws IllegalArgumentException here if the validator does not
		// support the object's class. Field errors themselves are only collected into errors.
		ValidationUtils.invokeValidator(finalReportTemplateValidator,
				finalReportTemplate, errors);
		if (errors.hasErrors()) {
			throw new ValidationException(finalReportTemplate, errors);
		}
	}

	/**
	 * Loads one template by id and maps it, with no status check. Unlike exists, it can therefore
	 * return a template whose status is DELETED, and a missing template raises
	 * FINALREPORTTEMPLATE_NOTFOUND rather than returning false. A null object or null id throws
	 * IllegalArgumentException. An empty id skips the lookup and returns null.
	 */
	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	@AuthorizeEntity
	public FinalReportTemplate findOne(FinalReportTemplate finalReportObj) {

		FinalReportTemplate finalReportTemplate = null;

		if (finalReportObj != null) {

			if (finalReportObj.getId() == null) {
				throw new IllegalArgumentException("FinalReportTemplate ID is null ");
			} else if ((finalReportObj.getId() != null)
					&& !(finalReportObj.getId().isEmpty())) {

				try {
					ReportTemplate entityFinalReportTemplate = reportTemplateDAO
							.getReportTemplateById(finalReportObj.getId());

					finalReportTemplate = EntityToServiceObject
							.reportTemplatetoServiceObjectFinalReportTemplate(entityFinalReportTemplate);
				} catch (GRDatabaseException e) {
					logger.error("GRDatabaseException " + e.getMessage(), e);
					throw Util
							.getErrorCodeException(
									EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
											.getValue(), logger, e);
				} catch (GREntityNotFoundException e) {
					logger.error("GREntityNotFoundException " + e.getMessage());
					throw Util
							.getErrorCodeException(
									EConstant.FinalReportTemplateServiceExceptions.FINALREPORTTEMPLATE_NOTFOUND
											.getValue(), logger, e);
				}

			}
		}else{
			throw new IllegalArgumentException("FinalReportTemplate ID is null ");
		}
		return finalReportTemplate;
	}

	/**
	 * Deletes a template only if it is not factory provided and no workflow uses it; each refusal
	 * has its own error code. A null template, null id or empty id is rejected with ILLEGAL_PARAMS
	 * before any lookup.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public void delete(FinalReportTemplate template) {

		logger.info("Entering Report Template delete");
		String LOGGER_ERROR_PREFACE = "++++++++++++ Error in Report Template delete API ++++++++++ ";

		/*** Blank UI Params ***/
		if (null == template || null == template.getId() || template.getId().isEmpty()) {
			logger.error("Illegal UI params "
					+ EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS.getValue());
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS.getValue(),
					null, null);
		}
		try {

			// Absence is handled only by the GREntityNotFoundException catch below, which maps it
			// to FINALREPORTTEMPLATE_NOTFOUND.
			ReportTemplate reportTemplate = reportTemplateDAO
					.getReportTemplateById(template.getId());

			// A null factory flag is treated as not factory provided.
			if (null != reportTemplate.getFactoryProvided()
					&& reportTemplate.getFactoryProvided()) {

				logger.info(LOGGER_ERROR_PREFACE
						+ EConstant.FinalReportTemplateServiceExceptions.FIANLREPORTTEMPLATE_ION_DEFAULT
								.getValue());
				throw Util
						.getErrorCodeException(
								EConstant.FinalReportTemplateServiceExceptions.FIANLREPORTTEMPLATE_ION_DEFAULT
										.getValue(), null, null);

			} else {
				// The workflow check runs only for templates that are not factory provided.
				// Deletion happens only when that check is false.
				boolean isAssociatedToWorkflow = reportTemplateDAO
						.isReportTemplateAssociateWithWorkflow(template
								.getId());

				if (isAssociatedToWorkflow) {
					throw Util
							.getErrorCodeException(
									EConstant.FinalReportTemplateServiceExceptions.FINALREPORTTEMPLATE_DELETE_ERROR
											.getValue(), logger, null);

				} else {

					logger.info("Deleting Report Template Id :: "
							+ template.getId());

					reportTemplateDAO.deleteReportTemplate(reportTemplate.getId());
				}
			}

		} catch (GRUniqueConstraintViolationException e) {

			logger.error("GRUniqueConstraintViolationException occured "
					+ e.getMessage(), e);
			throw Util
					.getErrorCodeException(
							EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION
									.getValue(), logger, e);

		} catch (GRDatabaseException e) {

			logger.error(LOGGER_ERROR_PREFACE
					+ EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
							.getValue());
			throw Util
					.getErrorCodeException(
							EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
									.getValue(), logger, e);

		} catch (GREntityNotFoundException e) {

			logger.error(LOGGER_ERROR_PREFACE
					+ EConstant.FinalReportTemplateServiceExceptions.FINALREPORTTEMPLATE_NOTFOUND
							.getValue());
			throw Util
					.getErrorCodeException(
							EConstant.FinalReportTemplateServiceExceptions.FINALREPORTTEMPLATE_NOTFOUND
									.getValue(), logger, e);

		}catch (ErrorCodeException e) {
			throw e;
		}
		 catch (Exception e) {

			logger.error(LOGGER_ERROR_PREFACE
					+ EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue());
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(),
					logger, e);
		}
		// Reached only after the DAO delete has returned without throwing.
		logger.info("Exiting Report Template delete");
	}

	/**
	 * Sets a template's status to LOCKED and saves it. Three cases are refused, in this order,
	 * each with its own code: already locked, deleted (reported as not found), and factory
	 * provided. A null object or null id throws IllegalArgumentException, while an empty id does
	 * nothing and only logs entry and exit.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	@AuthorizeEntity
	public void lock(FinalReportTemplate template) {

		logger.info("Entering lock()");

		ReportTemplate entityReportTemplate = null;

		if (template != null) {

			if (template.getId() == null) {
				throw new IllegalArgumentException(
						"FinalReportTemplate ID is null ");

			} else if ((template.getId() != null) && !(template.getId().isEmpty())) {

				try {

					entityReportTemplate = reportTemplateDAO.getReportTemplateById(template
							.getId());

					// The status comparison ignores case, matching how exists compares DELETED.
					if (entityReportTemplate.getStatus().equalsIgnoreCase(
							Constants.GenericPublishStatus.LOCKED.getValue())) {
						throw Util
								.getErrorCodeException(
										EConstant.FinalReportTemplateServiceExceptions.FINALREPORTTEMPLATE_STATUS_LOCKED
												.getValue(), logger, null);
					}
					else if (entityReportTemplate.getStatus().equalsIgnoreCase(
							Constants.GenericPublishStatus.DELETED.getValue())) {
						throw Util
								.getErrorCodeException(
										EConstant.FinalReportTemplateServiceExceptions.FINALREPORTTEMPLATE_NOTFOUND
												.getValue(), logger, null);
					}
					else if(null != entityReportTemplate.getFactoryProvided()
							&& entityReportTemplate.getFactoryProvided()){
						throw Util
							.getErrorCodeException(
									EConstant.FinalReportTemplateServiceExceptions.FIANLREPORTTEMPLATE_ION_DEFAULT
											.getValue(), logger, null);
					} else {

						entityReportTemplate
								.setStatus(Constants.GenericPublishStatus.LOCKED
										.getValue());

						// The loaded entity is updated in place and saved, so only its status
						// changes.
						reportTemplateDAO.saveOrUpdate(entityReportTemplate);
					}
				} catch (GRDatabaseException e) {
					logger.error("GRDatabaseException : " + e.getMessage(), e);
					throw Util
							.getErrorCodeException(
									EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
											.getValue(), logger, e);
				}catch (ErrorCodeException e) {
					throw e;
				}catch(Exception e) {
					logger.error("fatal error occured " + e.getMessage(), e);
					throw Util
							.getErrorCodeException(
										EConstant.GenericCodeExcpetion.FATAL_ERROR
												.getValue(), logger, e);
				}
			}
		}
		logger.info("Exiting lock()");
	}

	/**
	 * Lists the sections of the default final report template for the latest application version,
	 * read by deserializing its stored bytes. Returns null when those bytes are null, when
	 * deserialization fails, or when it yields null. Deserialization failures are only logged,
	 * while DAO failures become error codes.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public List<FinalReportSection> findAllSections() {
		List<FinalReportSection> finalReportSections = null;

		try {

			// Get  Sections from Default FinalReportTemplate

			ReportTemplate reportTemplate = reportTemplateDAO
					.getReportTemplateByName(
							Constants.ReportTemplate.defaultFinalReportTemplate
									.getValue(),
							latestVersionProvider.getLatestVersion(), true);

			byte[] template = reportTemplate.getTemplate();

			if (template != null) {

				try {

					// The stored bytes must deserialize to a DefaultFinalReportTemplate. Any other
					// type throws ClassCastException, which none of the catches here handle.
					DefaultFinalReportTemplate defaultFinalReportTemplate = (DefaultFinalReportTemplate) Serializer
							.deserialize(template);

					if (defaultFinalReportTemplate != null) {
						finalReportSections = new ArrayList<FinalReportSection>();
						// Copies the sections into a fresh list, so callers modifying the result
						// do not touch the deserialized template's own list.
						finalReportSections.addAll(defaultFinalReportTemplate.getFinalReportSections());
					}

				} catch (ClassNotFoundException e) {
					// Deserialization failures are logged without the stack trace and are not
					// rethrown. The caller then receives null instead of an error.
					logger.error("ClassNotFoundException :: " + e.getMessage());
				} catch (IOException e) {
					logger.error("IOException :: " + e.getMessage());
				}
			}
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException " + e.getMessage(), e);
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
							.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {
			// A missing default template raises the same not-found code as a missing template in
			// findOne.
			logger.error("GREntityNotFoundException " + e.getMessage());
			throw Util
					.getErrorCodeException(
							EConstant.FinalReportTemplateServiceExceptions.FINALREPORTTEMPLATE_NOTFOUND
									.getValue(), logger, e);
		}
		return finalReportSections;
	}
}
