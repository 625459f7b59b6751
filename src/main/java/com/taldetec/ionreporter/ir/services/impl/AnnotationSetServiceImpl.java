/*
 * Serves annotation sets over stored ReferenceAssembly entities, converting between the two with
 * EntityToServiceObject and ServiceObjectToEntity. findByCriteria counts matches and then fetches
 * one page; save validates, clones or builds an assembly, attaches its annotation sources and, for
 * new sets, adds the genomic reference file, latest app version and PUBLISHED status. delete and
 * lock load the stored assembly, check its factory flag and status, then change the status and
 * call saveOrUpdate, so a delete keeps the record. Data-access exceptions are logged and rethrown
 * as error-code exceptions from Util.getErrorCodeException.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.ir.services.helpers.AnnotationSetHelper;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.ir.services.util.ServiceObjectToEntity;
import com.taldetec.ionreporter.ir.services.validators.AnnotationSetValidator;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.services.aop.AuthorizeEntity;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.ConversionOptions;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.util.FolderAccessMap;
import com.taldetec.ngs.dataaccess.spring.util.IRSortField;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.dataaccess.spring.util.SearchUtil;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnnotationSourceDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceAssemblyDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceFileDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowApplicationTypeDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.ASWorkflowApplicationType;
import com.taldetec.ngs.ver.entities.ReferenceAssembly;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.AnnotationSetSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.AnnotationSetService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSet;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSetStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Species;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
import org.springframework.validation.ValidationUtils;

/**
 * Registered under the bean name "annotationSetService"; every collaborator is field-injected and
 * no field changes per call.
 */
@Service("annotationSetService")
public class AnnotationSetServiceImpl implements AnnotationSetService {

	private static final Logger logger = Logger
			.getLogger(AnnotationSetServiceImpl.class);

	@Autowired
	private SearchUtil searchUtil;

	@Autowired
	private FolderAccessMap folderAccessMap;

	@Autowired
	private ReferenceAssemblyDAO referenceAssemblyDAO;

	@Autowired
	private AnnotationSourceImporter annotationSourceImporter;

	@Autowired
	private AnnotationSourceDAO annotationSourceDAO;

	@Autowired
	private WorkflowApplicationTypeDAO workflowApplicationTypeDAO;

	@Autowired
	private AnnotationSetValidator annotationSetValidator;

	@Autowired
	private ReferenceFileDAO referenceFileDAO;

	@Autowired
	private ContainerDAO containerDAO;

	@Autowired
	private WorkflowDAO workflowDAO;

	@Autowired
	private AnnotationSetHelper annotationSetHelper;

	@Autowired
	private LatestVersionProvider latestVersionProvider;

	/**
	 * Runs two searches with the same fields and user id: a count over everything that matches,
	 * then one page of entities. A fresh Criteria is built from the search criteria for each of
	 * the two calls. A null criteria skips both and returns an empty page with total 0.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Page<AnnotationSet> findByCriteria(
			AnnotationSetSearchCriteria criteria, Pageable pageable) {

		// Stays 0 when criteria is null or nothing matches, and is the total reported by the
		// returned page.
		int totalCnt = 0;
		List<AnnotationSet> annotationSets = new ArrayList<AnnotationSet>();
		AuthenticatedUser authenticatedUser = Util.getRequestor();
		String userID = authenticatedUser.getId();

		if (criteria != null) {

			List<ReferenceAssembly> referenceAssemblies = null;

			try {

				Criteria totalCrit = annotationSetHelper
						.convertToHibCriteria(criteria);
				// The same field array is given to the count and the page query, so both search
				// the same columns.
				String[] searchFields = com.taldetec.ionreporter.ir.services.util.Util
						.getQueryStringArrayForSearchableColumn("annotationSetSearchableColumns");

				totalCnt = searchUtil.getSearchResultCount(
						ReferenceAssembly.class, null, totalCrit, searchFields,
						userID);

				// The page query runs only when the count is positive; otherwise
				// referenceAssemblies stays null and no conversion happens.
				if (totalCnt > 0) {
					Criteria searchCrit = annotationSetHelper
							.convertToHibCriteria(criteria);

					IRSortField[] irSortFields = Util
							.getIRSortField(pageable);
					referenceAssemblies = searchUtil.getSearchResults(
							ReferenceAssembly.class, null,
							pageable.getPageNumber(), pageable.getPageSize(),
							searchCrit, searchFields, userID, irSortFields);
				}
				if(referenceAssemblies!=null && referenceAssemblies.size()>0){
					// One option set is shared by every entry in the list, so all rows are
					// converted with the genome-file and annotation-source IGNORE flags set.
					Set<ConversionOptions> conversionOptionSet = new HashSet<>();
					conversionOptionSet.add(ConversionOptions.IGNORE_GENOME_FILE_CONVERSION);
					conversionOptionSet.add(ConversionOptions.IGNORE_ANNOTATION_SOURCE_CONVERSION);
					for (ReferenceAssembly referenceAssembly : referenceAssemblies) {
						annotationSets.add(EntityToServiceObject.referenceAssemblytoServiceObjectAnnotationSet(referenceAssembly, conversionOptionSet));
					}
				}
			} catch (IOException e) {
				// I/O and Lucene query-parse failures get different error codes, "30012" and
				// "30013", and the original exception is passed along.
				logger.error("IOException occured " + e.getMessage(), e);
				throw Util
						.getErrorCodeException("30012", logger, e);

			} catch (ParseException e) {
				logger.error("ParseException occured " + e.getMessage(), e);
				throw Util
						.getErrorCodeException("30013", logger, e);
			}

		}

		// The total is the full match count, not the list size. For example, with 45 matches and a
		// page size of 20, the page holds up to 20 sets but reports 45 in total.
		Page<AnnotationSet> page = new PageImpl(annotationSets, pageable,
				totalCnt);
		return page;

	}

	/**
	 * A non-empty id means an edit: the stored assembly is cloned under the new name and user, and
	 * then the request is mapped onto it. A null or empty id means a create, which also gets the
	 * default genomic reference, app version and PUBLISHED status. After saving, the id and status
	 * are copied back from the entity. So a new set is returned as PUBLISHED even though it was
	 * PENDING during validation.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public AnnotationSet save(AnnotationSet annotationSet) {

		AuthenticatedUser authenticatedUser = Util.getRequestor();
		String userId = authenticatedUser.getId();
		Set<AnnotationSource> sources = new HashSet<AnnotationSource>();
		String id = annotationSet.getId();
		boolean isEdit = id != null && !id.isEmpty();
		if (!isEdit) {
			// Creates are set to PENDING before validation, so the validator always sees a status
			// on them; edits keep the status the caller sent.
			annotationSet.setStatus(AnnotationSetStatus.PENDING);
		}
		// Runs outside the try below, so a ValidationException reaches the caller unwrapped.
		validate(annotationSet);
		// Species is overwritten with "human" after validation, whatever the caller supplied.
		Species species = new Species();
		species.setName("human");
		annotationSet.setSpecies(species);

		ReferenceAssembly referenceAssembly = null;
		ReferenceAssembly referenceAssemblyForEditCase = null;
		try {

			// Copying into a HashSet drops sources that are equal by equals/hashCode. The same set
			// is stored on the annotation set and passed on. A null source collection makes addAll
			// throw NullPointerException, which the final catch maps to FATAL_ERROR.
			sources.addAll(annotationSet.getSources());

			annotationSet.setSources(sources);

			if (isEdit) {
				// If no stored assembly has this id, GREntityNotFoundException leads to
				// ANNOTATIONSET_NOTFOUND.
				referenceAssemblyForEditCase = referenceAssemblyDAO
						.copyCloneReferenceAssembly(annotationSet.getId(),
								annotationSet.getName(), userId);

			}
			referenceAssembly = getRequiredReferenceAssembly(annotationSet,
					referenceAssemblyForEditCase, sources);

			if (!isEdit) {
				// Only creates get the defaults; an edit keeps whatever reference files, version
				// and status the clone carried.
				addDefaultReferenceAssembly(referenceAssembly, userId);
			}

			referenceAssemblyDAO.saveReferenceAssembly(referenceAssembly,
					userId);
		} catch (GRUniqueConstraintViolationException e) {

			logger.error(e.getMessage(), e);
			throw Util
					.getErrorCodeException(
							EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION
									.getValue(), logger, e);
		} catch (GRDatabaseException e) {
			logger.error(e.getMessage(), e);
			throw Util
					.getErrorCodeException(
							EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
									.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error(e.getMessage(), e);
			throw Util
					.getErrorCodeException(
							EConstant.AnnotationSetExceptions.ANNOTATIONSET_NOTFOUND
									.getValue(), logger, e);
		} catch (ErrorCodeException e) {
			// Rethrown unchanged so that codes already chosen by helper methods, such as
			// REFERENCEFILE_NOTFOUND, are not replaced by FATAL_ERROR in the catch-all below.
			throw e;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw Util
					.getErrorCodeException(
							EConstant.GenericCodeExcpetion.FATAL_ERROR
									.getValue(), logger, e);
		}
		// referenceAssembly is set here because every failure above throws. The stored status
		// string must match an AnnotationSetStatus constant name, or valueOf throws
		// IllegalArgumentException outside the try.
		annotationSet.setId(referenceAssembly.getId());

		annotationSet.setStatus(AnnotationSetStatus.valueOf(referenceAssembly
				.getStatus()));

		return annotationSet;
	}

	/**
	 * Replaces the assembly's reference files with a one-element set holding the user's genomic
	 * reference. It then stamps the latest app version and PUBLISHED status. If no reference file
	 * is found, it throws REFERENCEFILE_NOTFOUND with no cause.
	 */
	private void addDefaultReferenceAssembly(
			ReferenceAssembly referenceAssembly, String userId) {
		Set<ReferenceFile> referenceFiles = new HashSet<ReferenceFile>();
		ReferenceFile referenceFile = annotationSetHelper
				.getGenomicReference(userId);

		if (referenceFile == null) {
			logger.error("GENOMIC_REFERENCE file could not be found. Exiting!");
			throw Util
					.getErrorCodeException(
							EConstant.AnnotationSetExceptions.REFERENCEFILE_NOTFOUND
									.getValue(), logger, null);
		}

		referenceFiles.add(referenceFile);
		referenceAssembly.setReferenceFiles(referenceFiles);

		referenceAssembly.setAppVersion(getLatestAppVersion());
		referenceAssembly.setStatus(AnnotationSetStatus.PUBLISHED.name());
	}

	/**
	 * Maps the service object onto the edit-case clone, or onto a new entity when the clone is
	 * null, and then resolves each source. A source whose id isUploadCase rejects is loaded from
	 * the DAO. Any other source is converted into a new entity marked PUBLISHED and given workflow
	 * application types from the helper. Both DAO failures throw codes with no logger or cause
	 * attached.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	private ReferenceAssembly getRequiredReferenceAssembly(
			AnnotationSet annotationSet,
			ReferenceAssembly referenceAssemblyForEditCase,
			Set<AnnotationSource> sources) {

		ReferenceAssembly referenceAssembly = ServiceObjectToEntity
				.serviceObjectToReferenceAssembly(annotationSet,
						referenceAssemblyForEditCase);
		Set<com.taldetec.ngs.ver.entities.AnnotationSource> entityAnnotationSources = new HashSet<com.taldetec.ngs.ver.entities.AnnotationSource>();

		for (AnnotationSource annotationSource : sources) {
			if (!ServiceObjectToEntity.isUploadCase(annotationSource.getId())) {
				try {
					com.taldetec.ngs.ver.entities.AnnotationSource serviceObjectToAnnotationSource = annotationSourceDAO
							.getAnnotationSourceById(annotationSource.getId());
					entityAnnotationSources.add(serviceObjectToAnnotationSource);
				} catch (GRDatabaseException e) {
					logger.error("Annotation Set is locked, Hence can not be edited.");
					throw Util
							.getErrorCodeException(
									EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
											.getValue(), null, null);
				} catch (GREntityNotFoundException e) {
					logger.error("Annotation Set is locked, Hence can not be edited.");
					throw Util
							.getErrorCodeException(
									EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND
											.getValue(), null, null);
				}

			} else {
				com.taldetec.ngs.ver.entities.AnnotationSource serviceObjectToAnnotationSource = ServiceObjectToEntity
						.serviceObjectToAnnotationSource(annotationSource);
				serviceObjectToAnnotationSource
						.setStatus(AnnotationSourceStatus.PUBLISHED.toString());

				Set<ASWorkflowApplicationType> workflowApplicationTypes = annotationSetHelper
						.getASWorkflowApplicationTypes(serviceObjectToAnnotationSource);

				serviceObjectToAnnotationSource
						.setAsWorkflowApplicationTypes(workflowApplicationTypes);

				entityAnnotationSources.add(serviceObjectToAnnotationSource);
			}
			// Assigns the same growing set on each pass, so after the loop the assembly maps all
			// resolved sources. With no sources the loop never runs and the mapped sources stay as
			// the converter left them.
			referenceAssembly.setMappedAnnotationSources(entityAnnotationSources);
		}

		return referenceAssembly;
	}

	/**
	 * Rejects a set whose status equals LOCKED (ignoring case) or one that is factory-provided,
	 * each with its own error code. Otherwise it sets the status to PENDING and returns the same
	 * object.
	 */
	private AnnotationSet preRequisiteAnnotationSetValidation(
			AnnotationSet annotationSet) {

		if (annotationSet.getStatus() != null
				&& AnnotationSetStatus.LOCKED.toString().equalsIgnoreCase(
						annotationSet.getStatus().toString())) {
			logger.error("Annotation Set is locked, Hence can not be edited.");
			throw Util
					.getErrorCodeException(
							EConstant.AnnotationSetExceptions.ANNOTATIONSET_CAN_NOT_EDIT_IT_IS_LOCKED
									.getValue(), null, null);

		}
		if (annotationSet.isFactoryProvided()) {
			logger.error("Annotation Set is Ion-default, Hence can not be edited.");
			throw Util
					.getErrorCodeException(
							EConstant.AnnotationSetExceptions.ANNOTATIONSET_CAN_NOT_EDIT_IT_IS_FACTORY_PROVIDED
									.getValue(), null, null);
		}
		annotationSet.setStatus(AnnotationSetStatus.PENDING);

		return annotationSet;
	}

	/**
	 * Wraps the provider lookup. A database failure maps to GRDATABASE_EXCEPTION and a missing
	 * version maps to code "30022".
	 */
	private Version getLatestAppVersion() {
		Version latestVersion = null;
		try {

			latestVersion = latestVersionProvider.getLatestVersion();
		} catch (GRDatabaseException e) {
			throw Util
					.getErrorCodeException(
							EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
									.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {

			throw Util
					.getErrorCodeException("30022", logger, e);
		}

		return latestVersion;
	}

	private void validate(AnnotationSet annotationSet) {
		logger.info(" Inside validate");
		// Errors are collected under the object name "AnnotationSet". Any error at all aborts with
		// a ValidationException that carries both the set and the binding result.
		BeanPropertyBindingResult resultForSet = new BeanPropertyBindingResult(
				annotationSet, "AnnotationSet");

		ValidationUtils.invokeValidator(annotationSetValidator, annotationSet,
				resultForSet);
		if (resultForSet.hasErrors()) {
			throw new ValidationException(annotationSet, resultForSet);
		}
		logger.info(" Exiting AnnotationSet validation");
	}

	/**
	 * Restricted to ROLE_ANALYZE or ROLE_ORGADMIN. Checks run in this order: load the stored
	 * assembly, refuse factory-provided sets, require PUBLISHED or LOCKED status, refuse sets
	 * linked to a workflow, refuse sets used by a running analysis. Only then does it mark the
	 * assembly DELETED. Each refusal throws its own error code before anything is written.
	 */
	@Override
	@PreAuthorize("hasAnyRole('ROLE_ANALYZE','ROLE_ORGADMIN')")
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public void delete(AnnotationSet annotationSet) {
		if (logger.isInfoEnabled()) {
			logger.info("Inside delete annotationset");
		}
		// Only a null id is rejected here; an empty id goes on to the DAO lookup.
		if (annotationSet != null && annotationSet.getId() != null) {
			if (logger.isInfoEnabled()) {
				logger.info("Deleting Annotation Set for ID "
						+ annotationSet.getId());
			}

			ReferenceAssembly referenceAssemblyById = null;
			/** check if annotationSet is ion factory provided or not **/
			try {
				referenceAssemblyById = referenceAssemblyDAO
						.getReferenceAssemblyById(annotationSet.getId());
			} catch (GRDatabaseException e) {
				throw Util
						.getErrorCodeException(
								EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
										.getValue(), logger, e);
			} catch (GREntityNotFoundException e) {
				throw Util
						.getErrorCodeException(
								EConstant.AnnotationSetExceptions.ANNOTATIONSET_NOTFOUND
										.getValue(), logger, e);
			}

			// A null factory flag counts as not factory-provided.
			if (referenceAssemblyById.getFactoryProvided() != null
					&& referenceAssemblyById.getFactoryProvided()) {
				if (logger.isInfoEnabled()) {
					logger.info("You cannot delete an Ion-default annotation set.");
				}
				throw Util
						.getErrorCodeException(
								EConstant.AnnotationSetExceptions.ANNOTATIONSET_CAN_NOT_DELETE_FACTORY_PROVIDED
										.getValue(), logger, null);
			}
			/** Check if status of annotationSet is PUBLISHED or LOCKED **/
			if (!(AnnotationSetStatus.PUBLISHED.toString()
					.equalsIgnoreCase(referenceAssemblyById.getStatus()
							.toString()) || AnnotationSetStatus.LOCKED
					.toString().equalsIgnoreCase(
							referenceAssemblyById.getStatus().toString()))) {
				// Reached when the stored status, compared ignoring case, is neither PUBLISHED nor
				// LOCKED, for example PENDING.
				if (logger.isInfoEnabled()) {
					logger.info("Annotation Set with status "
							+ referenceAssemblyById.getStatus()
							+ " can not be deleted.");
				}
				throw Util
						.getErrorCodeException(
								EConstant.AnnotationSetExceptions.ANNOTATIONSET_CAN_NOT_DELETE_INVALID_STATUS
										.getValue(), logger, null);
			}
			/** check if annotation is attached to workflow **/
			boolean isAssociatedToWorkflow;
			try {
				// The error thrown when a workflow uses the set is not one of the types caught
				// below, so it reaches the caller. A not-found result from this check means no
				// workflow uses the set, and deletion continues.
				isAssociatedToWorkflow = referenceAssemblyDAO
						.isReferenceAssemblyAssociateWithWorkflow(referenceAssemblyById
								.getId());
				if (isAssociatedToWorkflow) {
					throw Util
							.getErrorCodeException(
									EConstant.AnnotationSetExceptions.ANNOTATION_SET_DELETE_ERROR
											.getValue(), logger, null);
				}
			} catch (GREntityNotFoundException e) {
				logger.info("Annotation set not attached to any workflow");
			} catch (GRDatabaseException e) {
				throw Util
						.getErrorCodeException(
								EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
										.getValue(), logger, e);
			}
			// check if an analysis using the annotation set is running.
			boolean isAnalysisRunning;
			// Called outside any try, so whatever the helper throws reaches the caller unchanged.
			isAnalysisRunning = annotationSetHelper
					.isAnalysisRunningForAnnotationSet(referenceAssemblyById
							.getId());
			if (isAnalysisRunning) {
				if (logger.isInfoEnabled()) {
					logger.info("You cannot delete an annotation set as currently running analysis is using it");
				}
				throw Util
						.getErrorCodeException(
								EConstant.AnnotationSetExceptions.ANNOTATIONSET_CAN_NOT_DELETE_ANALYSIS_RUNNING
										.getValue(), logger, null);
			}
			/** set status is deleted **/
			try {
				// This is a soft delete: the row stays, with DELETED as its status, and lock
				// treats such a set as not found.
				referenceAssemblyById
						.setStatus(Constants.GenericPublishStatus.DELETED
								.getValue());
				referenceAssemblyDAO.saveOrUpdate(referenceAssemblyById);
				if (logger.isInfoEnabled()) {
					logger.info("Successfully deleted Annotation Set for ID "
							+ referenceAssemblyById.getId());
				}
			} catch (GRUniqueConstraintViolationException e) {
				logger.error("GRUniqueConstraintViolationException occured "
						+ e.getMessage(), e);
				throw Util
						.getErrorCodeException(
								EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION
										.getValue(), logger, e);
			} catch (GRDatabaseException e) {
				logger.error("GRDatabaseException " + e.getMessage(), e);
				throw Util
						.getErrorCodeException(
								EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
										.getValue(), logger, e);
			} catch (Exception e) {
				// Any other failure during the update becomes FATAL_ERROR.
				logger.error(e.getMessage(), e);
				throw Util
						.getErrorCodeException(
								EConstant.GenericCodeExcpetion.FATAL_ERROR
										.getValue(), logger, e);
			}
		} else {
			// Covers both a null set and a null id, although the message mentions only the set.
			logger.error("Error - AnnotationSet is null.");
			throw new IllegalArgumentException("AnnotationSet is null.");
		}
	}

	/**
	 * A null id throws IllegalArgumentException. Three outcomes count as absent: a null result,
	 * GREntityNotFoundException, or a GRDatabaseException whose cause is
	 * GREntityNotFoundException. Any other database error is rethrown with the
	 * GRDATABASE_EXCEPTION code.
	 */
	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public boolean exists(AnnotationSet annotationSet) {
		if (annotationSet.getId() == null) {
			logger.error("Error - AnnotationSet ID is null.");
			throw new IllegalArgumentException("ID is null");
		}
		boolean isExists = false;
		try {
			ReferenceAssembly referenceAssemblyById = referenceAssemblyDAO
					.getReferenceAssemblyById(annotationSet.getId());
			if (referenceAssemblyById != null) {
				isExists = true;
				logger.info("AnnotationSet with ID " + annotationSet.getId()
						+ " exists.");
			} else {
				isExists = false;
				logger.info("AnnotationSet with ID " + annotationSet.getId()
						+ " does not exists.");
			}
		} catch (GRDatabaseException e) {
			if (e.getCause() instanceof GREntityNotFoundException) {
				isExists = false;
				logger.info("AnnotationSet with ID " + annotationSet.getId()
						+ " does not exists.");
			} else {
				logger.error(e.getMessage(), e);
				throw Util
						.getErrorCodeException(
								EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
										.getValue(), logger, e);
			}
		} catch (GREntityNotFoundException e) {
			isExists = false;
			logger.info("AnnotationSet with ID " + annotationSet.getId()
					+ " does not exists.");
		}

		return isExists;
	}

	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	@AuthorizeEntity
	public AnnotationSet findOne(AnnotationSet annotationSet) {
		// A null set, or one with a null or empty id, is returned as given without a lookup.
		// Otherwise the argument is replaced by a full conversion of the stored entity, with no
		// conversion options.
		if (null != annotationSet && null != annotationSet.getId()
				&& !annotationSet.getId().isEmpty()) {
			try {
				ReferenceAssembly referenceAssembly = referenceAssemblyDAO
						.getReferenceAssemblyById(annotationSet.getId());

				annotationSet = EntityToServiceObject
						.referenceAssemblytoServiceObjectAnnotationSet(referenceAssembly);

			} catch (GRDatabaseException e) {
				logger.error(
						"GRDatabaseException occured " + e.getMessage(), e);
				throw Util
						.getErrorCodeException(
								EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
										.getValue(), logger, e);
			} catch (GREntityNotFoundException e) {
				logger.error("GREntityNotFoundException occured "
						+ e.getMessage(), e);
				throw Util
						.getErrorCodeException(
								EConstant.AnnotationSetExceptions.ANNOTATIONSET_NOTFOUND
										.getValue(), logger, e);
			}
		}

		return annotationSet;
	}

	/**
	 * Checks run in order: null set, null id, load, deleted, already locked, factory-provided.
	 * Only then is the status set to LOCKED and saved. The returned object is a fresh conversion
	 * of the saved entity, not the argument.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	@AuthorizeEntity
	public AnnotationSet lock(AnnotationSet annotationSet) {
		logger.info("Inside lock(AnnotationSet annotationSet)");
		if (annotationSet == null) {
			logger.error("Error - AnnotationSet is null.");
			throw new IllegalArgumentException("AnnotationSet is null");
		}
		if (annotationSet.getId() == null) {
			logger.error("Error - AnnotationSet ID is null.");
			throw new IllegalArgumentException("AnnotationSet ID is null");
		}
		try {
			ReferenceAssembly referenceAssembly = referenceAssemblyDAO
					.getReferenceAssemblyById(annotationSet.getId());

			// A deleted set is not found, so locking cannot bring it back.
			if (Constants.GenericPublishStatus.DELETED.getValue().equalsIgnoreCase(
					referenceAssembly.getStatus())) {
				throw Util
						.getErrorCodeException(
								EConstant.AnnotationSetExceptions.ANNOTATIONSET_NOTFOUND
										.getValue(), logger, null);
			}
			if (AnnotationSetStatus.LOCKED.toString().equalsIgnoreCase(
					referenceAssembly.getStatus())) {
				// Compared ignoring case, so a stored "locked" also counts as already locked.
				logger.error("Can not lock already locked Annotation Set! ID:"
						+ annotationSet.getId());
				throw Util
						.getErrorCodeException(
								EConstant.AnnotationSetExceptions.ANNOTATIONSET_CAN_NOT_LOCK_ALREADY_LOCKED
										.getValue(), logger, null);
			}
			if (referenceAssembly.getFactoryProvided() != null
					&& referenceAssembly.getFactoryProvided()) {
				logger.error("Can not lock Factory provided Annotation Set! ID:"
						+ annotationSet.getId());
				throw Util
						.getErrorCodeException(
								EConstant.AnnotationSetExceptions.ANNOTATIONSET_CAN_NOT_LOCK_FACTORY_PROVIDED
										.getValue(), logger, null);
			}
			// Logs the status the caller passed in, which can differ from the stored status
			// checked above.
			logger.info("Locking Annotation Set with ID "
					+ annotationSet.getId() + ". Its current status is "
					+ annotationSet.getStatus());
			referenceAssembly.setStatus(AnnotationSetStatus.LOCKED.toString());
			referenceAssemblyDAO.saveOrUpdate(referenceAssembly);
			annotationSet = EntityToServiceObject
					.referenceAssemblytoServiceObjectAnnotationSet(referenceAssembly);
		} catch (ErrorCodeException e) {
			// Keeps the codes thrown inside the try for deleted, locked and factory-provided sets;
			// without this, the catch-all below would turn them into FATAL_ERROR.
			throw e;
		} catch (GRUniqueConstraintViolationException e) {

			logger.error("GRUniqueConstraintViolationException occured "
					+ e.getMessage(), e);
			throw Util
					.getErrorCodeException(
							EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION
									.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException " + e.getMessage(), e);
			throw Util
					.getErrorCodeException(
							EConstant.AnnotationSetExceptions.ANNOTATIONSET_NOTFOUND
									.getValue(), logger, e);
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException " + e.getMessage(), e);
			throw Util
					.getErrorCodeException(
							EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
									.getValue(), logger, e);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw Util
					.getErrorCodeException(
							EConstant.GenericCodeExcpetion.FATAL_ERROR
									.getValue(), logger, e);
		}
		logger.info("Exiting lock(AnnotationSet annotationSet)");
		// Holds the converted entity after a successful lock.
		return annotationSet;
	}
}
