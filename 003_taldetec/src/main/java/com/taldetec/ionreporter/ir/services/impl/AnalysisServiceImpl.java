package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.common.services.MGCCommonServiceHelper;
import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.FilterBuilderWrapper;
import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.SetAreaIteratorWrapper;
import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.VariomeWrapper;
import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ionreporter.ir.services.helpers.CollaborationServiceHelper;
import com.taldetec.ionreporter.ir.services.helpers.ContainerAuditHelper;
import com.taldetec.ionreporter.ir.services.helpers.PluginHelper;
import com.taldetec.ionreporter.ir.services.helpers.QcReportHelper;
import com.taldetec.ionreporter.ir.services.helpers.VariantAnnotationValueHelper;
import com.taldetec.ionreporter.ir.services.helpers.VariantServiceHelper;
import com.taldetec.ionreporter.ir.services.helpers.WorkflowServiceHelper;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.ir.services.validators.SharedEmailValidator;
import com.taldetec.ionreporter.mgc.services.exceptions.NotYetImplementedException;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.Role;
import com.taldetec.ionreporter.reports.events.BIRTReportManager;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.helpers.FileTransferServiceHelper;
import com.taldetec.ionreporter.services.helpers.OrganizationServiceHelper;
import com.taldetec.ionreporter.services.helpers.SpecimenServiceHelper;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.ConversionOptions;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.AccessControlManager;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.util.FolderAccessMap;
import com.taldetec.ngs.dataaccess.spring.util.IRSortField;
import com.taldetec.ngs.dataaccess.spring.util.SearchUtil;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnalysisDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.FilterChainDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.QCMetricResultDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.SharedMetaDataDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.SpecimenRelationDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.VersionEntityFlagDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.server.ver.impl.AnalyzerFactory;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.AnalysisSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.AnalysisService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisStage;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ApplicationType;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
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

@Service("analysisService")
public class AnalysisServiceImpl implements AnalysisService
{
	static final String failureLogFileEndingWith = "primary-failure.log";
	static final String analysisDotLogFile = "analysis.log";
	static final String summaryDotLogFile = "summary.log";

	@Autowired
	protected WorkflowDAO workflowDAO;

	@Autowired
	private SpecimenDAO specimenDAO;

	@Autowired
	protected ContainerDAO containerDAO;

	@Autowired
	protected UserDAO  userDAO;

	@Autowired
	protected AnalysisDAO analysisDAO;

	@Autowired
	protected UserGroupDAO userGroupDAO;

	@Autowired
	private SpecimenRelationDAO specimenRelationDAO;

	@Autowired
	private FilterChainDAO  filterChainDAO;

	@Autowired
	private AnalysisServiceHelper analysisServiceHelper ;

	@Autowired
	private FileTransferServiceHelper fileTransferServiceHelper;

	@Autowired
	private CollaborationServiceHelper collaborationServiceHelper;

	@Autowired
	protected SearchUtil searchUtil;

	@Autowired
	protected FolderAccessMap folderAccessMap;

	@Autowired
	protected IRFileDAO irFileDAO;

	@Autowired
	protected VersionEntityFlagDAO versionEntityFlagDAO;

	@Autowired
	private QCMetricResultDAO qcMetricResultDAO;

	@Autowired
	private SharedMetaDataDAO sharedMetaDataDAO;

	@Autowired
	private ContainerAuditHelper containerAuditHelper;

	@Autowired
	private VariantServiceHelper variantServiceHelper;

	@Autowired
	private SharedEmailValidator sharedEmailValidator;

	@Autowired
	private WorkflowServiceHelper workflowServiceHelper;

	@Autowired
	private VariantAnnotationValueHelper variantAnnotationValueHelper;

	@Autowired
	private SetAreaIteratorWrapper   setAreaIteratorWrapper;

	protected AnalyzerFactory factory;

	private boolean isEdit = false;

	@Autowired
	private QcReportHelper qcReportHelper;

	@Autowired
	@Qualifier("verTransactionalBean")
	private TransactionalBean transactionalBean;

	@Autowired
	private OrganizationServiceHelper organizationServiceHelper;

	@Autowired
	private SpecimenServiceHelper specimenServiceHelper;

	@Autowired (required = true)
	private BIRTReportManager birtReportManager;

	@Autowired
	private PluginHelper pluginHelper;

	@Autowired
	private FilterBuilderWrapper filterBuilderWrapper;

	@Autowired
	private VariomeWrapper variomeWrapper;

	@Autowired
	private VariantExporter variantExporter;

	private static final Logger logger = Logger.getLogger(AnalysisServiceImpl.class);

	private static final int ZIP_BUFFER_SIZE = 4096;
	/**
	 * Loaded once when the class loads. A missing key or a non-numeric value fails inside the try
	 * blocks below, gets logged, and leaves that limit at 0 rather than stopping class loading.
	 */
	private static Properties serverProperties = VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME);
	private static int maxNoOfAnalysesAllowForViz = 0;
    private static int maxNoOfAnalysesAllowForExport = 0;
    static {
        try {
            // A missing property makes getProperty return null, and the toString call then throws.
            // The catch treats that the same as a bad number.
            maxNoOfAnalysesAllowForViz = Integer.parseInt(serverProperties.getProperty("maxNoOfAnalysesForViz").toString().trim());
		} catch (Exception e) {
			logger.error("Illegal values in property file for max number of analysis visualaization", e);
		}
        try {
            maxNoOfAnalysesAllowForExport = Integer.parseInt(serverProperties.getProperty("maxNoOfAnalysesForExport").toString().trim());
		} catch (Exception e) {
			logger.error("Illegal values in property file for max number of analysis Batch Export", e);
		}
    }
    @Autowired(required = true)
    private MGCCommonServiceHelper mgcCommonServiceHelper;

    @Autowired
	private AccessControlManager<Container> accessControlManager;

	/**
	 * The result is the union of the options granted by each role the requestor holds. The set
	 * drops duplicates such as ANY and SHARED, and a requestor with none of these four roles gets
	 * an empty set.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Set<AnalysisSearchCriteria.AnalysisSearchOption> getFilterOptions() {
		Set<AnalysisSearchCriteria.AnalysisSearchOption> searchOptions = new HashSet<AnalysisSearchCriteria.AnalysisSearchOption>();
		AuthenticatedUser requestor = Util.getRequestor();
		Set<Role> roles = requestor.getRoles();
		if (roles.contains(Role.ROLE_IMPORT)) {
			searchOptions.add(AnalysisSearchCriteria.AnalysisSearchOption.ANY);
			searchOptions.add(AnalysisSearchCriteria.AnalysisSearchOption.COMPLETED);
			searchOptions.add(AnalysisSearchCriteria.AnalysisSearchOption.ERROR);
			searchOptions.add(AnalysisSearchCriteria.AnalysisSearchOption.RUNNING);
			searchOptions.add(AnalysisSearchCriteria.AnalysisSearchOption.SHARED);
		}
		if (roles.contains(Role.ROLE_ANALYZE)) {
			searchOptions.add(AnalysisSearchCriteria.AnalysisSearchOption.ANY);
			searchOptions.add(AnalysisSearchCriteria.AnalysisSearchOption.COMPLETED);
			searchOptions.add(AnalysisSearchCriteria.AnalysisSearchOption.ERROR);
			searchOptions.add(AnalysisSearchCriteria.AnalysisSearchOption.RUNNING);
			searchOptions.add(AnalysisSearchCriteria.AnalysisSearchOption.PENDING_REVIEW);
			searchOptions.add(AnalysisSearchCriteria.AnalysisSearchOption.CHECKED_OUT);
			searchOptions.add(AnalysisSearchCriteria.AnalysisSearchOption.SHARED);
		}
		if (roles.contains(Role.ROLE_REPORT)) {
			searchOptions.add(AnalysisSearchCriteria.AnalysisSearchOption.ANY);
			searchOptions.add(AnalysisSearchCriteria.AnalysisSearchOption.PENDING_REPORT_GENERATION);
			searchOptions.add(AnalysisSearchCriteria.AnalysisSearchOption.CHECKED_OUT);
			searchOptions.add(AnalysisSearchCriteria.AnalysisSearchOption.SHARED);
		}
		if (roles.contains(Role.ROLE_ORGADMIN)) {
			searchOptions.add(AnalysisSearchCriteria.AnalysisSearchOption.ANY);
			searchOptions.add(AnalysisSearchCriteria.AnalysisSearchOption.COMPLETED);
			searchOptions.add(AnalysisSearchCriteria.AnalysisSearchOption.ERROR);
			searchOptions.add(AnalysisSearchCriteria.AnalysisSearchOption.RUNNING);
			searchOptions.add(AnalysisSearchCriteria.AnalysisSearchOption.PENDING_REVIEW);
			searchOptions.add(AnalysisSearchCriteria.AnalysisSearchOption.CHECKED_OUT);
			searchOptions.add(AnalysisSearchCriteria.AnalysisSearchOption.PENDING_REPORT_GENERATION);
			searchOptions.add(AnalysisSearchCriteria.AnalysisSearchOption.SHARED);
		}
		return searchOptions;
	}

	/**
	 * Returns an empty page with a total of 0 when the criteria are null or nothing matches.
	 * Checked data-access and parse exceptions are rethrown as error-code exceptions, which this
	 * method does not declare, so they must be unchecked.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Page<Analysis> findByCriteria(
			AnalysisSearchCriteria analysisSearchCriteria,
			org.springframework.data.domain.Pageable pageable){
		int totalCnt = 0;
		List<Analysis> analysisList = new ArrayList<Analysis>();
		AuthenticatedUser authenticatedUser = Util.getRequestor();
		List<Container> containers = null;

		try {
			// Check for valid search criteria
			if (analysisSearchCriteria != null) {

				String[] searchFields = com.taldetec.ionreporter.ir.services.util.Util.getQueryStringArrayForSearchableColumn(
						"analysisSearchableColumns");
				String searchString = analysisSearchCriteria.getSearchText();
				// The count query and the page query each get their own Criteria built from the
				// same search criteria. The page query never reuses the instance passed to the
				// count.
				org.hibernate.Criteria totalCriteria = analysisServiceHelper
						.convertToHibCriteria(analysisSearchCriteria);
				// The requestor id goes to both the count and the result query, so the total and
				// the page contents are both limited to what this user may see.
				totalCnt = searchUtil.getSearchResultCount(
						Container.class, searchString, totalCriteria, searchFields, authenticatedUser.getId());
				// The result query only runs when the count finds matches. Otherwise containers
				// stays null and the page is empty.
				if (totalCnt > 0) {
					org.hibernate.Criteria searchCriteria = analysisServiceHelper
							.convertToHibCriteria(analysisSearchCriteria);
					IRSortField[] irSortFields = Util.getIRSortField(pageable);
					// Paging and sorting come from pageable. For example, page 2 with size 20 asks
					// the search for that page of 20 rows, not for all rows.
					containers = (List<Container>) searchUtil.getSearchResults(
							Container.class, searchString,
							pageable.getPageNumber(), pageable.getPageSize(),
							searchCriteria, searchFields,authenticatedUser.getId(),irSortFields);
				}
				if (containers != null && containers.size() > 0) {
					for (Container container : containers) {

						// These options tell the converter to skip the filter chain, workflow,
						// specimen, analysis template and CNV baseline. Analyses returned by this
						// listing therefore do not have those parts filled in.
						Set<ConversionOptions> tobeIgnoredOptions = new HashSet<ConversionOptions>();
						tobeIgnoredOptions.add(ConversionOptions.IGNORE_FILTERCHAIN_CONVERSION);
						tobeIgnoredOptions.add(ConversionOptions.IGNORE_WORKFLOW_CONVERSION);
						tobeIgnoredOptions.add(ConversionOptions.IGNORE_SPECIMEN_CONVERSION);
						tobeIgnoredOptions.add(ConversionOptions.IGNORE_ANALYSISTEMPLATE_CONVERSION);
						tobeIgnoredOptions.add(ConversionOptions.IGNORE_CNVBASELINE_CONVERSION);

						analysisList.add(EntityToServiceObject.containerToAnalysisObject(container,tobeIgnoredOptions));
					}
				}
			}
		} catch (IOException e) {
			logger.error("IOException " + e.getMessage(),e);
			throw Util.getErrorCodeException(
					"30012", logger, e);
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException " + e.getMessage(),e);
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
					logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException "+e.getMessage(),e);
			throw Util.getErrorCodeException(
					EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(),
					logger, e);
		}catch (ParseException e) {
			logger.error("ParseException "+e.getMessage(),e);
			throw Util.getErrorCodeException(
					"30013",
					logger, e);
		}

		// The total is the count query's result, not analysisList.size(). The page can then report
		// the full number of matches while holding only one page of rows.
		Page<Analysis> page = new PageImpl<Analysis>(analysisList, pageable,
				totalCnt);
		return page;
	}

	/**
	 * Null or empty search text returns queryString unchanged. Otherwise the text is validated
	 * first, then the searchable-column clause is appended with a trailing " AND " so that more
	 * clauses can follow.
	 */
	private String getQueryWithSearchText(String searchText, String queryString) {
		if (searchText != null && !searchText.isEmpty()) {
			validateSearchText(searchText);
			try {
				queryString = queryString
						+ com.taldetec.ionreporter.ir.services.util.Util.getQueryStringForSearchableColumn(searchText,
						"analysisSearchableColumns")
						+ " AND ";
			} catch (IOException e) {
				logger.error("IOException  "+e.getMessage(),e);
				throw Util.getErrorCodeException(
						"30012", logger, e);
			}
		}
		return queryString;
	}

	/**
	 * Appends stage and status clauses for the option, each ending in " AND ". The query string
	 * must be completed by a later clause. Null roles, or an option these roles may not use, raise
	 * error 30017.
	 */
	private String getQueryWithSearchOption(
			AnalysisSearchCriteria.AnalysisSearchOption analysisSearchOption,
			String queryString, Set<Role> roles) {
		if (roles != null && isSearchOptionValid(analysisSearchOption, roles)) {
			AnalysisStage stage = analysisSearchOption.getAssociatedStage();
			AnalysisStatus status = analysisSearchOption.getAssociatedStatus();

			// Options may set only a stage, only a status, both, or neither. A stage or status
			// that maps to null adds no clause.
			if (stage != null) {
				String entityAnalysisStage = com.taldetec.ionreporter.ir.services.util.Util.mapServiceAnalysisStageWithEntityAnalysisStage(stage);

				if (null != entityAnalysisStage) {
					// VARIANT_REVIEW uses a grouped Lucene term, stage:(value), and every other
					// stage uses an exact phrase, stage:"value". For example, a stage mapped to X
					// and a status mapped to Y give ' stage:"X" AND  status:"Y" AND ' added to the
					// query.
					if(stage.name().equalsIgnoreCase(AnalysisStage.VARIANT_REVIEW.name()))
						queryString = queryString + " stage:(" + entityAnalysisStage + ") AND ";
					else
						queryString = queryString + " stage:\"" + entityAnalysisStage + "\" AND ";
				 }
			}

			if (status != null) {
				String entityAnalysisStatus = com.taldetec.ionreporter.ir.services.util.Util.mapServiceAnalysisStatusToEntityAnalysisStatus(status);
				if (null != entityAnalysisStatus ) {
					queryString = queryString + " status:\"" + entityAnalysisStatus + "\" AND ";
				}
			}

			return queryString;
		} else {
			logger.error("Access Denied to Search Data");
			throw Util.getErrorCodeException(
					"30017", logger,
					new RuntimeException());
		}
	}

	/**
	 * Checks whether the given roles allow searching with the given option.
	 * Org admins may use every option; ANY and FLAGGED are open to all roles.
	 */
	private boolean isSearchOptionValid(
			AnalysisSearchCriteria.AnalysisSearchOption analysisSearchOption,
			Set<Role> roles) {
		// The org-admin check comes first, so an org admin passes for every option, including ones
		// not listed below.
		if(roles.contains(Role.ROLE_ORGADMIN))
			return true;
		if (analysisSearchOption.equals(AnalysisSearchCriteria.AnalysisSearchOption.ANY)
				|| analysisSearchOption.equals(AnalysisSearchCriteria.AnalysisSearchOption.FLAGGED))
			return true;
		if (analysisSearchOption.equals(AnalysisSearchCriteria.AnalysisSearchOption.RUNNING)
				|| analysisSearchOption.equals(AnalysisSearchCriteria.AnalysisSearchOption.COMPLETED)
				|| analysisSearchOption.equals(AnalysisSearchCriteria.AnalysisSearchOption.ERROR)) {
			if (roles.contains(Role.ROLE_ANALYZE)
					|| roles.contains(Role.ROLE_IMPORT))
				return true;
			return false;
		}
		if (analysisSearchOption.equals(AnalysisSearchCriteria.AnalysisSearchOption.PENDING_REVIEW)) {
			if (roles.contains(Role.ROLE_ANALYZE))
				return true;
			return false;
		}
		if (analysisSearchOption.equals(AnalysisSearchCriteria.AnalysisSearchOption.PENDING_REPORT_GENERATION)) {
			if (roles.contains(Role.ROLE_REPORT))
				return true;
			return false;
		}
		if (analysisSearchOption.equals(AnalysisSearchCriteria.AnalysisSearchOption.CHECKED_OUT)) {
			if(roles.contains(Role.ROLE_ANALYZE) || roles.contains(Role.ROLE_REPORT))
				return true;
			return false;
		}
		if (analysisSearchOption.equals(AnalysisSearchCriteria.AnalysisSearchOption.SHARED)) {
			if (roles.contains(Role.ROLE_IMPORT) || roles.contains(Role.ROLE_REPORT))
				return true;
			return false;
		}
		// Any option not handled above is refused for users who are not org admins.
		return false;

	}

	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Set<ApplicationType> getAllowedApplicationTypes(Analysis analysis) {
		throw new NotYetImplementedException();
	}
}
