/*
 * Supports annotation set handling: it reads reference files, workflow application types,
 * annotation source table names and user organizations through injected DAOs, and it writes IR
 * file and annotation source changes. Read methods run in read-only transactions that join the
 * caller's. updateIRFileStatus, commitAnnotationSourceChanges and getAnnotationSourceTableName
 * each open a new transaction. Several lookups are pinned to the version that
 * latestVersionProvider returns. Database and not-found failures are logged and rethrown as
 * error-code exceptions built by Util.getErrorCodeException, except in
 * isAnalysisRunningForAnnotationSet, which returns false instead.
 */
package com.taldetec.ionreporter.ir.services.helpers;

import com.taldetec.ionreporter.common.services.model.ApplicationVersion;
import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.AnnotationSourceWrapper;
import com.taldetec.ionreporter.ir.services.impl.TransactionalBean;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnnotationSourceDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceFileDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowApplicationTypeDAO;
import com.taldetec.ngs.decisionsupport.AnnotationSourceType;
import com.taldetec.ngs.decisionsupport.Config;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.ver.entities.ASWorkflowApplicationType;
import com.taldetec.ngs.ver.entities.AnnotationSource;
import com.taldetec.ngs.ver.entities.GRWorkflowApplicationType;
import com.taldetec.ngs.ver.entities.ReferenceAssembly;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.AnnotationSetSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Reference;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("annotationSetHelper")
public class AnnotationSetHelper {

	@Autowired
	private WorkflowApplicationTypeDAO workflowApplicationTypeDAO;

	@Autowired
	private ReferenceFileDAO referenceFileDAO;

	@Autowired
	private ContainerDAO containerDAO;

	@Autowired
	private UserDAO userDAO;

	@Autowired
	private AnnotationSourceDAO annotationSourceDAO;

	@Autowired
	private UserGroupDAO userGroupDAO;

	@Autowired
	private IRFileDAO irFileDAO;

	/**
	 * Supplies the version that scopes the workflow type and reference file lookups; each method
	 * asks it again rather than caching the result.
	 */
	@Autowired
	private LatestVersionProvider latestVersionProvider;

	@Autowired
	private AnnotationSourceWrapper annotationSourceWrapper;
	
	@Autowired
	@Qualifier("verTransactionalBean")
	private TransactionalBean transactionalBean;

	private static final Logger logger = Logger
			.getLogger(AnnotationSetHelper.class);

	/**
	 * Builds the default workflow application type associations (DNA,
	 * aneuploidy, annotate variants) for the given annotation source.
	 * 
	 * @param entityAnnotationSource
	 * @return
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public Set<ASWorkflowApplicationType> getASWorkflowApplicationTypes(AnnotationSource entityAnnotationSource) {
		Util.logInfo(logger, "Inside getASWorkflowApplicationTypes ");

		// Each result entry links the given annotation source to the id of one workflow
		// application type row.
		Set<ASWorkflowApplicationType> asWorkflowApplicationTypes = new HashSet<ASWorkflowApplicationType>();

		// The three types are held in a set of enum constants, so each is looked up exactly once.
		// HashSet iteration order is not fixed, so the lookup order is not fixed either.
		Set<Constants.GRWorkflowApplicationTypes> setOfWorkflowApplicationTypes = new HashSet<Constants.GRWorkflowApplicationTypes>();
		setOfWorkflowApplicationTypes.add(Constants.GRWorkflowApplicationTypes.DNA);
		setOfWorkflowApplicationTypes.add(Constants.GRWorkflowApplicationTypes.ANEUPLOIDY);
		setOfWorkflowApplicationTypes
				.add(Constants.GRWorkflowApplicationTypes.ANNOTATE_VARIANTS);

		// Each type costs one DAO query through getGRWorkflowApplicationTypeId. A failure there
		// throws an error-code exception out of the whole method, so no partial set is ever
		// returned.
		for (Constants.GRWorkflowApplicationTypes workflowApplicationType : setOfWorkflowApplicationTypes) {
			ASWorkflowApplicationType asWorkflowApplicationType = new ASWorkflowApplicationType();
			asWorkflowApplicationType
					.setAnnotationSource(entityAnnotationSource);
			
			asWorkflowApplicationType
					.setWorkflowApplicationTypeId(getGRWorkflowApplicationTypeId(workflowApplicationType));

			asWorkflowApplicationTypes.add(asWorkflowApplicationType);
		}

		Util.logInfo(logger,
				"Exiting getASWorkflowApplicationTypes - Count is "
						+ asWorkflowApplicationTypes.size());
		return asWorkflowApplicationTypes;
	}

	/**
	 * Resolves an enum constant to the id of its GRWorkflowApplicationType row for the latest
	 * application version. A database error and a not-found result are rethrown under distinct
	 * error codes.
	 */
	private String getGRWorkflowApplicationTypeId(
			Constants.GRWorkflowApplicationTypes workflowApplicationType) {
		Util.logInfo(logger, "Inside getGRWorkflowApplicationTypeId ");
		GRWorkflowApplicationType workflowApplicationTypeByApplicationType = null;
		try {
			workflowApplicationTypeByApplicationType = workflowApplicationTypeDAO
					.getWorkflowApplicationTypeByApplicationType(workflowApplicationType.getValue(),
							latestVersionProvider.getLatestVersion());
		} catch (GRDatabaseException e) {
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
					logger, e);
		} catch (GREntityNotFoundException e) {
			throw Util.getErrorCodeException(
					EConstant.WorkflowException.WORKFLOW_APPLICATIONTYPE_NOTFOUND
							.getValue(), logger, e);
		}
		Util.logInfo(logger, "Exiting getGRWorkflowApplicationTypeId ");
		return workflowApplicationTypeByApplicationType.getId();
	}

	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public ReferenceFile getGenomicReference(String userId) {
		Util.logInfo(logger,
				"Inside getGenomicReference with parameter userId " + userId);
		ReferenceFile genomicReferenceFile = null;
		List<ReferenceFile> referenceFileList = null;
		try {
			Map<String, Object> propertyMap = new HashMap<String, Object>();
			// The filter keeps only factory-provided reference files of the latest application
			// version; userId is passed to the DAO alongside the map.
			propertyMap.put("factoryProvided", new Boolean(true));
			propertyMap.put("appVersion.id", latestVersionProvider.getLatestVersion().getId());
			referenceFileList = referenceFileDAO.getReferenceFileList(
					propertyMap, userId);
		} catch (GRDatabaseException e) {
			logger.error(e, e);
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
					logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error(e, e);
			throw Util.getErrorCodeException(
					EConstant.AnnotationSetExceptions.REFERENCEFILE_NOTFOUND.getValue(),
					logger, e);
		}

		// First match wins. The file type must equal GENOMIC_REFERENCE ignoring case, and the name
		// must contain "hg19" with exact case. For example, with files named "hg19_a" and "hg19_b"
		// in that order, "hg19_a" is returned.
		if (referenceFileList != null && !referenceFileList.isEmpty()) {
			for (ReferenceFile referenceFile : referenceFileList) {
				if (Constants.ReferenceFileType.GENOMIC_REFERENCE.getValue()
						.equalsIgnoreCase(referenceFile.getFileType())
						&& referenceFile.getName().contains("hg19")) {
					genomicReferenceFile = referenceFile;
					Util.logInfo(logger, "GENOMIC_REFERENCE file found with ID "
							+ genomicReferenceFile.getReferenceFileId());
					break;
				}
			}
		}

		// A null list, an empty list and a list with no match all end here with the not-found
		// code; no cause is passed because no exception occurred.
		if (genomicReferenceFile == null) {
			logger.error("GENOMIC_REFERENCE file could not be found. Exiting!");
			throw Util.getErrorCodeException(
					EConstant.AnnotationSetExceptions.REFERENCEFILE_NOTFOUND.getValue(),
					logger, null);
		}

		Util.logInfo(logger, "Exiting getGenomicReference");
		return genomicReferenceFile;
	}

	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public boolean isAnalysisRunningForAnnotationSet(
			String referenceAssemblyId) {
		Util.logInfo(logger,
				"starting isAnalysisRunningForAnnotationSet referenceAssemblyId is : "
						+ referenceAssemblyId);
		boolean flag = false;
		String columnName = "workflow";
		String columnKey = "referenceAssembly.id";
		try {
			// The column name and key are passed straight to the DAO, which decides how they are
			// matched against the reference assembly id.
			flag = containerDAO.isAnalysisRunningOnEntity(referenceAssemblyId, columnName, columnKey);
		} catch (GRDatabaseException e) {
			// A database error is only logged, so the method returns false, the same answer as
			// when nothing is running.
			logger.error("Error in AnnotationSetHelper.isAnalysisRunningForAnnotationSet",e);
		}

		return flag;
	}

	/**
	 * fetches DSE annotations sources for the organization of the given user,
	 * or of the requestor if no user id is given.
	 * 
	 * @param userId
	 * 
	 * @return
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public List<com.taldetec.ngs.decisionsupport.AnnotationSource> getDSEAnnotationSourcesForOrganization(String ...userId) {
		List<com.taldetec.ngs.decisionsupport.AnnotationSource> dseAnnotationSources = new ArrayList<com.taldetec.ngs.decisionsupport.AnnotationSource>();
		User user = null;
		try {
			// Only the first vararg is used. No arguments, a null array or a null first element
			// all fall back to the requestor from Util.getRequestor().
			if (userId != null && userId.length > 0){
				if (userId[0] != null){
					user = userDAO.getUserById(userId[0]);
				} else {
					AuthenticatedUser requestor = Util.getRequestor();
					user = userDAO.getUserById(requestor.getId());
				}
			} else{
				AuthenticatedUser requestor = Util.getRequestor();
				user = userDAO.getUserById(requestor.getId());
			}

			logger.debug("Fetching MYSQL annotation sources START - "+ System.currentTimeMillis());
			String orgId = user.getOrganizationId();
			logger.info("Fetching MYSQL annotation sources for organization : "+ orgId);
			// A user without an organization is given the annotation sources of a fixed user
			// group, looked up by its name.
			if (null == orgId) {
				orgId = userGroupDAO.getUserGroup("TaldeTec Ion Torrent Business").getId();
			}

			List<String> annotationSourceTableNames = annotationSourceDAO.getAnnotationSourceTableNames(orgId);
			logger.debug("Fetching MYSQL annotation sources END - "+ System.currentTimeMillis());
			String countText = null != annotationSourceTableNames?annotationSourceTableNames.size()+"":"0";
			logger.debug("No of annotation sources are :"+countText);
			// Each table name is resolved to a decision-support annotation source. Names that the
			// wrapper resolves to null are skipped, so the result can be shorter than the name
			// list.
			for(String tableName : annotationSourceTableNames){
				logger.debug("Fetching DSE annotation source for "+ tableName +" START - "+ System.currentTimeMillis());
				com.taldetec.ngs.decisionsupport.AnnotationSource dseAnnotationSource = annotationSourceWrapper.getAnnotationSource(tableName);
				logger.debug("Fetching DSE annotation source for "+ tableName +" END - "+ System.currentTimeMillis());
				if (null != dseAnnotationSource) {
					dseAnnotationSources.add(dseAnnotationSource);
				} else {
					logger.debug("No annotation source found for table name :: " + tableName);
				}
				
			}
		} catch (Exception e) {
			logger.error(e, e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		} 
		return dseAnnotationSources;
	}

	/**
	 * Builds a Hibernate criteria on ReferenceAssembly from the DAO's current session. It always
	 * excludes DELETED rows, and it adds an application version id filter only when the search
	 * criteria carry a version with a non-null id. No other field of the search criteria is
	 * applied here.
	 */
	public Criteria convertToHibCriteria(
			AnnotationSetSearchCriteria criteria) {
		Criteria crit = annotationSourceDAO.getCurrentSession().createCriteria(ReferenceAssembly.class);
		crit.add(Restrictions.ne("status", Constants.ContainerStatus.DELETED.getValue()));
		ApplicationVersion appVersion = criteria.getApplicationVersion();
		if (null != appVersion && null != appVersion.getId()) {
			crit.add(Restrictions.eq("appVersion.id", appVersion.getId()));
		}
		return crit;
	}

	/**
	 * REQUIRES_NEW commits the status change in its own transaction, so the change is kept even if
	 * the caller's transaction later rolls back.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public void updateIRFileStatus(String irFileById, String status) {
		try {
			IRFile irFile = irFileDAO.getIRFileById(irFileById);
			irFile.setStatus(status);
			irFileDAO.saveOrUpdate(irFile);
		} catch (GRDatabaseException e) {
			logger.error(e.getMessage(), e);
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
					logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error(e.getMessage(), e);
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger,
					e);
		}
		
	}

	/**
	 * In its own new transaction, marks the source as existing, detaches it from any reference
	 * assembly and saves it under the requestor's id, with the status taken from the enum.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public void commitAnnotationSourceChanges(AnnotationSource annotationSource,AnnotationSourceStatus status) {
		logger.info("Saving Annotation Source changes: "+ annotationSource.getName() + ", Status: "+ status);
		try {
			annotationSource.setStatus(status.toString());
			annotationSource.setExists(true);
			annotationSource.setReferenceAssembly(null);
			AuthenticatedUser authenticatedUser = Util.getRequestor();
			annotationSource.setStatus(status.name());
			annotationSourceDAO.saveAnnotationSource(annotationSource,authenticatedUser.getId());
			logger.info("Annotation Source saved as it was valid");
		} catch (GRUniqueConstraintViolationException e) {
			logger.error("GRUniqueConstraintViolationException occured "+ e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION.getValue(), logger,e);
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		}
	}

	/**
	 * Imports the IR file whose id equals the annotation source id against the default genomic
	 * reference, then returns the table the import produced. It returns an empty string when the
	 * import yields no source or no table name. DAO exceptions propagate unwrapped through the
	 * throws clause.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRES_NEW)
	public String getAnnotationSourceTableName(
			com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource annotationSource,
			AnnotationSourceType annotationSourceType) throws Exception{
		
		com.taldetec.ngs.decisionsupport.AnnotationSource dseAnnotationSource = null;
		String tableName = "";
		// Config.setBuildRoot changes static state; it is called before the import so the new
		// value is in place for that call.
		Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
		IRFile irFileById = irFileDAO.getIRFileById(annotationSource.getId());
		File sourceFile = new File(irFileById.getFilePathWithFileName());
		
		// Replaces any reference the caller set with the first genomic reference file. That file's
		// id then selects the genome file path passed to the import.
		populateAnnotationSourceWithDefaultReference(annotationSource);
		ReferenceFile referenceFile = referenceFileDAO.getReferenceFileById(annotationSource.getReference().getId());
		String refGenomeFile = referenceFile.getFilePath();
		
		dseAnnotationSource = annotationSourceWrapper.importAnnotationWrapper(refGenomeFile, annotationSource.getName(), annotationSource.getVersion(),annotationSourceType,sourceFile);
		if (null != dseAnnotationSource && null != dseAnnotationSource.getTableName()) {
			tableName = dseAnnotationSource.getTableName();
		}
		
		return tableName;
	}

	/**
	 * Takes the first reference file of type GENOMIC_REFERENCE from the list the DAO returns for
	 * an empty filter map, and copies its id, name and factory flag, reading a null flag as false.
	 * If nothing matches, the source still receives a new Reference with nothing copied.
	 */
	private void populateAnnotationSourceWithDefaultReference(com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource annotationSource) {
		Map<String, Object> propertyMap = new HashMap<String, Object>();
		List<ReferenceFile> referenceFileList = referenceFileDAO.getReferenceFileList(propertyMap);
		Reference modelReference = new Reference();
		for (ReferenceFile referenceFile : referenceFileList) {
			if (!Constants.ReferenceFileType.GENOMIC_REFERENCE.getValue().equalsIgnoreCase(referenceFile.getFileType())) {
				continue;
			}
			logger.info("start reference properties ");
			modelReference.setId(referenceFile.getReferenceFileId());
			modelReference.setName(referenceFile.getName());
			Boolean factoryProvided = referenceFile.getFactoryProvided();
			if(factoryProvided == null){
				modelReference.setFactoryProvided(false);
			} else{
				modelReference.setFactoryProvided(factoryProvided);
			}
			break;
		}
		annotationSource.setReference(modelReference);
		
	}
}
