/*
 * Spring service that lists, searches, saves, locks and soft-deletes filter chains for the
 * requesting user. Each operation loads or stores the persistence entity through the DAOs and
 * converts it to or from the service model with EntityToServiceObject and ServiceObjectToEntity.
 * DAO and lookup failures are logged and rethrown as error-code exceptions built by
 * Util.getErrorCodeException. Deletion only sets the status to DELETED; findOne and lock then
 * treat such a chain as not found, and criteria searches exclude it. findAll, save and findOne set
 * the Config build root before doing any DAO work.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.common.services.model.ApplicationVersion;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.ir.services.util.ServiceObjectToEntity;
import com.taldetec.ionreporter.ir.services.validators.FilterChainValidator;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.User;
import com.taldetec.ionreporter.services.aop.AuthorizeEntity;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.ConversionOptions;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.util.FolderAccessMap;
import com.taldetec.ngs.dataaccess.spring.util.IRSortField;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.dataaccess.spring.util.SearchUtil;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.FilterChainDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.decisionsupport.Config;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.FilterChainSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.FilterChainService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
 * Registered as the bean "filterChainService". Every public operation except convertToHibCriteria
 * runs in a REQUIRED transaction, so the DAO calls made by one operation commit or roll back
 * together. findByCriteria and convertToHibCriteria carry no authorization annotation.
 */
@Service("filterChainService")
public class FilterChainServiceImpl implements FilterChainService {

	@Autowired
	private UserDAO userDAO;

	/**
	 * Used only by findByCriteria, once for the total match count and once for the requested page.
	 */
	@Autowired
	private SearchUtil searchUtil;

	@Autowired
	private FolderAccessMap folderAccessMap;
	
	 private static Logger logger = Logger.getLogger(FilterChainServiceImpl.class);

	/**
	 * Answers whether a running analysis uses a chain, and detaches a deleted chain from
	 * containers.
	 */
	@Autowired
	private ContainerDAO containerDAO;

	/**
	 * Main DAO for loading, counting and saving chains; it also supplies the Hibernate session
	 * that convertToHibCriteria builds its query on.
	 */
	@Autowired
	FilterChainDAO filterDAO;

	/**
	 * Run by validate() before save touches the database.
	 */
	@Autowired
	private FilterChainValidator filterChainValidator;
	
	/**
	 * Detaches a chain from its workflows once delete has marked it DELETED.
	 */
	@Autowired
	private WorkflowDAO workflowDAO;
	
	/**
	 * Supplies the application version stamped on newly created chains.
	 */
	@Autowired
	private LatestVersionProvider latestVersionProvider;
	
	


	/**
	 * Counts the user's chains first and fetches a page only when the count is positive. The page
	 * therefore always carries the full total. For example, 45 matches with a page size of 20
	 * gives at most 20 items and a total of 45, which is three pages.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Page<FilterChain> findAll(Pageable pageable) {
		Util.logInfo(logger,  "Inside findAll");
		Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
		Page<FilterChain> pageImpl = null;
		List<com.taldetec.ngs.ver.entities.FilterChain> entityFilterList = null;
		AuthenticatedUser authenticatedUser = Util.getRequestor();
		int totalCnt = 0;
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("-status",Constants.GenericPublishStatus.DELETED.getValue());
			// The count is taken before any pagination or sort keys go into params, so it covers
			// all rows rather than one page.
			totalCnt = this.filterDAO.getTotalCount(params,authenticatedUser.getId());
			if (totalCnt > 0) {
				params.put("-status",Constants.GenericPublishStatus.DELETED.getValue());
				// Paging and sorting keys are added only for the list query, and both queries keep
				// the "-status" entry.
				params = Util.setPagination(pageable,pageable.getPageSize(), params);
				params = Util.setSortField(pageable,params);
				entityFilterList = this.filterDAO.getAnalysisFilterList(params,authenticatedUser.getId());
			}
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException "+e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		}
		catch (Exception e) {
			logger.error("Exception "+e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		}
		List<FilterChain> modelFilterList = new ArrayList<FilterChain>();
		// When the count is zero the list is never fetched, so the result is an empty page with a
		// total of 0.
		if(entityFilterList != null){
			Set<ConversionOptions> conversionOptions = new HashSet<ConversionOptions>();
			// List results are converted with IGNORE_FILTER_CONVERSION, whereas save and findOne
			// use the single-argument conversion.
			conversionOptions.add(ConversionOptions.IGNORE_FILTER_CONVERSION);
			for(com.taldetec.ngs.ver.entities.FilterChain entityFilter : entityFilterList){
				modelFilterList.add( EntityToServiceObject.analysisFilterToServiceObjectFilterChain(entityFilter, conversionOptions));
			}
		}
		pageImpl = new PageImpl<FilterChain>(modelFilterList, pageable,totalCnt);
		Util.logInfo(logger,  "Finished findAll");
		return pageImpl;
	}

	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public FilterChain save(FilterChain filterChain) {
		
		Util.logInfo(logger,  "Inside save");
		Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
		
		// For a new chain, a User holding only the requestor's id is set as creator so that the
		// validator runs with a creator present.
		if (filterChain.getId() == null) {
			User tempUser = new User();
			tempUser.setId(Util.getRequestor().getId());
			filterChain.setCreatedBy(tempUser);
		}
			
		validate(filterChain);		
		// The temporary creator is cleared again after validation, so it does not reach the entity
		// conversion below.
		if (filterChain.getId() == null) {
			filterChain.setCreatedBy(null);
		}

		com.taldetec.ngs.ver.entities.FilterChain entityFilterChain = null;

		if ((null != filterChain) && (null != filterChain.getId())) {

			// An existing chain is loaded so that the converter updates that entity rather than
			// building a new one. A missing id maps to FILTERCHAINNOTFOUND.
			try {
				entityFilterChain = this.filterDAO
						.getAnalysisFilterById(filterChain.getId());
			
			} catch (GRDatabaseException e) {
				logger.error("GRDatabaseException "+e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
			} catch (GREntityNotFoundException e) {
				logger.error("GREntityNotFoundException "+e.getMessage());
				throw Util.getErrorCodeException(EConstant.FilterChainException.FILTERCHAINNOTFOUND_ERROR_CODE.getValue(), logger, e);
			}
		}

		// The converter receives null for new chains and the loaded entity for existing ones.
		entityFilterChain = ServiceObjectToEntity
				.serviceObjectToAnalysisFilter(filterChain, entityFilterChain);

		try {
			// New entities are stamped with the latest application version and saved with the
			// requestor's id. Existing ones go through saveOrUpdate.
			if(null == entityFilterChain.getId()){
				AuthenticatedUser authenticatedUser = Util.getRequestor();
				String userID = authenticatedUser.getId();
				Version version=getLatestAppVersion();
				entityFilterChain.setAppVersion(version);
				filterDAO.saveAnalysisFilter(entityFilterChain, userID);
			}else{
				filterDAO.saveOrUpdate(entityFilterChain);
			}
			Util.logInfo(logger,  "Finished save");
			return EntityToServiceObject
					.analysisFilterToServiceObjectFilterChain(entityFilterChain);
		} catch (GRUniqueConstraintViolationException e) {
			logger.error("GRUniqueConstraintViolationException occured "+e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION.getValue(), logger, e);
		}
		catch (GRDatabaseException e) {
			logger.error("GRDatabaseException "+e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		}
		catch (ErrorCodeException e) {
			throw e;
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		}
	}

	/**
	 * Runs these checks in order: the chain exists, deletion is allowed by owner flag and status,
	 * the chain is not linked to a workflow, and no analysis is running on it. Only then does it
	 * mark the chain DELETED and detach it from workflows and containers. Each failed check throws
	 * its own error code.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public void delete(FilterChain filterChain) {
		Util.logInfo(logger,  "delete filterchain API starts");
		
		// A null chain or null id reaches the IllegalArgumentException in the else branch.
		if ((null != filterChain) && (null != filterChain.getId())) {

			try {
				com.taldetec.ngs.ver.entities.FilterChain analysisFilter = this.filterDAO.getAnalysisFilterById(filterChain.getId());
				
				// Rejects factory-provided chains, chains with an unknown factory flag, and any
				// status other than PUBLISHED or LOCKED.
				if (!isDeleteAllowed(analysisFilter)){
					throw Util.getErrorCodeException(EConstant.FilterChainException.DELETE_FILTERCHAIN_NOT_ALLOWED.getValue(), logger, null);
				}
				
				// In this inner try, a not-found answer from the workflow-association query means
				// no workflow uses the chain, and deletion continues. The FILTERCHAIN_DELETE_ERROR
				// thrown just above is not caught here.
				try {
					boolean isAssociatedToWorkflow = filterDAO.isFilterChainAssociateWithWorkflow(filterChain.getId());
					if (isAssociatedToWorkflow) {
						throw Util.getErrorCodeException(EConstant.FilterChainException.FILTERCHAIN_DELETE_ERROR.getValue(), logger, null);
					}
				} catch (GREntityNotFoundException e) {
					logger.info("Filter chain is not attached to any workflow");
				} catch (GRDatabaseException e) {
					throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
				}
				
				if (isAnalysisRunningOnFilterChain(analysisFilter.getId()) == true) {
					Util.logInfo(logger,  "You cannot delete a filter chain as currently running analysis is using it");
					throw Util.getErrorCodeException(EConstant.FilterChainException.FILTERCHAIN_ANALYSIS_RUNNING.getValue(), logger, null);
				} else {
										
					// Soft delete: the row stays in the table with status DELETED, so findOne and
					// lock later report it as not found.
					analysisFilter.setStatus(Constants.GenericPublishStatus.DELETED
							.getValue());
					this.filterDAO.saveOrUpdate(analysisFilter);
					Util.logInfo(logger,  "detaching the filterchain from workflows");
					// Detaching happens after the status update, inside the same transaction, so a
					// failure here also rolls back the status change.
					workflowDAO.detachedFilterChainFromWorkflow(filterChain.getId());
					Util.logInfo(logger,  "detaching the filterchain from containers");
					containerDAO.detachedFilterChainFromContainer(filterChain.getId());
				
				}
			} catch (GRDatabaseException e) {
				logger.error("GRDatabaseException "+e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
			} catch (GREntityNotFoundException e) {
				logger.error("GREntityNotFoundException "+e.getMessage());
				throw Util.getErrorCodeException(EConstant.FilterChainException.FILTERCHAINNOTFOUND_ERROR_CODE.getValue(), logger, e);
			}
			Util.logInfo(logger,  "delete filterchain API ends");


		} else
		{
			throw new IllegalArgumentException("Delete FilterChain : FilterChain ID is null");
		}
	}

	/**
	 * Asks the container DAO whether a running analysis references this chain through the
	 * workflowFilterChain column's id. A database error is logged and reported as a database
	 * error code.
	 */
	private boolean isAnalysisRunningOnFilterChain(String analysisFilterId) {
		Util.logInfo(logger,  "starting isAnalysisRunningOnFilterChain referenceAssemblyId is : "
				+ analysisFilterId);

		// The flag stays false unless the container DAO answers true; a DAO error throws instead
		// of returning.
		boolean flag = Boolean.valueOf(false);
		String columnName = "workflowFilterChain";
		String columnKey = "id";
		try {
			flag = containerDAO.isAnalysisRunningOnEntity(analysisFilterId,
					columnName, columnKey);

		} catch (GRDatabaseException e) {
			logger.error("Error in AnnotationSetHelper.isAnalysisRunningForAnnotationSet", e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		}
		Util.logInfo(logger,  "ending isAnalysisRunningOnFilterChain with flag value as :"
				+ flag);
		return flag;

	}
	
	/**
	 * Returns true only for an existing chain whose factory flag is explicitly false and whose
	 * status is PUBLISHED or LOCKED. For example, flag false with status LOCKED gives true, flag
	 * null with status PUBLISHED gives false, and flag false with status DELETED gives false. A
	 * null factory flag therefore blocks deletion, while lock accepts it.
	 */
	private boolean isDeleteAllowed(com.taldetec.ngs.ver.entities.FilterChain analysisFilter) {
		
		if (null != analysisFilter) {
			String status = analysisFilter.getStatus();
			
			/*Ion default filter chains should not be deleted*/
			
			if (null != analysisFilter.getFactoryProvided() && !analysisFilter.getFactoryProvided()) {
				
				if (null != status && (status.equals(Constants.GenericPublishStatus.PUBLISHED.getValue()) ||
						status.equals(Constants.GenericPublishStatus.LOCKED.getValue()) ) ) {
					return true;
				}
			}
			
		}
		
		return false;
	}

	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public boolean exists(FilterChain filterChain) {
		return false;
	}

	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	@AuthorizeEntity
	public FilterChain findOne(FilterChain withId) {
		
		Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
		try {
			
			com.taldetec.ngs.ver.entities.FilterChain analysisFilter = this.filterDAO.getAnalysisFilterById(withId.getId());
			// A soft-deleted chain is reported with the same not-found code as a missing one.
			if(null != analysisFilter && analysisFilter.getStatus().equals(Constants.GenericPublishStatus.DELETED.getValue())){
				throw Util.getErrorCodeException(EConstant.FilterChainException.FILTERCHAINNOTFOUND_ERROR_CODE.getValue(), logger, null);
			}
			return 	EntityToServiceObject.analysisFilterToServiceObjectFilterChain(analysisFilter);
			
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException "+e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException "+e.getMessage());
			throw Util.getErrorCodeException(EConstant.FilterChainException.FILTERCHAINNOTFOUND_ERROR_CODE.getValue(), logger, e);
		}
	}

	/**
	 * Runs FilterChainValidator through Spring's ValidationUtils, collecting errors into a binding
	 * result named "FilterChain". Any error throws a ValidationException that carries both the
	 * chain and the result, so nothing is saved.
	 */
	private void validate(FilterChain filterChain) {
		BeanPropertyBindingResult result = new BeanPropertyBindingResult(
				filterChain, "FilterChain");
		ValidationUtils.invokeValidator(this.filterChainValidator, filterChain,
				result);
		if (result.hasErrors()) {
		    throw new ValidationException(filterChain, result);
		}
	}
	/**
	 * A null chain or an empty id string returns without doing anything; only a null id raises
	 * IllegalArgumentException. The requestor id is read first and is used as the saving user.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	@AuthorizeEntity
	public void lock(FilterChain filterChain) {
		
		String userId = Util.getRequestor().getId();

		if (filterChain!=null) {
			if (filterChain.getId() == null) {
				throw new IllegalArgumentException("Analysis Filter ID is null ");
			} else {
				if ((filterChain.getId() != null) && (!filterChain.getId().isEmpty())) {
					try {

								// The status check reads the status sent by the caller; the enum
								// name is compared to the LOCKED value ignoring case. The factory
								// flag and DELETED status are read from the stored entity.
								if (filterChain.getStatus().name().equalsIgnoreCase(
										Constants.GenericPublishStatus.LOCKED.getValue())) {
									throw Util.getErrorCodeException(EConstant.FilterChainException.FILTERCHAIN_STATUS_LOCKED.getValue(), logger, null);
								}
							
								// A missing chain raises GREntityNotFoundException, which no
								// specific catch below handles, so it ends up in the generic catch
								// as FATAL_ERROR rather than a not-found code.
								com.taldetec.ngs.ver.entities.FilterChain analysisFilter = this.filterDAO.getAnalysisFilterById(filterChain.getId());
								if (Constants.GenericPublishStatus.DELETED.getValue().equals(analysisFilter.getStatus())) {
									throw Util.getErrorCodeException(EConstant.FilterChainException.FILTERCHAINNOTFOUND_ERROR_CODE.getValue(), logger, null);
								}

								// Only an explicit true factory flag blocks locking; a null flag
								// is allowed.
								if(Boolean.TRUE.equals(analysisFilter.getFactoryProvided())){
									throw Util.getErrorCodeException(EConstant.FilterChainException.FILTERCHAIN_ION_DEFAULT.getValue(), logger, null);
								}
								
								analysisFilter.setStatus(Constants.GenericPublishStatus.LOCKED.getValue());
								
								// Locking saves through saveAnalysisFilter with the requestor id,
								// the same call save uses for new chains.
								this.filterDAO.saveAnalysisFilter(analysisFilter, userId);
						
								
					}catch (ErrorCodeException e) {
						throw e;
					}catch (GRUniqueConstraintViolationException e) {
						logger.error("GRUniqueConstraintViolationException occured "+e.getMessage(), e);
						throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION.getValue(), logger, e);
					} catch (GRDatabaseException e) {
						logger.error("GRDatabaseException : "+e.getMessage(), e);
						throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
					}catch (Exception e) {
						logger.error("fatal error occured "+e.getMessage(), e);
						throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
					}
				
				}
				
				
			}
		}
	}
	
	/**
	 * Returns the provider's latest version. A database error maps to the database code, and a
	 * not-found maps to code "30022".
	 */
	private Version getLatestAppVersion()
			 {
			Version latestVersion = null;
			try {
				latestVersion = latestVersionProvider.getLatestVersion();
				return latestVersion;
			}  
			catch (GRDatabaseException drEx) {
				throw  Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, drEx);
			} catch (GREntityNotFoundException gNf) {
				throw  Util.getErrorCodeException("30022", logger, gNf);
			}
		}

	/**
	 * A null criteria skips both queries and returns an empty page with a total of 0. Items are
	 * fetched only when the count is positive.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public Page<FilterChain> findByCriteria(FilterChainSearchCriteria criteria,
			Pageable pageable) {

		List<FilterChain> filterChains = new ArrayList<FilterChain>();
		int totalCnt = 0;
		List<com.taldetec.ngs.ver.entities.FilterChain> list = null;

		if (null != criteria) {

			try {
				AuthenticatedUser requestor = Util.getRequestor();
				Criteria totalCriteria = convertToHibCriteria(criteria);

				totalCnt = this.searchUtil.getSearchResultCount(
						com.taldetec.ngs.ver.entities.FilterChain.class, null,
						totalCriteria, null, requestor.getId());

				if (totalCnt > 0) {
					// A second Criteria is built from the same search criteria for the page query
					// instead of reusing the one passed to the count, so both queries apply
					// identical restrictions.
					Criteria searchCriteria = convertToHibCriteria(criteria);
					IRSortField[] irSortFields = Util.getIRSortField(pageable);
					// The page number from Pageable is passed unchanged, together with its size
					// and the sort fields derived from it.
					list = this.searchUtil.getSearchResults(
							com.taldetec.ngs.ver.entities.FilterChain.class,
							null, pageable.getPageNumber(),
							pageable.getPageSize(), searchCriteria, null,
							requestor.getId(), irSortFields);
				}

				if ((null != list) && (!list.isEmpty())) {
					logger.info("Total no. of reference files found : "+ list.size());
					for (com.taldetec.ngs.ver.entities.FilterChain filterChn : list) {
						logger.info("Filter chain found with name: "+filterChn.getName() + " for version " + filterChn.getAppVersion().getVersionName());

						Set<ConversionOptions> tobeIgnoredOptions = new HashSet<ConversionOptions>();
						tobeIgnoredOptions.add(ConversionOptions.IGNORE_FILTER_CONVERSION);
						FilterChain filterChain = EntityToServiceObject
								.analysisFilterToServiceObjectFilterChain(filterChn, tobeIgnoredOptions);
						filterChains.add(filterChain);
					}
				} else {
					logger.info("No reference files found ");
				}
			}

			catch (ParseException e) {
				logger.error("ParseException ", e);
				throw Util.getErrorCodeException("30013", logger, e);
			} catch (IOException e) {
				logger.error("IOException ", e);
				throw Util.getErrorCodeException("30012", logger, e);
			} 

		}
		logger.info("No. of target filter chains are : "  + filterChains.size() + " and total count is : " + totalCnt);
		// The page holds at most one page of items, but the total is the full match count from the
		// first query.
		Page<FilterChain> page = new PageImpl(filterChains, pageable, totalCnt);
		logger.info("Finished findByCriteria() ");
		return page;
	}

	/**
	 * Builds a query on the DAO's current session that excludes DELETED chains and, when the
	 * criteria name an application version id, matches only that version. For example, a version
	 * id of X gives "status not in {DELETED} and appVersion.id = X", while no version gives every
	 * non-deleted chain. The criteria argument must be non-null.
	 */
	public Criteria convertToHibCriteria(FilterChainSearchCriteria criteria) {
		Criteria crit = filterDAO.getCurrentSession().createCriteria(com.taldetec.ngs.ver.entities.FilterChain.class);

		Set<String> neStatus = new HashSet<String>();
		neStatus.add(Constants.GenericPublishStatus.DELETED.getValue());
		crit.add(Restrictions.not(Restrictions.in("status", neStatus)));
		
		ApplicationVersion appVersion = criteria.getApplicationVersion();
		if (null != appVersion) {
			if (null != appVersion.getId()) {
				crit.add(Restrictions.eq("appVersion.id", appVersion.getId()));
			}
		}
		return crit;
	}

}
