/*
 * Serves the analysis API over Container entities. Most public methods take the caller from
 * Util.getRequestor, load containers through the DAOs, hand the heavy work to helper beans such as
 * analysisServiceHelper, collaborationServiceHelper and variantServiceHelper, and convert entities
 * to service models with EntityToServiceObject. The search methods share one pattern: two
 * Hibernate criteria are built from the same search object, a count runs first, and a page is
 * fetched only when the count is positive. Check-out, send-for-report and send-back move a
 * container between stage values. The visualize and export limits are read once, when the class is
 * initialised. Log downloads are zipped through EasyStorage by the static helpers at the end.
 */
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
import com.taldetec.ionreporter.mgc.services.SpecimenSearchCriteria;
import com.taldetec.ionreporter.mgc.services.model.Specimen;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.mgc.entities.SpecimenUploaderDetail;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.GRWorkflowSampleRelation;
import com.pelrotra.iontorrent.ionreporter.ir.services.SpecimenGroupCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.WorkflowSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroup;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflow;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.WorkflowStatus;
import java.util.Map;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Restrictions;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.services.aop.AuthorizeEntity;
import com.taldetec.ionreporter.services.aop.LogExecutionTime;
import com.taldetec.ngs.decisionsupport.Config;
import com.taldetec.ngs.decisionsupport.VariantKnowledgeBase;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.ver.entities.AnnotationSource;
import com.pelrotra.iontorrent.ionreporter.ir.services.AnnotationCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.VariantAnnotationsSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.VariantCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisResultsBundle;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationClassification;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.DescriptiveAnnotationKey;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegion;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegionType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantAnnotationsResultsSummary;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantTypeDetection;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashSet;
import com.taldetec.ionreporter.ir.services.model.impl.ChromosomeImpl;
import com.taldetec.ionreporter.ir.services.util.ServiceObjectToEntity;
import com.taldetec.ionreporter.mgc.services.exceptions.ExclusiveAccessDeniedException;
import com.taldetec.ionreporter.services.validators.SearchTextValidator;
import com.taldetec.ngs.apprunner.AppMeta;
import com.taldetec.ngs.decisionsupport.FilterBuilder;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.Version;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analyses;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisInvoice;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Chromosome;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Plugin;
import com.pelrotra.iontorrent.ionreporter.payment.services.model.PurchaseOrder;
import java.util.TreeSet;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.ValidationUtils;
import com.taldetec.ngs.mgc.entities.LTCreditTransaction;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysesAction;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysesResultsBundle;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisInvoiceEntry;
import com.pelrotra.iontorrent.ionreporter.payment.services.exceptions.InsufficientFundsException;
import com.pelrotra.iontorrent.ionreporter.payment.services.exceptions.PaymentAccountMissingException;
import java.util.Currency;
import java.util.HashMap;
import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import com.taldetec.ionreporter.mgc.services.model.UserState;
import com.taldetec.ngs.ver.entities.SharedMetaData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.QCSpecimenMetrics;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SharedWith;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Variants;
import org.hibernate.criterion.Criterion;
import com.taldetec.ionreporter.common.services.model.FileValidationStatus;
import com.taldetec.ionreporter.ir.services.model.impl.DefaultFinalReportTemplate;
import com.taldetec.ionreporter.ir.webservices.helper.util.CustomIOFileFilter;
import com.taldetec.ngs.common.EConstant.AnalysisSpecificException;
import com.taldetec.ngs.common.EConstant.GenericCodeExcpetion;
import com.taldetec.ngs.dataaccess.audit.ContainerAuditTrail;
import com.taldetec.ngs.dataaccess.util.Serializer;
import com.taldetec.ngs.ezstorage.EZSConfig;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.ver.entities.ReportTemplate;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisAuditLog;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisErrorLogFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisLogFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReport;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FinalReportTemplate;
import com.taldetec.ionreporter.ir.services.model.impl.BatchAnalysisFileImpl;
import com.taldetec.ionreporter.reports.events.IonFinalReport;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisAuditLogFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BatchAnalysesResult;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BatchAnalysisFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.QCReportFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.QCResultsBundle;
import java.util.Arrays;
import com.taldetec.ionreporter.common.services.model.MediaType;
import com.taldetec.ionreporter.mgc.services.model.BatchResult;
import com.taldetec.ngs.ezstorage.util.BytePipe;
import com.taldetec.ngs.ezstorage.util.ZipBytePipe;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisCurrentResults;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.MyVariantsBundle;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.QCAnalysisMetrics;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.QCSummary;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.springframework.validation.Errors;
import org.springframework.validation.ObjectError;

/**
 * Paged lookups of the workflows, specimen groups and specimens a user may pick for an analysis.
 * Every page total is counted with the same filters as the page contents.
 * <p>
 * Service entry points for analyses, each stored as a Container. Every failure from the data layer
 * is rethrown as an error-code exception built by Util.getErrorCodeException.
 * <p>
 * Spring bean "analysisService". Every public method runs in a read-write transaction, and
 * failures reach callers as error-code exceptions built by Util.
 * <p>
 * Spring service for analysis deletion, sharing, zip download, QC metrics and variant exports;
 * each batch method returns one result per item rather than failing the whole batch.
 */
@Service("analysisService")
public class AnalysisServiceImpl implements AnalysisService
{
	/**
	 * File-name suffixes of the log files; getLogFile passes the same text as literals to its
	 * CustomIOFileFilter, so a change here alone does not change which files are zipped.
	 */
	static final String failureLogFileEndingWith = "primary-failure.log";
	static final String analysisDotLogFile = "analysis.log";
	static final String summaryDotLogFile = "summary.log";

	/**
	 * Work flow DAO.
	 */
	@Autowired
	protected WorkflowDAO workflowDAO;

	@Autowired
	private SpecimenDAO specimenDAO;

	/**
	 * Container DAO.
	 */
	@Autowired
	protected ContainerDAO containerDAO;

	/**
	 * User DAO
	 */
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

	/**
	 * Analysis service helper.
	 */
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

	@Autowired
	private QcReportHelper qcReportHelper;

	/**
	 * The qualifier picks the bean named "verTransactionalBean" when the context holds more than
	 * one bean of this type.
	 */
	@Autowired
	@Qualifier("verTransactionalBean")
	private TransactionalBean transactionalBean;

	@Autowired
	private OrganizationServiceHelper organizationServiceHelper;

	@Autowired
	private SpecimenServiceHelper specimenServiceHelper;

	/**
	 * Renders the audit-log PDF in getAuditLogFile from the "AnalysisAuditLog.rptdesign" design.
	 * With required = true, the context does not start without such a bean.
	 */
	@Autowired (required = true)
	private BIRTReportManager birtReportManager;

	@Autowired
	private PluginHelper pluginHelper;

	@Autowired
	private FilterBuilderWrapper filterBuilderWrapper;

	@Autowired
	private VariomeWrapper variomeWrapper;

	/**
	 * Writes the snapshot file that getAnalysisCurrentResults describes back to the caller.
	 */
	@Autowired
	private VariantExporter variantExporter;

	/** The Constant logger. */
	private static final Logger logger = Logger.getLogger(AnalysisServiceImpl.class);

	/**
	 * Equals the 4 * 1024 that downoadToZipFile passes to ZipBytePipe as a literal; changing this
	 * constant does not change that buffer.
	 */
	private static final int ZIP_BUFFER_SIZE = 4096;
	/**
	 * Loaded once when the class is initialised, before the static block below reads the two batch
	 * limits from it.
	 */
	private static Properties serverProperties = VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME);
	/**
	 * Both limits default to 0, and getBatchActions treats 0 as "no limit". Example: a limit of 5
	 * with 6 selected analyses withholds VISUALIZE, while a limit of 0 offers it at any count.
	 */
	private static int maxNoOfAnalysesAllowForViz = 0;
    private static int maxNoOfAnalysesAllowForExport = 0;
    static {
        // Each property is parsed in its own try, so a bad visualize value does not stop the
        // export value from loading. For a missing key getProperty returns null and .toString()
        // throws NullPointerException; the catch logs it and the limit stays 0, meaning unlimited.
        try {
            maxNoOfAnalysesAllowForViz = Integer.parseInt(serverProperties.getProperty("maxNoOfAnalysesForViz").toString().trim());
		} catch (Exception e) {
			logger.error("Illegal values in property file for max number of analysis visualaization", e);
		}
        // Same handling as above for the export limit; a value such as " 12 " is trimmed and
        // parsed to 12.
        try {
            maxNoOfAnalysesAllowForExport = Integer.parseInt(serverProperties.getProperty("maxNoOfAnalysesForExport").toString().trim());
		} catch (Exception e) {
			logger.error("Illegal values in property file for max number of analysis Batch Export", e);
		}
    }
    /**
     * Shares and unshares the container's folder in requestReportGeneration and sendBack;
     * shareEntity returns the folder id the container is then moved to.
     */
    @Autowired(required = true)
    private MGCCommonServiceHelper mgcCommonServiceHelper;

    /**
     * Answers per-user access to a container id; requestReportGeneration and preview refuse with
     * ACCESS_DENIED when it returns false.
     */
    @Autowired
	private AccessControlManager<Container> accessControlManager;

	/**
	 * Builds the set of search options the caller may use as the union over their roles. The
	 * HashSet collapses options granted by more than one role. Example: IMPORT plus REPORT gives
	 * ANY, COMPLETED, ERROR, RUNNING, SHARED, PENDING_REPORT_GENERATION and CHECKED_OUT. A user
	 * with none of the four roles gets an empty set, and FLAGGED is never offered here.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Set<AnalysisSearchCriteria.AnalysisSearchOption> getFilterOptions() {
		// ORGADMIN adds every option the other three roles can add, so for an org admin the other
		// branches change nothing.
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
	 * Returns one page of analyses matching the search text and criteria. A null criteria object
	 * yields an empty page with a total of 0 and no database call. Data-layer failures become
	 * error codes, and a not-found becomes ANALYSIS_NOTFOUND.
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

				// The searchable column names are looked up by the key
				// "analysisSearchableColumns"; an IOException there becomes error "30012" through
				// the catch below.
				String[] searchFields = com.taldetec.ionreporter.ir.services.util.Util.getQueryStringArrayForSearchableColumn(
						"analysisSearchableColumns");
				String searchString = analysisSearchCriteria.getSearchText();
				org.hibernate.Criteria totalCriteria = analysisServiceHelper
						.convertToHibCriteria(analysisSearchCriteria);
				// The count uses the same text, criteria and user id as the page query, so the
				// page total matches what paging can reach.
				totalCnt = searchUtil.getSearchResultCount(
						Container.class, searchString, totalCriteria, searchFields, authenticatedUser.getId());
				// A new Criteria is built for the page query instead of reusing the one passed to
				// the count. With a count of 0 the page query is skipped, containers stays null,
				// and the page is empty.
				if (totalCnt > 0) {
					org.hibernate.Criteria searchCriteria = analysisServiceHelper
							.convertToHibCriteria(analysisSearchCriteria);
					IRSortField[] irSortFields = Util.getIRSortField(pageable);
					containers = searchUtil.getSearchResults(
							Container.class, searchString,
							pageable.getPageNumber(), pageable.getPageSize(),
							searchCriteria, searchFields,authenticatedUser.getId(),irSortFields);
				}
				if (containers != null && containers.size() > 0) {
					for (Container container : containers) {

						// Each row skips conversion of filter chain, workflow, specimens, analysis
						// template and CNV baseline, so listed analyses carry only summary fields;
						// findOne returns the full conversion.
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

		// The total passed to PageImpl is the full match count, not the size of this page.
		// Example: 47 matches with page size 20 on page 2 gives 7 rows and a total of 47.
		Page<Analysis> page = new PageImpl<Analysis>(analysisList, pageable,
				totalCnt);
		return page;
	}

	/**
	 * Appends the searchable-column clause for the text followed by " AND ", so later terms can be
	 * concatenated directly. Null or empty text returns queryString unchanged. Text that fails
	 * SearchTextValidator throws ValidationException before any query is built.
	 */
	private String getQueryWithSearchText(String searchText, String queryString) {
		if (searchText != null && !searchText.isEmpty()) {
			validateSearchText(searchText);
			try {
				// The trailing " AND " means the caller must append a further term or close the
				// query before running it.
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
	 * Appends stage and status terms for the chosen option, each ending in " AND ". Null roles, or
	 * an option the roles may not use, raise error "30017". An option with neither an associated
	 * stage nor status leaves queryString unchanged.
	 */
	private String getQueryWithSearchOption(
			AnalysisSearchCriteria.AnalysisSearchOption analysisSearchOption,
			String queryString, Set<Role> roles) {
		if (roles != null && isSearchOptionValid(analysisSearchOption, roles)) {
			AnalysisStage stage = analysisSearchOption.getAssociatedStage();
			AnalysisStatus status = analysisSearchOption.getAssociatedStatus();

			if (stage != null) {
				String entityAnalysisStage = com.taldetec.ionreporter.ir.services.util.Util.mapServiceAnalysisStageWithEntityAnalysisStage(stage);

				if (null != entityAnalysisStage) {
					// VARIANT_REVIEW is written as an unquoted parenthesised group, stage:(value);
					// every other stage is written as a quoted phrase, stage:"value".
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
			// Reached for null roles as well as for a disallowed option; the RuntimeException is
			// only a carrier for the error code.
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
		if(roles.contains(Role.ROLE_ORGADMIN))
			return true;
		if (analysisSearchOption.equals(AnalysisSearchCriteria.AnalysisSearchOption.ANY)
				|| analysisSearchOption.equals(AnalysisSearchCriteria.AnalysisSearchOption.FLAGGED))
			return true;
		// RUNNING, COMPLETED and ERROR need the analyze or import role; a report-only user is
		// refused these.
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
		// PENDING_REPORT_GENERATION needs the report role, and PENDING_REVIEW above needs the
		// analyze role; neither accepts the other role.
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
		// Any option not matched by one of the checks above is refused.
		return false;

	}

	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Set<ApplicationType> getAllowedApplicationTypes(Analysis analysis) {
		throw new NotYetImplementedException();
	}
    /**
     * Returns one page of workflows for the search criteria, excluding PENDING workflows from both
     * the count and the page. Null criteria gives an empty page with a total of 0. Converted
     * workflows skip modules, reference files, annotation sets, plugins, filter chains, primers,
     * baselines and report templates.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    @AuthorizeUser
    public Page<Workflow> getAllowedWorkflows(Analysis analysis, WorkflowSearchCriteria workflowSearchCriteria, Pageable pageable) {
		logger.info("Entering in getAllowedWorkflows()");
    	int totalCnt = 0;
        List<Workflow> workflows = new ArrayList<Workflow>();
        AuthenticatedUser authenticatedUser = Util.getRequestor();
        String userID = authenticatedUser.getId();
        if(workflowSearchCriteria != null) {
        	logger.info("workflowSearchCriteria IS NOT NULL");
        	List<GRWorkflow> entityWorkflows = null;
        	logger.info("workflowSearchCriteria PARAMETERS :: "+workflowSearchCriteria.getFavorite() + " :: "+workflowSearchCriteria.getType() + " :: "+workflowSearchCriteria.getFactoryProvided() + " :: "+workflowSearchCriteria.getStatuses() + " :: "+workflowSearchCriteria.getTargetTechnique() + " :: "+workflowSearchCriteria.getSearchText()+ " :: "+workflowSearchCriteria.getSpecimenGroupTypes());
	        // Non-empty text is validated, passed through VersionConstant.replaceSpaces and
	        // lowercased before both searches; null text stays "".
	        String searchText = "";
	        if(workflowSearchCriteria.getSearchText() != null){
	    		searchText = workflowSearchCriteria.getSearchText();
	    		if (searchText != null && !searchText.isEmpty()) {
	                validateSearchText(searchText);
	                searchText = com.taldetec.ngs.mgc.util.VersionConstant.replaceSpaces(searchText).toLowerCase();
	             }
			}
	        String[] searchableFields = null;
			try {
				searchableFields = com.taldetec.ionreporter.ir.services.util.Util.getQueryStringArrayForSearchableColumn("workflowSearchableColumns");
			} catch (IOException e) {
				logger.error("IOException " + e.getMessage());
	            throw Util.getErrorCodeException("30012", logger, e);
			}
	        // Parse failures of the search become "30013" and I/O failures "30012", the same codes
	        // findByCriteria uses.
	        try {
	        	Criteria totalCriteria = workflowServiceHelper.convertToHibCriteria(workflowSearchCriteria);
	        	// The PENDING exclusion is added to each criteria object separately; dropping it
	        	// from one would make the total disagree with the rows.
	        	totalCriteria.add(Restrictions.ne("status", WorkflowStatus.PENDING.getValue()));
	        	totalCnt = searchUtil.getSearchResultCount(GRWorkflow.class, searchText, totalCriteria, searchableFields, userID);
	            if(totalCnt > 0) {
	            	Criteria searchCriteria = workflowServiceHelper.convertToHibCriteria(workflowSearchCriteria);
	            	searchCriteria.add(Restrictions.ne("status", WorkflowStatus.PENDING.getValue()));
	            	IRSortField[] irSortFields = Util.getIRSortField(pageable);
	            	entityWorkflows = searchUtil.getSearchResults(GRWorkflow.class, searchText, pageable.getPageNumber(), pageable.getPageSize(), searchCriteria, searchableFields, userID, irSortFields);
	            }
	            logger.info("Total workflow found : "+totalCnt);
	            if(entityWorkflows != null) {
	            	 // Skipping these conversions keeps each row to the workflow's own fields;
	            	 // callers needing modules or plugins must load the workflow another way.
	            	 Set<ConversionOptions> conversionOptionSet = new HashSet<ConversionOptions>();
	            	 conversionOptionSet.add(ConversionOptions.IGNORE_WORKFLOW_MODULE_CONVERSION);
	            	 conversionOptionSet.add(ConversionOptions.IGNORE_WORKFLOW_REFERENCEFILE_CONVERSION);
	            	 conversionOptionSet.add(ConversionOptions.IGNORE_ANNOTATION_SET_CONVERSION);
	            	 conversionOptionSet.add(ConversionOptions.IGNORE_WORKFLOW_PLUGIN_CONVERSION);
	            	 conversionOptionSet.add(ConversionOptions.IGNORE_FILTERCHAIN_CONVERSION);
	            	 conversionOptionSet.add(ConversionOptions.IGNORE_WORKFLOW_PRIMER_CONVERSION);
	            	 conversionOptionSet.add(ConversionOptions.IGNORE_WORKFLOW_BASELINE_CONVERSION);
	            	 conversionOptionSet.add(ConversionOptions.IGNORE_REPORT_TEMPLATE_CONVERSION);
			            for(GRWorkflow entityWorkflow : entityWorkflows) {
			            	workflows.add(EntityToServiceObject.workflowtoServiceObjectWorklow(entityWorkflow, conversionOptionSet));
			        }
	            }
	        } catch (ParseException e) {
            logger.error("ParseException " + e.getMessage(),e);
            throw Util.getErrorCodeException("30013", logger, e);
	        } catch (IOException e) {
	            logger.error("IOException " + e.getMessage(),e);
	            throw Util.getErrorCodeException("30012", logger, e);
	        }
        }
        // With no matches, workflows is empty and totalCnt is 0, giving an empty page.
        Page<Workflow> page = new PageImpl<Workflow>(workflows, pageable, totalCnt);
        logger.info("Exiting in getAllowedWorkflows()");
        return page;
    }
	/**
	 * Returns one page of specimen groups for the analysis's workflow. The steps run in order: the
	 * user's folder ids, the specimen ids in those folders, the workflow and its sample relation,
	 * then a count and a page grouped by that relation name. Null criteria gives an empty page
	 * with a total of 0.
	 */
	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Page<SpecimenGroup> getAllowedSpecimenGroups(Analysis analysis, SpecimenGroupCriteria criteria, Pageable pageable) {

		int totalCnt = 0;
    	
    	List<SpecimenGroup> specimenGroups = new ArrayList<SpecimenGroup>();
    	
    	AuthenticatedUser authenticatedUser = Util.getRequestor();
        String userID = authenticatedUser.getId();
        List<Set<SpecimenUploaderDetail>> specimenUploaderDetails = null;
        if(null != criteria){
        try {
        	
			// The folder string must be resolved first because both specimen queries below are
			// scoped by it.
			String folderIds = getFolderIdString(userID);
			// A null getUnanalyzed is read as false, so by default the analyzed specimen ids are
			// used.
			Set<String> specimenIds =  getAnalyzedOrUnanalyzedSpecimenIds(null!=criteria.getUnanalyzed()? criteria.getUnanalyzed() : false, folderIds);
        	Workflow workflow = analysis.getWorkflow();
        	// The workflow id must be set on the incoming analysis; a null or empty id raises
        	// NO_WORKFLOW_SELECTED before any workflow query.
        	if(workflow == null || workflow.getId() ==null || workflow.getId().isEmpty()){
        		throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.NO_WORKFLOW_SELECTED.getValue(), logger, null);
        	}
        	GRWorkflow grWorkflow = workflowDAO.getWorkflowById(analysis.getWorkflow().getId());
        	if(null == grWorkflow){
        		throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.NO_WORKFLOW_SELECTED.getValue(), logger, null);
        	}
        	// Grouping needs the workflow's sample relation, and a workflow without one is
        	// reported as SPECIMENNOTFOUND.
        	GRWorkflowSampleRelation grWorkflowSampleRelation = grWorkflow.getWorkflowSampleRelation();
        	if(null == grWorkflowSampleRelation){
        		throw Util.getErrorCodeException(EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE.getValue(), null, null);
        	}
        	String relationName = grWorkflowSampleRelation.getRelation();
        	
        	// An empty id set skips both queries, so the page is empty and totalCnt stays 0.
        	if(null != specimenIds && (!specimenIds.isEmpty())){
        		
        		totalCnt = specimenDAO.getSpecimenUploaderDetailCountGroupByRelation(specimenIds, relationName);
        		
        		specimenUploaderDetails = specimenDAO.getSpecimenUploaderDetailGroupByRelation(specimenIds, relationName, pageable.getPageNumber(), pageable.getPageSize());
        	}
        	// Each set of uploader details in the result becomes one SpecimenGroup, so a page
        	// holds at most pageSize groups.
        	if(specimenUploaderDetails != null && !specimenUploaderDetails.isEmpty()){
				for(Set<SpecimenUploaderDetail> spUploaderDetails :  specimenUploaderDetails){
					SpecimenGroup specimenGroup = EntityToServiceObject.SpecimenUploaderDetailToSpecimenGroup(spUploaderDetails);
					specimenGroups.add(specimenGroup);
				}
        	}
		} catch(GRDatabaseException e){
			logger.error("GRDatabaseException " + e.getMessage());
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch(GREntityNotFoundException e){
			logger.error("GREntityNotFoundException " + e.getMessage());
			throw Util.getErrorCodeException(EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE.getValue(), logger, e);
		} 
		catch (Exception e) {
			logger.error("Exception " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		}
        }
        // The page total counts groups per relation, not individual specimens.
        Page<SpecimenGroup> page = new PageImpl<SpecimenGroup>(specimenGroups, pageable, totalCnt);
		
		return page;
	}
	/**
	 * The access map is filled for this user before the lookup. The result is the string stored
	 * under the user id, or null when none is stored.
	 */
	private String getFolderIdString(String userID) throws GRDatabaseException, GREntityNotFoundException {
        folderAccessMap.populateMapForUser(userID);
        Map<String, String> userFolderStringMap = folderAccessMap.getUserFolderStringMap();
        return userFolderStringMap.get(userID);
    }
	/**
	 * Returns the ids of specimens in the given folders that belong to a container in one of the
	 * seven listed statuses; when isUnanalyzed is true it returns the folders' specimens outside
	 * that set instead. The Boolean is unboxed, so callers must not pass null.
	 */
	private Set<String> getAnalyzedOrUnanalyzedSpecimenIds(Boolean isUnanalyzed, String folderIds) throws HibernateException,
            GRDatabaseException {
        // A specimen whose containers all have statuses outside this list is not in the set and
        // therefore counts as unanalyzed.
        Set<String> specimenIdSet = containerDAO.getSpecimensIdsForContainerStatus(folderIds,
                new String[] { Constants.ContainerStatus.NOT_STARTED.getValue(), Constants.ContainerStatus.RUNNING.getValue(),
                        Constants.ContainerStatus.COMPLETED.getValue(), Constants.ContainerStatus.FAILED.getValue(),
                        Constants.ContainerStatus.PAUSED.getValue(), Constants.ContainerStatus.RESUMING.getValue(),
                        Constants.ContainerStatus.STOPPING.getValue() });
        // The unanalyzed query also leaves out specimens whose own status is DELETED or PENDING,
        // and it receives the analyzed ids so it can exclude them.
        if (isUnanalyzed) {
            return specimenDAO.getUnAnalyzedSpecimens(folderIds, new String[] { Constants.SampleStatus.DELETED.toString(),
                    Constants.SampleStatus.PENDING.toString() }, specimenIdSet);
        }
        return specimenIdSet;
    }
    
    /**
     * Returns one page of specimens the analysis's workflow can use. Specimens must have a
     * read-set file of the matching media type, VCF for annotation workflows and BAM for all
     * others, and must not be PENDING or DELETED. Null criteria gives an empty page with a total
     * of 0.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    @AuthorizeUser
    public Page<Specimen> getAllowedSpecimens(Analysis analysis, SpecimenSearchCriteria criteria, Pageable pageable) {
    	int totalCnt = 0;
    	
    	List<Specimen> specimens = new ArrayList<Specimen>();
    	
    	AuthenticatedUser authenticatedUser = Util.getRequestor();
        String userID = authenticatedUser.getId();
        
        Criteria totalCriteria = null;
        Criteria searchCriteria = null;
        String searchText = "";
        String[] searchFields = null;
    	if(null != criteria){
    		
    		// Search fields are loaded only for non-empty text; otherwise null fields and "" text
    		// reach the search, leaving the criteria filters alone.
    		if(null != criteria.getSearchText() && (!criteria.getSearchText().isEmpty())){
	    		logger.info("GETALLOWEDSPECIMENS : search text - "+criteria.getSearchText());
	    		searchText = criteria.getSearchText();
	    		if (searchText != null && !searchText.isEmpty()) {
	                validateSearchText(searchText);
	                try {
						searchFields = Util.getQueryStringArrayForSearchableColumn("specimenSearchableColumns");
					} catch (IOException e) {
						 logger.error("GRDatabaseException " + e.getMessage());
						 throw Util.getErrorCodeException("30012", logger, e);
					}
	             }
    		}
    		// Two criteria are built from the same input so the count and the page carry the same
    		// restrictions; every restriction below is added to both.
    		totalCriteria = specimenServiceHelper.convertToHibCriteria(criteria);
    		searchCriteria = specimenServiceHelper.convertToHibCriteria(criteria);
        	Workflow workflow = analysis.getWorkflow();
        	
        	// The workflow id comes from the incoming analysis, and a missing id raises
        	// NO_WORKFLOW_SELECTED before any workflow query.
        	if(workflow == null || workflow.getId() ==null || workflow.getId().isEmpty()){
        		throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.NO_WORKFLOW_SELECTED.getValue(), logger, null);
        	}    	
        	GRWorkflow grWorkflow = null;
        	try {
        		grWorkflow = workflowDAO.getWorkflowById(analysis.getWorkflow().getId());
        	} catch (GRDatabaseException e1) {
				logger.error("GRDatabaseException " + e1.getMessage());
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e1);
			} catch (GREntityNotFoundException e1) {
				logger.error("GREntityNotFoundException " + e1.getMessage());
				throw Util.getErrorCodeException(EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE.getValue(), logger, e1);
			}
        	
        	// The application type is compared ignoring case. Example: a workflow typed
        	// "annotation" needs VCF files, while a DNA workflow needs BAM files.
        	if(null != grWorkflow.getApplicationType() && Constants.WorkflowApplicationType.ANNOTATION.getValue().equalsIgnoreCase(grWorkflow.getApplicationType())){
        		//If workflow is annotation workflow search for specimens having vcf files
        		totalCriteria.createCriteria("readsetLI").createCriteria("irFile").add(Restrictions.eq("mediaType", Constants.MediaType.VCF.getValue()));
        		searchCriteria.createCriteria("readsetLI").createCriteria("irFile").add(Restrictions.eq("mediaType", Constants.MediaType.VCF.getValue()));
        		
        	}else{
        		totalCriteria.createCriteria("readsetLI").createCriteria("irFile").add(Restrictions.eq("mediaType", Constants.MediaType.BAM.getValue()));
        		searchCriteria.createCriteria("readsetLI").createCriteria("irFile").add(Restrictions.eq("mediaType", Constants.MediaType.BAM.getValue()));
        	}
        	// The status names come from Constants.SampleStatus.toString(), so the values stored
        	// in the status column must use the same text.
        	Set<String> neStatus = new HashSet<String>();
        	neStatus.add(Constants.SampleStatus.PENDING.toString()); 
        	neStatus.add(Constants.SampleStatus.DELETED.toString());

        	totalCriteria.add(org.hibernate.criterion.Restrictions.not(org.hibernate.criterion.Restrictions.in("status", neStatus)));
        	searchCriteria.add(org.hibernate.criterion.Restrictions.not(org.hibernate.criterion.Restrictions.in("status", neStatus)));
	        
    		try {
    			List<com.taldetec.ngs.mgc.entities.Specimen> entitySpecimens = null;
    			// The page query runs only for a positive count; otherwise entitySpecimens stays
    			// null and the page is empty.
    			totalCnt = searchUtil.getSearchResultCount(com.taldetec.ngs.mgc.entities.Specimen.class, searchText, totalCriteria, searchFields, userID);
    			if(totalCnt >0){
    				IRSortField[] irSortFields = Util.getIRSortField(pageable);
		            entitySpecimens = searchUtil.getSearchResults(com.taldetec.ngs.mgc.entities.Specimen.class, searchText, pageable.getPageNumber(), pageable.getPageSize(), searchCriteria, searchFields, userID, irSortFields);
		        }
    			// Actions, organization and user are not converted for each row, so those fields
    			// are left unset on the returned specimens.
    			Set<ConversionOptions> conversionOptions = new HashSet<ConversionOptions>();
    			conversionOptions.add(ConversionOptions.IGNORE_ACTIONS_CONVERSION);
    			conversionOptions.add(ConversionOptions.IGNORE_ORGANIZATION_CONVERSION);
    			conversionOptions.add(ConversionOptions.IGNORE_USER_CONVERSION);
    			
    			if(entitySpecimens != null && (!entitySpecimens.isEmpty())){
        			for(com.taldetec.ngs.mgc.entities.Specimen entitySpecimen : entitySpecimens){
        				Specimen modelSpecimen = com.taldetec.ionreporter.services.util.EntityToServiceObject.specimenToServiceObjectSpecimen(entitySpecimen, conversionOptions);
        				specimens.add(modelSpecimen);
        			}
        		}
    			
    		} catch (ParseException e) {
    	        logger.error("ParseException " + e.getMessage(),e);
    	        throw Util.getErrorCodeException("30013", logger, e);
    	    } catch (IOException e) {
    	        logger.error("IOException " + e.getMessage(),e);
    	        throw Util.getErrorCodeException("30012", logger, e);
    	    } catch (Exception e) {
    			logger.error("Exception " + e.getMessage(), e);
    			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
    		}
    	}
    	logger.info("total count" + totalCnt);
    	Page<Specimen> page = new PageImpl<Specimen>(specimens, pageable, totalCnt);
 		return page;
 	}
    /**
     * Delegates to the helper, which is also called before save, purchase and launch.
     */
    @Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public boolean isValid(Analysis analysis) {
		return analysisServiceHelper.isValid(analysis);
	}
	/**
	 * Deletes one analysis. The id must be non-empty, and an analysis checked out by another user
	 * is refused. A NOT_STARTED or RUNNING container has its running jobs killed first; the
	 * container is then removed by the helper. Errors reach the caller as error codes.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public void delete(final Analysis analysis) {

		logger.info("started execution for delete(Analysis analysis) ");

		final String LOGGER_ERROR_PREFACE = "++++++++++++ Error delete(Analysis analysis) ++++++++++ ";
		// A null analysis or a null or empty id is refused before any database access.
		if ((null == analysis) || (null == analysis.getId()) || (analysis.getId().isEmpty())) {
			logger.error(LOGGER_ERROR_PREFACE + EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS.getValue());
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS.getValue(), null, null);
		}

		try {
			AuthenticatedUser loggedInUser = Util.getRequestor();
			Container container = containerDAO.getContainerById(analysis.getId());
			Analysis storedAnalysis = EntityToServiceObject.containerToAnalysisObject(container);

			// The checked-out test needs both the entity and the converted analysis to name a
			// checker, and it compares user ids ignoring case.
			if (null != container.getCheckedOutBy() && null != storedAnalysis && null != storedAnalysis.getCheckedOutBy() && null != loggedInUser
					&& !storedAnalysis.getCheckedOutBy().getId().equalsIgnoreCase(loggedInUser.getId())) {
				logger.error(LOGGER_ERROR_PREFACE + EConstant.AnalysisSpecificException.ANALYSIS_CHECKEDOUT_BY_ANOTHER_USER.getValue());
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_CHECKEDOUT_BY_ANOTHER_USER.getValue(), null, null);
			}

			// Only NOT_STARTED and RUNNING containers can have live jobs, so other statuses go
			// straight to deletion.
			if (container.getStatus().equalsIgnoreCase(Constants.ContainerStatus.NOT_STARTED.getValue())
					|| container.getStatus().equalsIgnoreCase(Constants.ContainerStatus.RUNNING.getValue())) {

				List<com.taldetec.ngs.ver.entities.Analysis> analyses = containerDAO.getAllAnalyses(analysis.getId());

				// kill the analysis
				for (com.taldetec.ngs.ver.entities.Analysis specimenAnalysis : analyses) {
					// The job id file is looked for as "jobid.dat" beside the analysis output
					// file, in the output's parent directory.
					String outputPath = specimenAnalysis.getFilePath();
					File analysisPath = new File(outputPath).getParentFile();
					File jobidFile = new File(analysisPath, "jobid.dat");
					logger.info("analysis pid : " + specimenAnalysis.getPid());
					logger.info("Job id file : " + jobidFile.getAbsolutePath() + " existing? " + jobidFile.canRead());
					// An analysis is skipped only when it has no pid and no readable job id file;
					// either one alone leads to a kill request for the container.
					if (null == specimenAnalysis.getPid() && !jobidFile.canRead()) {
						continue;
					}

					logger.info("killAnalysisJobId analysis " + container.getName());
					analysisServiceHelper.killAnalysisJobId(container);
				}

			}

			// Deletion runs after any kill requests, so a container is not removed while its jobs
			// are still being stopped.
			analysisServiceHelper.deleteContainer(container);

		} catch (GRDatabaseException e) {
			logger.error(LOGGER_ERROR_PREFACE + EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue());
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error(LOGGER_ERROR_PREFACE + EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue());
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
		} catch (IOException e) {
			logger.error(LOGGER_ERROR_PREFACE + EConstant.GenericCodeExcpetion.IOEXCEPTION.getValue());
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.IOEXCEPTION.getValue(), logger, e);
		} catch (Exception e) {
			logger.error(LOGGER_ERROR_PREFACE + EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue());
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		}

		logger.info("execution ended for delete(Analysis analysis) ");
	}
	/**
	 * Builds the variant review summary for a COMPLETED analysis. Classifications come from the
	 * criteria or, when none are given, from the analysis itself. The organization's
	 * knowledge-base flags are applied to every variome. The first variome is sorted for the page
	 * and passed, with the whole list, to VariantAnnotationsResultsSummaryImpl.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public VariantAnnotationsResultsSummary findVariantAnnotationsByCriteria(final Analysis analysis, final VariantAnnotationsSearchCriteria criteria, final Pageable pageable) {

		// setting the biospoper version.
		Util.logVariantReivewInfo(logger, "findVariantAnnotationsByCriteria started");
		// Set on each entry before any variome is loaded, as getAnnotationClassifications,
		// findAllAnnotationKeys and view also do.
		Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
		VariantAnnotationsResultsSummary variantAnnotationsResultsSummary = null;

		Container container = null;
		// check the analysis status is completed or not
		try {
			// A null status counts as not completed and raises ANALYSIS_NONCOMPLETED, the same as
			// any status other than COMPLETED.
			container = containerDAO.getContainerById(analysis.getId());
			if ((null == container.getStatus())
					|| (null != container.getStatus() && !container.getStatus().equals(Constants.ContainerStatus.COMPLETED.getValue()))) {
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue(), null, null);
			}
		} catch (GRDatabaseException e) {
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
		}

		Util.logVariantReivewInfo(logger, "VariantAnnotationsSearchCriteria : " + criteria);
		Util.logVariantReivewInfo(logger, "criteria.getAnnotationCriteria() :" + (criteria != null ? criteria.getAnnotationCriteria() : null));
		Set<AnnotationClassification> classifications = null;
		AnnotationClassification selectedClassification = null;
		// Null or empty classifications in the criteria fall back to the analysis's own list; the
		// selected classification is taken only from the criteria.
		if(criteria != null && criteria.getAnnotationCriteria() != null) {
			classifications = criteria.getAnnotationCriteria().getClassifications();
			if(null == classifications || classifications.isEmpty()) {
				classifications = getAnnotationClassifications(analysis);
			}
			selectedClassification = criteria.getAnnotationCriteria().getAnnotationClassification();
		} else {
			classifications = getAnnotationClassifications(analysis);
		}

		// A single classification named "Fusions", or a selected classification with that name,
		// marks the fusion tab; see isFusionTabSelected.
		boolean isFusionTab = isFusionTabSelected(classifications, selectedClassification);

		VariantCriteria variantCriteria = null;
		if(criteria != null && criteria.getVariantCriteria() != null){
			variantCriteria = criteria.getVariantCriteria();
		}
		
		Util.logVariantReivewInfo(logger, "Variant Criteria is ::" + variantCriteria);

		// A null variant criteria is passed through, and the helper builds the filter chain from
		// it and the container.
		FilterChain modelFilterChain = analysisServiceHelper.getFilterChain(variantCriteria, container);


		// Getting the biospoper configuration
		List<Variome> variomes = analysisServiceHelper.getVariomes(container);
		Map<Integer, String> sampleNames = analysisServiceHelper.getSamplesNames(container.getId());
		
		// The organization id selects which knowledge base is applied and is also passed to the
		// summary.
		String organizationId = variantServiceHelper.getOrganizationId(container);
		VariantKnowledgeBase organizationVKB = variantServiceHelper.getOrganizationVKB(organizationId, null);
		// Flags are written into every variome in the list, not only the first. Any failure here
		// ends the call with FATAL_ERROR before any summary is built.
		try {
			organizationVKB.updateWithVKBFlags(variomes);
		} catch (Exception e1) {
			logger.error("Exception "+e1.getMessage(),e1);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e1);
		}
		
		Variome variome = null;
		// An empty or null variome list skips all of the work below and ends with
		// VARIOME_NOT_FOUND.
		if(null != variomes && variomes.size() > 0){
			variome = variomes.get(0);
			// Sorting the VarInfo
			List<Variome> variomeToSort = new ArrayList<>();
			variomeToSort.add(variome);
			analysisServiceHelper.sortVariomes(pageable, variomeToSort);

			// Converting the mapped annotation sources to the service model
			Set<AnnotationSource> mappedAnnoSrc = container.getReferenceAssembly().getMappedAnnotationSources();
			// annotationSources stays null, not empty, when the reference assembly maps no
			// sources, and the summary receives that null.
			Set<com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource> annotationSources = null;
			if (mappedAnnoSrc != null && !mappedAnnoSrc.isEmpty()) {
				annotationSources = new HashSet<com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource>();
				for (AnnotationSource annoSrc : mappedAnnoSrc) {
					annotationSources.add(EntityToServiceObject
							.annotationSourceToServiceObjectAnnotationSource(annoSrc));
				}
			}

			try {
				// Filter the BioscoperPlugins
				String relationshipType = container.getRelationshipType();
				// The annotation plugin names, the relationship type and the CNV presence of the
				// first variome decide the analysis properties passed to the summary.
				Set<String> analysisProperties = analysisServiceHelper.getAnalysisProperties(
						variome.getAnnotationPluginNames(), relationshipType, variome.containsCNVs());

				SpecimenGroup specimenGroup =  EntityToServiceObject.getSpecimenGroup(container);
				// Get the variant detection type of this container.
				VariantTypeDetection variantTypeDetection = EntityToServiceObject.getVariantDetectionType(container);
				
				// Get the applicationType of the container.
				ApplicationType applicationType = EntityToServiceObject.getApplicationType(container);
				
				// Get the specimenGroupType of the container.
				SpecimenGroupType specimenGroupType = EntityToServiceObject.getSpecimenGroupType(container);
				
				// Get the targetRegion of the container.
				TargetRegion targetRegion = EntityToServiceObject.referenceFileToServiceObjectTargetRegion(container);
				
				 // All inputs are gathered before this constructor, so failures raised while
				 // building the summary are mapped by the catches below.
				 variantAnnotationsResultsSummary = new VariantAnnotationsResultsSummaryImpl(container, analysis, specimenGroup, variome, variomes, annotationSources,
							pageable, classifications, modelFilterChain,
							analysisProperties, criteria,variantTypeDetection, applicationType, specimenGroupType, targetRegion, variantAnnotationValueHelper, setAreaIteratorWrapper, organizationId, sampleNames, isFusionTab, filterBuilderWrapper);
				
			} catch (ErrorCodeException e) {
				// An error code raised while building the summary is reported as INVALID_SEARCH, a
				// ValidationException passes through unchanged, and any other exception becomes
				// FATAL_ERROR.
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.INVALID_SEARCH.getValue(), logger, e);
			} catch (ValidationException ve) {
				throw ve;
			} catch (Exception e) {
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
			}
		} else {
			// Reached when the container yields no variome, even though the container is
			// COMPLETED.
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.VARIOME_NOT_FOUND.getValue(), null, null);
		}
		Util.logVariantReivewInfo(logger, "findVariantAnnotationsByCriteria ended");
		return variantAnnotationsResultsSummary;
	}
	/**
	 * Returns the caller's results bundle for one analysis. It runs in a read-write transaction
	 * and passes the requestor id and false to the helper.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	@LogExecutionTime
	public AnalysisResultsBundle getResultsBundle(final Analysis analysis) {

		final String authenticatedUserId = Util.getRequestor().getId();

		// The same helper is called with the requestor id and false from the filtered-results
		// method as well; only the helper decides what the flag changes.
		return analysisServiceHelper.getResultsBundle(analysis, authenticatedUserId, false);
	}

	/**
	 * Lists the annotation keys for a COMPLETED analysis, in the order AnnotationMetadata returns
	 * them; the LinkedHashSet keeps that order and drops duplicates. A null analysis or id, or
	 * missing classifications, raises IllegalArgumentException before any database call.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public LinkedHashSet<DescriptiveAnnotationKey> findAllAnnotationKeys(Analysis analysis, AnnotationCriteria criteria) {
		Util.logVariantReivewInfo(logger, "findAllAnnotationKeys started");
		if (analysis == null || analysis.getId() == null) {
			throw new IllegalArgumentException("'Analysis' argument should not be NULL and its id should be set.");
		}
		// Classifications are required here, unlike findVariantAnnotationsByCriteria, which falls
		// back to the analysis's own list.
		Set<AnnotationClassification> classifications = criteria.getClassifications();
		if (classifications == null || classifications.size() == 0) {
			throw new IllegalArgumentException(
					"Classifications should be set in 'AnnotationCriteria' argument.");
		}

		Container container;
		// The status check is the same as in findVariantAnnotationsByCriteria: a null or
		// non-COMPLETED status raises ANALYSIS_NONCOMPLETED.
		try {
			container = containerDAO.getContainerById(analysis.getId());
			// Check the analysis status is completed or not
			if ((null == container.getStatus())
					|| (null != container.getStatus() && !container.getStatus().equals(Constants.ContainerStatus.COMPLETED.getValue()))) {
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue(),
						null, null);
			}
		} catch (GRDatabaseException e) {
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
		}

		// setting the biospoper version.
		Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
		List<Variome> variomes = analysisServiceHelper.getVariomes(container);
		Variome variome = null;

		// Only the first variome supplies plugin names and CNV presence, while the full list goes
		// to getAnnotationKeys.
		if (null != variomes && variomes.size() > 0) {
			variome = variomes.get(0);

			Map<Integer, String> sampleNames = analysisServiceHelper.getSamplesNames(container.getId());

			String relationshipType = container.getRelationshipType();

			try {
				// Filter the BioscoperPlugins
				Set<String> analysisProperties = analysisServiceHelper.getAnalysisProperties(
						variome.getAnnotationPluginNames(), relationshipType, variome.containsCNVs());

				// AnnotationMetadata is used through its single INSTANCE.
				LinkedHashSet<DescriptiveAnnotationKey> keys = new LinkedHashSet<DescriptiveAnnotationKey>();
				AnnotationMetadata annotationMeta = AnnotationMetadata.INSTANCE;

				// Converting the database entities to Service model
				Set<AnnotationSource> mappedAnnoSrc = container.getReferenceAssembly().getMappedAnnotationSources();
				Set<com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource> annotationSources = null;
				if (mappedAnnoSrc != null && !mappedAnnoSrc.isEmpty()) {
					annotationSources = new HashSet<com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource>();
					for (AnnotationSource annoSrc : mappedAnnoSrc) {
						annotationSources.add(EntityToServiceObject
								.annotationSourceToServiceObjectAnnotationSource(annoSrc));
					}
				}

				ApplicationType workflowType = EntityToServiceObject.getApplicationType(container);
				SpecimenGroupType grouptype = EntityToServiceObject.getSpecimenGroupType(container);
				// targettype stays null when the container has no target region, and
				// getAnnotationKeys receives that null.
				TargetRegionType targettype = null;
				TargetRegion target = EntityToServiceObject.referenceFileToServiceObjectTargetRegion(container);
				if (target != null) {
					targettype = target.getType();
				}
				String detect = container.getVarientDetectionType();
				// The variant detection type is passed as the container's raw string, not as a
				// converted service value.
				keys.addAll(annotationMeta.getAnnotationKeys(container.getId(), workflowType, grouptype, targettype, detect,
						classifications, annotationSources, analysisProperties, variomes, sampleNames));

				Util.logVariantReivewInfo(logger, "findAllAnnotationKeys ended");
				return keys;
			} catch (FileNotFoundException e) {
				// A missing file anywhere in key collection is reported as "30014"; every other
				// exception becomes FATAL_ERROR.
				throw Util.getErrorCodeException("30014", logger, e);
			} catch (Exception e) {
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
			}
		} else {
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.VARIOME_NOT_FOUND.getValue(), null, null);
		}
	}
	/**
	 * Reports whether an analysis exists. A null analysis gives false, and a null id raises
	 * IllegalArgumentException.
	 */
	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public boolean exists(Analysis analysis) {
		if (analysis != null) {
			if (analysis.getId() == null) {
				throw new IllegalArgumentException("Analysis id is null");
			}
			try {
				Container container = containerDAO.getContainerById(analysis.getId());

				// A null container from the DAO counts as absent.
				if (container == null) {
					return false;
				}
			} catch (GRDatabaseException e) {
				// A not-found wrapped inside a database exception also gives false; any other
				// database failure becomes an error code.
				if (e.getCause() instanceof GREntityNotFoundException) {
					logger.info("Analysis not found for given id " + analysis.getId());
					return false;
				} else {
					logger.error("GRDBException " + e.getMessage(), e);
					throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
							logger, e);
				}
			} catch (GREntityNotFoundException e) {
				// A GREntityNotFoundException thrown directly raises ANALYSIS_NOTFOUND instead of
				// returning false.
				logger.error("GREntityNotFoundException " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
			}
		} else {
			return false;
		}
		return true;
	}
	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	@AuthorizeEntity
	public Analysis findOne(Analysis analysis) {
		Analysis serviceAnalysis = null;
		logger.warn("Inside findOne");
		try {
			com.taldetec.ngs.ver.entities.Container entityContainer = containerDAO.getContainerById(analysis.getId());
			// No ignore options are passed, so workflow, specimens and the other parts are
			// converted, unlike the list rows in findByCriteria.
			serviceAnalysis = EntityToServiceObject.containerToAnalysisObject(entityContainer);
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException : " + e.getMessage(),e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
					logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException : " + e.getMessage(),e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(),
					logger, e);
		}
		logger.warn("findOne ended");
		return serviceAnalysis;
	}
  /**
   * Writes the analysis's fields onto its stored container and returns the saved state converted
   * back. The id must be non-empty, or IllegalArgumentException is thrown. isValid runs before the
   * container is loaded.
   */
  @Override
  @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
  @AuthorizeUser
  public Analysis save(Analysis analysis) {
    logger.info("Inside save(..)");
    if (analysis != null && analysis.getId() != null && !analysis.getId().isEmpty()) {
      analysis.getWorkflow();
      GRWorkflow grWorkflow = null;
      try {
        // Any exception raised by validation is handled by the catches below; a
        // ValidationException reaches the caller unchanged.
        isValid(analysis);
        Container container = containerDAO.getContainerById(analysis.getId());
        // The loaded container is passed in a one-element array, and the container returned by
        // serviceObjectToContainer is the one saved.
        Container[] containers = {container};
        container = ServiceObjectToEntity.serviceObjectToContainer(analysis, containers);
        containerDAO.saveOrUpdate(container);
        Analysis analysisObject = EntityToServiceObject.containerToAnalysisObject(container);
        Set<Specimen> specimens = analysisObject.getSpecimens();
        for (Specimen sp : specimens) {
          logger.warn("########ID:" + sp.getId() + " NAME:" + sp.getName());
        }
        logger.info("Finish save(..)");
        return analysisObject;
      } catch (GRDatabaseException e) {
        logger.error(e.getMessage(), e);
        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
      } catch (GREntityNotFoundException e) {
        logger.error(e.getMessage(), e);
        throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
      } catch (ValidationException e) {
        // Validation errors keep their own type so callers can read the field errors; every other
        // non-data-layer exception becomes FATAL_ERROR.
        logger.error(e.getMessage(), e);
        throw e;
      } catch (Exception e) {
        logger.error(e.getMessage(), e);
        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
      }
    } else {
      // The message names only the object, but this branch is also reached for a null or empty id.
      logger.error("Analysis object or its ID is null");
      throw new IllegalArgumentException("Analysis object is null");
    }
  }
  /**
   * Runs SharedEmailValidator on a two-element list holding the analysis id first and the email
   * second, bound under the name "Analysis". Any error raises ValidationException carrying the
   * analysis and the binding result.
   */
  private void validateSharedEmail(Analysis analysis, String emailId)
      throws com.taldetec.ionreporter.mgc.services.exceptions.ValidationException {
    logger.info("start validateSharedEmail");
    logger.info("analysis id :" + analysis.getId() + "emailId :" + emailId);
    // The validator receives the values by position, so the id must stay at index 0 and the email
    // at index 1.
    List<String> list = new ArrayList<String>();
    list.add(analysis.getId());
    list.add(emailId);
    BeanPropertyBindingResult result = new BeanPropertyBindingResult(
        list,
        Analysis.class.getSimpleName()
    );
    // invokeValidator records errors in result instead of throwing, so hasErrors decides below.
    ValidationUtils.invokeValidator(this.sharedEmailValidator, list, result);
    if (result.hasErrors()) {
      logger.info("Has errorss...!!!");
      throw new com.taldetec.ionreporter.mgc.services.exceptions.ValidationException(
          analysis,
          result
      );
    }
  }
  /**
   * Validates search text with a new SearchTextValidator and throws ValidationException on any
   * error. The exception carries a new, empty Analysis as its target, because the text has no
   * analysis of its own.
   */
  private static void validateSearchText(Object object)
      throws com.taldetec.ionreporter.mgc.services.exceptions.ValidationException {
    SearchTextValidator searchTextValidator = new SearchTextValidator();
    BeanPropertyBindingResult result = new BeanPropertyBindingResult(
        object,
        "AnalysisSearchCriteria"
    );

    ValidationUtils.invokeValidator(searchTextValidator, object, result);
    if (result.hasErrors()) {
      // The binding result under "AnalysisSearchCriteria" carries the details; the empty Analysis
      // only fills the exception's target.
      Analysis analysis = new Analysis();
      throw new com.taldetec.ionreporter.mgc.services.exceptions.ValidationException(
          analysis,
          result
      );
    }
  }
  /**
   * Lists the plugins allowed for the analysis's workflow application type and app version, sorted
   * by PluginComparable. Without a workflow id, or when the workflow has no app version, the set
   * comes back empty.
   */
  @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
  @AuthorizeUser
  public Set<Plugin> getAllowedPlugins(Analysis analysis) {
    logger.info("========================  start Analysis service getAllowedPlugins (sorted)");
    // The TreeSet orders and de-duplicates by PluginComparable, so two plugins that compare equal
    // collapse into one.
    Set<Plugin> irPlugins = new TreeSet<Plugin>(new PluginComparable());
    String grWorkflowApplicationType = null;
    Version appVersion = null;
    // A blank workflow id is treated like a missing one, so no workflow is loaded.
    if (analysis != null && analysis.getWorkflow() != null && analysis.getWorkflow().getId() != null && !analysis.getWorkflow().getId().trim().isEmpty()) {
      try {
        GRWorkflow wor = workflowDAO.getWorkflowById(analysis.getWorkflow().getId());
        grWorkflowApplicationType = wor.getWorkflowApplicationType().getApplicationType();
        appVersion = wor.getAppVersion();
      } catch (GREntityNotFoundException e) {
        logger.error(e, e);
        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
      } catch (GRDatabaseException e) {
        logger.error(e, e);
        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
      }
    }
    // The app version's name and the workflow application type together select the AppMeta
    // records.
    if (appVersion != null) {
      List<AppMeta> appMetaList = pluginHelper.getAllowedPlugins(grWorkflowApplicationType, appVersion.getVersionName());
      if (appMetaList != null && !appMetaList.isEmpty()) {
        logger.debug(appMetaList.size() + " App Meta records found.");
        for (AppMeta appMeta : appMetaList) {
          try {
            Plugin plugin = EntityToServiceObject.appMetaPluginToServiceObjectPlugin(appMeta);
            // A plugin is selectable only when its AppMeta is marked as in the workflow; otherwise
            // it is listed but not selectable.
            if (appMeta.getInWorkflow() == true) {
              plugin.setSelectable(Boolean.TRUE);
            } else {
              plugin.setSelectable(Boolean.FALSE);
            }
            logger.info("Adding plugin " + plugin.getName());
            irPlugins.add(plugin);
          } catch (IOException e) {
            logger.error("IOException " + e.getMessage(), e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.IOEXCEPTION.getValue(), logger, e);
          }
        }
      } else {
        logger.info("No App Meta records found.");
      }
    }
    logger.info("end Analysis service getAllowedPlugins");
    return irPlugins;
  }
  /**
   * Lists chromosome names for a COMPLETED analysis from the primary specimen's variome, with an
   * "All" entry added. A null analysis id returns null, not an empty set.
   */
  @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
  @AuthorizeUser
  public LinkedHashSet<Chromosome> getChromosomes(Analysis analysis) {
    Util.logVariantReivewInfo(logger, "getChromosomes started");
    LinkedHashSet<Chromosome> chromosomes = null;
    // The ordering is taken from the TreeSet and then kept by the LinkedHashSet, so callers see
    // the sorted order.
    if (analysis.getId() != null) {
      chromosomes = new LinkedHashSet<Chromosome>();
      TreeSet<Chromosome> chromosomesTreeSet = new TreeSet<Chromosome>();
      try {
        Container container = containerDAO.getContainerById(analysis.getId());
        if (!container.getStatus().equalsIgnoreCase(Constants.ContainerStatus.COMPLETED.getValue())) {
          throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue(), logger, null);
        }
        // A COMPLETED container without a primary analysis is still reported as
        // ANALYSIS_NONCOMPLETED.
        com.taldetec.ngs.ver.entities.Analysis primaryAnalysis = containerDAO.getPrimaryAnalysis(analysis.getId());
        if (primaryAnalysis == null || primaryAnalysis.getId() == null) {
          logger.error("Primary Analysis is null");
          throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue(), logger, null);
        }
        String primarySpecimenId = container.getPrimarySpecimen();
        Util.logVariantReivewInfo(logger, "Primary specimen id is " + primarySpecimenId);
        if (primarySpecimenId != null) {
          try {
            // With no primary specimen id, the variome lookup is skipped and the result holds no
            // entries.
            Variome variome = variomeWrapper.getVariome(primarySpecimenId, primaryAnalysis.getId());
            if (variome != null) {
              // The names are the canonical values of the "_id.c" field in the variome.
              List<Object> values = FilterBuilder.getCanonicalValueRange(variome, "_id.c", null);
              if (values != null) {
                // "All" is inserted at index 0 of the value list, but it ends up wherever the
                // TreeSet ordering places it.
                values.add(0, "All");
              }
              if (values != null && values.size() > 0) {
                for (Object object : values) {
                  Chromosome chromosome = new ChromosomeImpl();
                  chromosome.setName(object.toString());
                  // Chromosomes that compare equal in the TreeSet collapse, so a duplicate value
                  // yields one entry.
                  chromosomesTreeSet.add(chromosome);
                }
              } else {
                Util.logVariantReivewInfo(logger, "Values are null");
              }
            } else {
              Util.logVariantReivewInfo(logger, "Variome is null");
            }
          } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
          }
        }
      } catch (GRDatabaseException e) {
        logger.error("GRDBException occured in getChromosomes API", e);
        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
      } catch (GREntityNotFoundException e) {
        logger.error("GREntityNotFoundException occured in getChromosomes API", e);
        throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
      }
      // The copy into the LinkedHashSet keeps the TreeSet order for the returned set.
      chromosomes.addAll(chromosomesTreeSet);
    }
    Util.logVariantReivewInfo(logger, "getChromosomes ended");
    return chromosomes;
  }
  /**
   * Gives the caller exclusive edit access to a container. A null analysis or null id does
   * nothing. The call returns the incoming analysis object, not a reloaded one.
   */
  @Override
  @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
  @AuthorizeUser
  public Analysis checkOut(Analysis analysis) {
    logger.warn("Inside checkOut");
    // A null analysis is only logged, and the method still returns it.
    if (null != analysis) {
      Container container = null;
      if (null != analysis.getId()) {
        try {
          container = containerDAO.getContainerById(analysis.getId());
        } catch (GRDatabaseException e) {
          logger.error("Failed to get container for id " + analysis.getId() + " with exception ", e);
          throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
        } catch (GREntityNotFoundException e) {
          logger.error("Failed to get container for id " + analysis.getId() + " with exception ", e);
          throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
        }
        // isCheckOutAllowed may change the container's stage, and checkOutContainer below then
        // reads that stage, so the check must run first.
        try {
          //check if checkout is allowed, otherwise deny exclusive access
          if (!isCheckOutAllowed(container)) {
            throw new com.taldetec.ionreporter.mgc.services.exceptions.ExclusiveAccessDeniedException();
          }
          // If the analysis is in edit mode there is no need to check out
          if (!Boolean.TRUE.equals(container.getCheckedOut())) {
            logger.info("Checking out analysis");
            //note: user object is there in logged in user, if the user is not present in DB transaction
            //will fail
            AuthenticatedUser requestor = Util.getRequestor();
            // The requestor must exist as a User row; the user loaded here is the one recorded as
            // the checker.
            User user = this.userDAO.getUserById(requestor.getId());
            // The stage passed is the one isCheckOutAllowed may just have set, which is how that
            // stage change gets saved.
            this.containerDAO.checkOutContainer(container, user, container.getStage(), new String[0]);
          } else {
            logger.info("Analysis is in Edit mode, and thus no need to checkout");
          }
        } catch (GRDatabaseException e) {
          logger.error("Failed to check out container of id " + analysis.getId() + " with exception ", e);
          throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
        } catch (GREntityNotFoundException e) {
          logger.error("Failed to check out container of id " + analysis.getId() + " with exception ", e);
          throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
        }
      }
    } else {
      logger.error("Analysis object or analysis ID is null");
    }
    logger.warn("Finished checkOut");
    // The returned object is the caller's own analysis and does not show the new check-out state.
    return analysis;
  }
  /**
   * Decides exclusive access and may change the container's stage as a side effect. It returns
   * false when the container is null, stage or status is null, stage is REPORT_PUBLISHED, or
   * status is not COMPLETED. A container already checked out is allowed only for the same user.
   */
  private boolean isCheckOutAllowed(Container container) {
    logger.info("Inside isCheckOutAllowed");
    boolean isCheckOutAllowed = false;
    if (null != container) {
      logger.info("Container found for id : " + container.getId());
      String stage = container.getStage();
      logger.info("Stage is :" + stage + " and status is :" + container.getStatus());
      // if stage is null or status is null, check out not allowed, return
      if (null == stage || null == container.getStatus()) {
        logger.info("Stage/Status is null");
        return isCheckOutAllowed;
      }
      // if stage is REPORT_PUBLISHED or if the status is not COMPLETED, return
      if (stage.equals(Constants.ContainerStage.REPORT_PUBLISHED.getValue()) || !container.getStatus().equals(Constants.ContainerStatus.COMPLETED.getValue())) {
        return isCheckOutAllowed;
      }
      // Roles are read only after the stage and status checks, so a container that fails them
      // never consults the requestor.
      AuthenticatedUser requestor = Util.getRequestor();
      Set<Role> requestorRoles = requestor.getRoles();
      // check if already CheckedOut.
      boolean isCheckedOut = (container.getCheckedOut() != null) ? container.getCheckedOut() : Boolean.FALSE;
      logger.info("Is already checkedOut :" + isCheckedOut);
      // A null checked-out flag is read as false, so such a container takes the not-checked-out
      // branch.
      if (isCheckedOut) {
        // checked out by same user
        String checkedOutByUser = container.getCheckedOutBy();
        // The stored checker id is compared with the requestor id case-sensitively; anyone else
        // gets false and the stage is left alone.
        if (checkedOutByUser.equals(requestor.getId())) {
          logger.info("Allowed to checkout, checkedOut by user matches with logged in user");
          // For a re-check-out by the same user, stage number 4 or higher needs the report role
          // and a lower stage needs the analyze role; the stage is not changed in this branch.
          if (Constants.ContainerStage.getStageNumber(stage) >= 4) {
            logger.info("Container stage is >=4 i.e Classify variants or above");
            if (requestorRoles.contains(Role.ROLE_REPORT)) {
              logger.info("Report role found");
              logger.info("");
              isCheckOutAllowed = true;
            } else {
              logger.info("Report role not found, thus not allowed to checkout");
            }
          } else {
            logger.info("Container stage is <4 i.e. Review variants or interpretation assignment");
            // if stage is between interpretation assigned and before review completed, check for analyze role user.
            if (requestorRoles.contains(Role.ROLE_ANALYZE)) {
              logger.info("Analyze role found");
              isCheckOutAllowed = true;
            } else {
              logger.info("Analyze role not found, thus not allowed to checkout");
            }
          }
        } else {
          // if checked out by non-current user
          logger.info("checkout not allowed, already checked out by user id : " + checkedOutByUser + " and logged in user is :" + requestor.getId());
        }

      } else {
        // For a container not checked out, stage number 4 or higher needs the report role. For a
        // lower stage, only two stage and role pairs are allowed, and both also move the stage.
        if (Constants.ContainerStage.getStageNumber(stage) >= 4) {
          logger.info("Container stage is >=4 i.e Classify variants or above");
          if (requestorRoles.contains(Role.ROLE_REPORT)) {
            logger.info("Report role found");
            isCheckOutAllowed = true;
          } else {
            logger.info("Report role not found, thus not allowed to checkout");
          }
        } else {
          logger.info("Container stage is <4 i.e. Review variants or interpretation assignment");
          // for stage, user has report role or analyze role.
          if (requestorRoles.contains(Role.ROLE_REPORT) && stage.equals(Constants.ContainerStage.FILTER_VARIANTS.getValue())) {
            // Example: a report-role user at FILTER_VARIANTS is allowed, and the stage moves to
            // CLASSIFY_VARIANTS on the entity, to be saved by checkOut.
            logger.info("Report role found and stage is :" + stage);
            isCheckOutAllowed = true;
            container.setStage(Constants.ContainerStage.CLASSIFY_VARIANTS.getValue());
            logger.info("stage set to " + Constants.ContainerStage.CLASSIFY_VARIANTS.getValue());
          } else if (requestorRoles.contains(Role.ROLE_ANALYZE) && (stage.equals(Constants.ContainerStage.REVIEW_VARIANTS.getValue()) || stage.equals(Constants.ContainerStage.SEND_FOR_REPORT_GENERATION.getValue()))) {
            // Example: an analyze-role user at REVIEW_VARIANTS or SEND_FOR_REPORT_GENERATION is
            // allowed, and the stage becomes SEND_FOR_REPORT_GENERATION. Any other low-stage case
            // is refused.
            logger.info("Analyze role found and stage is " + stage);
            isCheckOutAllowed = true;
            container.setStage(Constants.ContainerStage.SEND_FOR_REPORT_GENERATION.getValue());
            logger.info("stage set to " + Constants.ContainerStage.SEND_FOR_REPORT_GENERATION.getValue());
          }
        }
      }

    }
    logger.info("is check out allowed :" + isCheckOutAllowed);
    logger.info("Finished isCheckOutAllowed");
    return isCheckOutAllowed;
  }
  /**
   * Check-in is done by the helper, which returns the resulting analysis.
   */
  @Override
  @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
  @AuthorizeUser
  public Analysis checkIn(Analysis analysis) {
    return analysisServiceHelper.checkIn(analysis);
  }
  /**
   * Attaches the caller's flag to the container and returns the reloaded analysis. A null analysis
   * or id returns null without any database call.
   */
  @Override
  @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
  @AuthorizeUser
  public Analysis setFlag(Analysis analysis) {
    Analysis modelAnalysis = null;
    if (analysis != null && analysis.getId() != null) {
      AuthenticatedUser authenticatedUser = Util.getRequestor();
      String userID = authenticatedUser.getId();
      try {
        String analysisID = analysis.getId();
        // The flag is keyed by the requestor's user id, so each user flags an analysis separately.
        this.versionEntityFlagDAO.attachFlagToVersionEntity(Container.class, analysisID, userID);
        Container container = containerDAO.getContainerById(analysisID);
        modelAnalysis = EntityToServiceObject.containerToAnalysisObject(container);
      } catch (GRDatabaseException e) {
        logger.error("GRDatabaseException : " + e.getMessage(), e);
        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
      } catch (GREntityNotFoundException e) {
        logger.error("GREntityNotFoundException : " + e.getMessage(), e);
        throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
      }
    }
    return modelAnalysis;
  }
  /**
   * Reverses setFlag for the caller only: the flag is detached for this user id, and flags of
   * other users stay.
   */
  @Override
  @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
  @AuthorizeUser
  public Analysis unsetFlag(Analysis analysis) {
    Analysis modelAnalysis = null;
    if (analysis != null && analysis.getId() != null) {
      AuthenticatedUser authenticatedUser = Util.getRequestor();
      String userID = authenticatedUser.getId();
      try {
        String analysisID = analysis.getId();
        this.versionEntityFlagDAO.detachFlagFromVersionEntity(Container.class, analysisID, userID);
        Container container = containerDAO.getContainerById(analysisID);
        modelAnalysis = EntityToServiceObject.containerToAnalysisObject(container);
      } catch (GRDatabaseException e) {
        logger.error("GRDatabaseException : " + e.getMessage(), e);
        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
      } catch (GREntityNotFoundException e) {
        logger.error("GREntityNotFoundException : " + e.getMessage(), e);
        throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
      }
    }
    return modelAnalysis;
  }
  /**
   * Wraps the single analysis in a new Analyses and uses the batch purchase, so both produce the
   * same kind of invoice.
   */
  @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
  @AuthorizeUser
  public AnalysisInvoice purchase(Analysis analysis, PurchaseOrder purchaseOrder) {
    Analyses analyses = new Analyses();
    analyses.add(analysis);
    return purchase(analyses, purchaseOrder);
  }
	/**
	 * Prices the analyses without launching them. Each non-null analysis is validated first. When
	 * the helper finds SKUs, an invoice is generated with the validation flag false; otherwise a
	 * default invoice is returned.
	 */
	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser	
	public AnalysisInvoice purchase(Analyses analyses, PurchaseOrder purchaseOrderInfo) {
		AnalysisInvoice analysisInvoice = null;

		// A null Analyses skips validation but is still passed to hasSkus below.
		if (null != analyses) {
			for (Analysis analysis : analyses) {
				if (null != analysis) {
					logger.info("Calling Validation for Analysis from Purchase");
					analysisServiceHelper.isValid(analysis);
				}
			}
		}

		// Pricing is skipped when the helper reports no SKUs, so no external invoice call is made.
		if (analysisServiceHelper.hasSkus(analyses)) {
			HashMap<String, AnalysisInvoiceEntry> analysisInvoiceEntries = analysisServiceHelper.generateAnalysisInvoiceEntries(analyses);
			logger.info("generating Invoice with validation flag as false");
			// launch passes true for this same parameter, which is where this preview price and
			// the charged price differ.
			analysisInvoice = analysisServiceHelper.generateInvoice(analysisInvoiceEntries, purchaseOrderInfo, false);
			logger.info("AnalysisInvoice Generated");
		} else {
			logger.info("PURCHASE --- Skipping call to E1 webservices  as E1 flag is not enabled. or no plugins are selected in analysis");
			// The default invoice is dated now, in USD, and carries a purchase order and promotion
			// code of "0".
			analysisInvoice = new AnalysisInvoice();
			analysisInvoice.setInvoiceDate(DateTime.now());
			analysisInvoice.setCurrency(Currency.getInstance("USD"));
			PurchaseOrder defaultPo = new PurchaseOrder();
			defaultPo.setNumber("0");
			defaultPo.setPromotionCode("0");
			analysisInvoice.setPurchaseOrder(defaultPo);
			analysisInvoice.setDescription("Default Analysis invoice.No items to add");

		}

		return analysisInvoice;
	}
	/**
	 * Launches one analysis after validation. When the helper finds SKUs, the invoice is
	 * regenerated from the analysis with the accepted invoice's purchase order and launches only
	 * if usage allows; the credit transaction is then saved as PENDING and linked as PREPLUGIN.
	 * Payment and error-code exceptions reach the caller unchanged.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Analysis launch(Analysis analysis, AnalysisInvoice acceptedInvoice) {
		if (analysis == null ) {
    	    throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS.getValue(), null, null);
    	}

		logger.info("CALLING VALIDATION FOR ANALYSIS");
		analysisServiceHelper.isValid(analysis);
		try {
			logger.info("Launching analysis " + analysis.getName());
			logger.info("Number of plugins selected "
					+ ((null != analysis.getPlugins()) ? analysis.getPlugins().size() : 0));
			Container container = null;
			// commons-lang3 Validate.notNull throws NullPointerException for a null invoice, and
			// the final catch turns that into FATAL_ERROR.
			Validate.notNull(acceptedInvoice);
			
			// Only the accepted invoice's purchase order is reused; the amounts come from the
			// regenerated invoice.
			if (analysisServiceHelper.hasSkus(analysis)) {
				// generates new AnalysisInvoice
				HashMap<String, AnalysisInvoiceEntry> analysisInvoiceEntries = analysisServiceHelper.generateAnalysisInvoiceEntries(analysis);
				// Passing true here, unlike purchase, asks the helper to validate while generating
				// the invoice.
				AnalysisInvoice generatedInvoice = analysisServiceHelper.generateInvoice(analysisInvoiceEntries,
						acceptedInvoice.getPurchaseOrder(), true);
				
				boolean flag = analysisServiceHelper.checkUsage();
				
				// With no generated invoice, or a false usage check, nothing is launched and the
				// incoming, unconverted analysis is returned.
				if (generatedInvoice != null && flag) {
					// LAUNCH OPERATION ON THE ANALYSIS HAPPENS HERE
					container = analysisServiceHelper.launch(analysis);
					// The transaction is saved and linked after the launch, so its status is set
					// to PENDING only once a container exists.
					LTCreditTransaction creditTransaction = ServiceObjectToEntity.AnalysisInvoiceToEntityObject(generatedInvoice);
					// update the invoice to pending status
					creditTransaction = analysisServiceHelper.saveInvoice(creditTransaction, Constants.LTCreditTransactionStatus.PENDING.getValue());
					
					// update container credit entity
					analysisServiceHelper.saveContainerInvoice(container, creditTransaction,Constants.ContainerCreditTransactionType.PREPLUGIN.getValue());
					
					// convert container to analysis object
					Set<ConversionOptions> tobeIgnoredOptions = new HashSet<ConversionOptions>();
					tobeIgnoredOptions.add(ConversionOptions.IGNORE_FILTERCHAIN_CONVERSION);
					tobeIgnoredOptions.add(ConversionOptions.IGNORE_WORKFLOW_CONVERSION);
					tobeIgnoredOptions.add(ConversionOptions.IGNORE_SPECIMEN_CONVERSION);
					tobeIgnoredOptions.add(ConversionOptions.IGNORE_ANALYSISTEMPLATE_CONVERSION);
					tobeIgnoredOptions.add(ConversionOptions.IGNORE_CNVBASELINE_CONVERSION);
					analysis = EntityToServiceObject.containerToAnalysisObject(container,tobeIgnoredOptions);
				}
			} else {
				logger.info("LAUNCH ------ Skipping call to E1 webservices  as no plugins are selected for analysis"
						+ analysis.getName());
				// Without SKUs, the analysis is launched directly with no invoice or credit
				// transaction.
				container = analysisServiceHelper.launch(analysis);
				// convert container to analysis object
				Set<ConversionOptions> tobeIgnoredOptions = new HashSet<ConversionOptions>();
				tobeIgnoredOptions.add(ConversionOptions.IGNORE_FILTERCHAIN_CONVERSION);
				tobeIgnoredOptions.add(ConversionOptions.IGNORE_WORKFLOW_CONVERSION);
				tobeIgnoredOptions.add(ConversionOptions.IGNORE_SPECIMEN_CONVERSION);
				tobeIgnoredOptions.add(ConversionOptions.IGNORE_ANALYSISTEMPLATE_CONVERSION);
				tobeIgnoredOptions.add(ConversionOptions.IGNORE_CNVBASELINE_CONVERSION);
				analysis = EntityToServiceObject.containerToAnalysisObject(container,tobeIgnoredOptions);
			}
			logger.info("Analysis launched successfully " + analysis.getName());
			// The returned analysis is the converted container when a launch happened, and
			// otherwise the caller's own object.
			return analysis;
		} catch (GRDatabaseException e) {
			logger.error(e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error(e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger,
					e);
		} catch(InsufficientFundsException e) {
			// Payment exceptions are rethrown unchanged so callers can tell missing funds or a
			// missing account apart from other errors.
			logger.error("InsufficientFundsException Occured", e);
			throw e;
		} catch(PaymentAccountMissingException e) {
			logger.error("PaymentAccountMissingException Occured", e);
			throw e;
		} catch(ErrorCodeException e) {
			logger.error("ErrorCodeException " + e, e);
			throw e;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		} 
	}
	/**
	 * Launches each analysis in turn with the same accepted invoice, and returns them in input
	 * order. A null Analyses raises IllegalArgumentException.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Analyses launch(Analyses analyses, AnalysisInvoice acceptedInvoice) {
		if (null == analyses) {
			throw new IllegalArgumentException("Analyses object is null");
		}
		Analyses launchedAnalyses = new Analyses();
		// A failure on any item ends the loop with that exception, and the results of earlier
		// launches are not returned.
		for (Analysis analysis : analyses) {
			logger.info("Launching analysis " + analysis.getName());
			Analysis launchedAnalysis = launch(analysis, acceptedInvoice);
			logger.info("Analysis launched successfully " + analysis.getName());
			launchedAnalyses.add(launchedAnalysis);
		}

		return launchedAnalyses;
	}
	@Override
	public Set<FilterChain> getAllowedFilterChains(Analysis analysis) {
		throw new NotYetImplementedException();
	}
	/**
	 * Same as getResultsBundle but through the helper's filtered variant, with the requestor id
	 * and false.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	@LogExecutionTime
	public AnalysisResultsBundle getFilteredResultsBundle(Analysis analysis) {
		String authenticatedUserId = Util.getRequestor().getId();
		return analysisServiceHelper.getFilteredResultsBundle(analysis, authenticatedUserId, false);
	}
	/**
	 * Chooses the batch actions offered for a selection. VISUALIZE depends on the helper and the
	 * limit, DELETE and SHARE need every container to allow them, and EXPORT needs every container
	 * COMPLETED, no mix of DNA-family and metagenomics types, the limit, and an analyzer or report
	 * role.
	 */
	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public List<AnalysesAction> getBatchActions(Analyses analyses) {

		if (logger.isInfoEnabled()) {
			logger.info("Inside getBatchActions");
		}
		// An empty or null selection raises ILLEGAL_PARAMS, so the container set below is never
		// empty.
		if (null == analyses || analyses.isEmpty()) {

			logger.info("Analysis from UI is null ");
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS.getValue(), logger, null);
		}

		boolean isDeleteAllowed = false;
		boolean isSharedAllowed = false;
		boolean isExportAllowed = false;
		Container container = null;
		Set<Container> containerSet = new HashSet<Container>();
		List<AnalysesAction> actions = new ArrayList<AnalysesAction>();
		
		if(analyses != null && analyses.size() > 0){
			// Every container is loaded before any action is decided, and a missing one aborts the
			// call with ANALYSIS_NOTFOUND.
			for (Analysis analysis : analyses) {
				try {
					container = containerDAO.getContainerById(analysis.getId());
					containerSet.add(container);
				} catch (GRDatabaseException e1) {
					logger.error("GRDatabaseException Occurred " + e1.getMessage(),e1);
					throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e1);
				}  catch (GREntityNotFoundException e1) {
					logger.error("Analysis not Found " + e1.getMessage(),e1);
					throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e1);
				}
			}
		}
		
		// The helper decides from the whole container set whether compare and visualize applies.
		boolean isCompareAndVisualizeAllowed = analysisServiceHelper.isCompareAndVisualizeAllowed(
				containerSet);
		
		logger.info("isCompareAndVisualizeAllowed = "+ isCompareAndVisualizeAllowed + "");

		// The limit compares analyses.size(), the input count, not the number of distinct
		// containers in the set.
		if ((isCompareAndVisualizeAllowed && analyses.size()<=maxNoOfAnalysesAllowForViz) || (isCompareAndVisualizeAllowed && maxNoOfAnalysesAllowForViz==0)) {
			actions.add(AnalysesAction.VISUALIZE);
		}
		
		// The loop stops at the first container that may not be deleted; DELETE is offered only
		// when none fails.
		for (Container cont : containerSet) {

			if (!EntityToServiceObject.isDeleteAllowed(cont)) {
				isDeleteAllowed = false;
				break;
			} else {
				isDeleteAllowed = true;
			}

		}
		if (isDeleteAllowed) {
			actions.add(AnalysesAction.DELETE);
		}
		// Same rule for SHARE: a single container that may not be shared withholds the action for
		// the whole selection.
		for (Container cont : containerSet) {

			if (!EntityToServiceObject.isSharedAllowed(cont)) {
				isSharedAllowed = false;
				break;
			} else {
				isSharedAllowed = true;
			}

		}
		if (isSharedAllowed) {
			actions.add(AnalysesAction.SHARE);
		}

		// isDNA and isMeta record which type families have been seen while the loop checks for a
		// mix.
		boolean isDNA = false;
		boolean isMeta = false;
		for (Container cont : containerSet) {

			if (!Constants.ContainerStatus.COMPLETED.getValue().equalsIgnoreCase(
					cont.getStatus())) {
				isExportAllowed = false;
				break;
			} else {
				// The DNA family here is DNA, DNA_RNA, ANEUPLOIDY, RNA and ANNOTATE_VARIANTS,
				// compared ignoring case.
				if(!(Constants.GRWorkflowApplicationTypes.DNA
						.getValue().equalsIgnoreCase(
								cont.getWorkflowApplicationType()
								.getApplicationType())
								|| Constants.GRWorkflowApplicationTypes.DNA_RNA
								.getValue().equalsIgnoreCase(
										cont.getWorkflowApplicationType()
										.getApplicationType()) || Constants.GRWorkflowApplicationTypes.ANEUPLOIDY.getValue()
										.equalsIgnoreCase(
												cont.getWorkflowApplicationType()
												.getApplicationType()) || Constants.GRWorkflowApplicationTypes.RNA.getValue()
												.equalsIgnoreCase(
														cont.getWorkflowApplicationType()
														.getApplicationType()) || Constants.GRWorkflowApplicationTypes.ANNOTATE_VARIANTS.getValue()
														.equalsIgnoreCase(
																cont.getWorkflowApplicationType()
																.getApplicationType()))){
					// A COMPLETED container of any other type outside the DNA family, apart from
					// METAGENOMICS, sets neither flag and keeps export allowed.
					if(Constants.GRWorkflowApplicationTypes.METAGENOMICS
							.getValue().equalsIgnoreCase(
									cont.getWorkflowApplicationType()
									.getApplicationType())){
						isMeta = true;
					}
				}else{
					isDNA = true;
				}
				// Example: one COMPLETED DNA container and one COMPLETED METAGENOMICS container
				// set both flags, so export is withheld.
				if(isDNA && isMeta){
					isExportAllowed = false;
					break;
				}else{
					isExportAllowed = true;
				}
			}

		}

		// Export also needs the analyzer or report role, and a limit of 0 again means any count.
		if (((isExportAllowed && analyses.size()<=maxNoOfAnalysesAllowForExport) || (isExportAllowed && maxNoOfAnalysesAllowForExport==0))&&
				(Util.isRoleAnalyzer() || Util.isRoleReport())) {
			actions.add(AnalysesAction.EXPORT);
		}
		if (logger.isInfoEnabled()) {
			logger.info("Exiting getBatchActions");
		}
		return actions;

	}
	/**
	 * Returns true only when at least one analysis is given and none of the loaded containers is
	 * RUNNING. A null or empty selection returns false, and a missing container raises
	 * ANALYSIS_NOTFOUND.
	 */
	private boolean isDeleteAllowed(Analyses analyses) {
		if (logger.isInfoEnabled()) {
			logger.info("Inside isDeleteAllowed");
		}
		boolean isDeleteAllowed = false;
		Container container;
		if(analyses != null && analyses.size() > 0){
			for (Analysis analysis : analyses) {
				try {
					container = containerDAO.getContainerById(analysis.getId());
					// The RUNNING status is compared ignoring case, and the first running
					// container ends the loop with false.
					if (container.getStatus().equalsIgnoreCase(Constants.ContainerStatus.RUNNING.getValue())) {
						if (logger.isInfoEnabled()) {
							logger.info("Container " + container.getName() + " is in running state");
						}
						isDeleteAllowed = false;
						break;
					} else {
						isDeleteAllowed = true;
					}
				} catch (GRDatabaseException e1) {
					logger.error("GRDatabaseException Occurred " + e1.getMessage(), e1);
					throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e1);
				} catch (GREntityNotFoundException e1) {
					logger.error("Analysis not Found " + e1.getMessage(), e1);
					throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e1);
				}
			}
		}
		if (logger.isInfoEnabled()) {
			logger.info("Exiting isDeleteAllowed");
		}
		return isDeleteAllowed;
	}
	/**
	 * The batch form passes true and false to the helper, while the single form passes the
	 * requestor id and false.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public AnalysesResultsBundle getResultsBundle(Analyses analyses) {
		return analysisServiceHelper.getResultsBundle(analyses, true, false);
	}

  /**
   * Sends a COMPLETED analysis at SEND_FOR_REPORT_GENERATION to every enabled user with the
   * "MEDICAL GENETICIST" role in the requestor's organization. The folder is shared with them, the
   * stage becomes FILTER_VARIANTS, and an email is sent.
   */
  @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
  @AuthorizeUser
  public void requestReportGeneration(Analysis analysis) {
    final String LOGGER_ERROR_PREFACE = "******** "
        + "Acceptance criteria failure for requestReportGeneration ********** ";
    if (null == analysis || null == analysis.getId() || analysis.getId().isEmpty()) {
      logger.error("Illegal UI params " + EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS.getValue());
      throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS.getValue(), null,
          null);
    }
    logger.info("input params analysis Id " + analysis.getId());
    try {

      Container container = containerDAO.getContainerById(analysis.getId());
      // The container is loaded before the access check so that the refusal can log its name.
      Boolean hasAccess =
          this.accessControlManager.hasAccess(Container.class, Util.getRequestor().getId(),
              analysis.getId());
      if (!hasAccess) {
        logger.error(LOGGER_ERROR_PREFACE
            + EConstant.GenericCodeExcpetion.ACCESS_DENIED.getValue() + " container : "
            + container.getName());
        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.ACCESS_DENIED.getValue(),
            null, null);
      }
      // A DELETED container passes this check as well as a COMPLETED one.
      if (!Constants.ContainerStatus.COMPLETED.getValue().equalsIgnoreCase(container.getStatus())
          && !Constants.ContainerStatus.DELETED.getValue()
              .equalsIgnoreCase(container.getStatus())) {
        logger.error(LOGGER_ERROR_PREFACE
            + EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue() + " container : "
            + container.getName());
        throw Util.getErrorCodeException(
            EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue(), null, null);
      }
      // Only SEND_FOR_REPORT_GENERATION passes this check, so the REPORT_PUBLISHED check that
      // follows cannot match once it is reached.
      if (!Constants.ContainerStage.SEND_FOR_REPORT_GENERATION.getValue().equalsIgnoreCase(
          container.getStage())) {
        logger.error(LOGGER_ERROR_PREFACE
            + EConstant.AnalysisSpecificException.INVALID_STAGE.getValue() + " container : "
            + container.getName());
        throw Util.getErrorCodeException(
            EConstant.AnalysisSpecificException.INVALID_STAGE.getValue(), null, null);
      }
      if (Constants.ContainerStage.REPORT_PUBLISHED.getValue()
          .equalsIgnoreCase(container.getStage())) {
        logger.error(LOGGER_ERROR_PREFACE
            + EConstant.AnalysisSpecificException.ANALYSIS_LOCKED.getValue() + " container : "
            + container.getName());
        throw Util.getErrorCodeException(
            EConstant.AnalysisSpecificException.ANALYSIS_LOCKED.getValue(), null, null);
      }
      logger.info("Processing send to report role " + container.getName());
      // The report users are looked up by organization, ENABLED state and role name through a
      // property map.
      Map<String, Object> parameters = new HashMap<String, Object>();
      String requestorId = Util.getRequestor().getId();
      User requestor = userDAO.getUserById(requestorId);
      parameters.put("organizationId", requestor.getOrganizationId());
      parameters.put("status", UserState.ENABLED.toString());
      parameters.put("roleSet.roleName", "MEDICAL GENETICIST");
      // getList can return null, and then the container is left unchanged with only a warning.
      List<User> reportRoleUsers = userDAO.getList(User.class, parameters);
      // A non-null but empty list still shares the folder with nobody, moves the stage and saves
      // the container.
      if (null != reportRoleUsers) {
        logger.info("reportRoleUsers size " + reportRoleUsers.size());
        logger.info("Sharing container " + container.getName() + " with : ");
        for (User reportRoleUser : reportRoleUsers) {
          logger.info(reportRoleUser.getUserName());
        }
        String prevFolderId = container.getFolderId();
        // Sharing returns a new folder id, and the container is moved into that folder before it
        // is saved.
        String newFolderId = mgcCommonServiceHelper.shareEntity(prevFolderId,
            requestorId, new HashSet<User>(reportRoleUsers));
        logger.info("container " + container.getName() + " shared successfully previous folder Id : "
            + prevFolderId + " new folder Id : " + newFolderId);
        logger.info("Updating container with stage FILTER_VARIANTS ");
        // The requestor is recorded as the analyze role user while the container moves to
        // FILTER_VARIANTS.
        container.setStage(Constants.ContainerStage.FILTER_VARIANTS.getValue());
        AuthenticatedUser authenticatedUser = Util.getRequestor();
        logger.info("Set analyze role user " + authenticatedUser.getEmail());
        container.setAnalyzeRoleUser(authenticatedUser.getId());
        container.setFolderId(newFolderId);
        containerDAO.saveOrUpdate(container);
        logger.info("Container updated successfully " + container.getName());
        // The email is sent after the save, so it goes out only once the stage and folder have
        // been updated.
        analysisServiceHelper.sendReportGenerationEmail(container,reportRoleUsers);
      } else {
        logger.warn("No user found in organization to share the analysis with reportRoleUsers size 0");
      }
    } catch (GRDatabaseException e) {
      logger.error(LOGGER_ERROR_PREFACE + EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue());
      logger.error(e.getMessage(), e);
      throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
    } catch (GREntityNotFoundException e) {
      logger.error(LOGGER_ERROR_PREFACE + EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue());
      logger.error(e.getMessage(), e);
      throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
    } catch (ErrorCodeException e) {
      logger.error(LOGGER_ERROR_PREFACE + e.getErrorCode().getErrorCode());
      throw e;
    } catch (Exception e) {
      logger.error(LOGGER_ERROR_PREFACE + EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue());
      logger.error(e.getMessage(), e);
      throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
    }
  }

  /**
   * Returns an analysis from report review to the analyzer. A null analysis or id does nothing.
   * The stage must be FILTER_VARIANTS, CLASSIFY_VARIANTS, GENERATE_REPORT or PUBLISH_REPORT, and
   * the container must not be checked out.
   */
  @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
  @AuthorizeUser
  public void sendBack(Analysis analysis) {
    // Every step below needs the analysis id, so nothing runs without one.
    if (null != analysis && null != analysis.getId()) {
      try {
        /*
         * Reset the container to the Review Variants stage: report role users, report dates,
         * check-out state, result saved date, analysis sent date and second opinion are cleared,
         * and the container is marked as pushed back.
         */
        Container container = containerDAO.getContainerById(analysis.getId());
        logger.info("check whether the below condition is satisfied or not for send back the analysis");
        // && binds tighter than ||, so a checked-out container is refused in any stage. Example:
        // CLASSIFY_VARIANTS with checkedOut TRUE is refused, and CLASSIFY_VARIANTS with checkedOut
        // null passes.
        if (!container.getStage().equalsIgnoreCase(
                                                   Constants.ContainerStage.FILTER_VARIANTS.getValue())
            && !container.getStage().equalsIgnoreCase(
                                                      Constants.ContainerStage.CLASSIFY_VARIANTS.getValue())
            && !container.getStage().equalsIgnoreCase(
                                                      Constants.ContainerStage.GENERATE_REPORT.getValue())
            && !container.getStage().equalsIgnoreCase(
                                                      Constants.ContainerStage.PUBLISH_REPORT.getValue())
            || Boolean.TRUE.equals(container.getCheckedOut())) {
          logger.error("Invalid Stage for Send Back Analysis :: " + container.getId()
              + " OR Check out state is TRUE.");
          throw Util.getErrorCodeException(
                                           EConstant.AnalysisSpecificException.INVALID_STAGE_AND_CHECKOUT_TRUE.getValue(),
                                           logger, null);
        }
        logger.info("Reset the container to REVIEW_VARIANTS stage");
        // All fields are reset on the entity first and saved together by the saveOrUpdate below.
        container.setCheckedOut(null);
        container.setStage(Constants.ContainerStage.REVIEW_VARIANTS.getValue());
        container.setPrimaryReportRoleUser(null);
        container.setSecondaryReportRoleUser(null);
        container.setReportSavedDate(null);
        container.setReportPublishedDate(null);
        container.setCheckedOutBy(null);
        container.setResultSavedDate(null);
        container.setAnalysisSentDate(null);
        container.setSecondOpinion(null);
        container.setPushback(true);
        // The container is saved before the unshare list is built, so its reset state is stored
        // even when nobody is unshared.
        containerDAO.saveOrUpdate(container);
        logger.info("Get all report role ids user from logged in user Org id");
        // The same organization, ENABLED state and role name filters as requestReportGeneration
        // pick the users who may lose access.
        Map<String, Object> parameters = new HashMap<String, Object>();
        String requestorId = Util.getRequestor().getId();
        User requestor = userDAO.getUserById(requestorId);
        parameters.put("organizationId", requestor.getOrganizationId());
        parameters.put("status", UserState.ENABLED.toString());
        parameters.put("roleSet.roleName", "MEDICAL GENETICIST");
        List<User> reportRoleUsers = userDAO.getList(User.class, parameters);
        List<User> unSharingUserList = new ArrayList<User>();
        List<SharedMetaData> sharedMetaDataList = null;
        // Shared metadata is looked up by clone id only for a copied container; for others the
        // list stays null.
        if ( EntityToServiceObject.isCopiedContainer(container))
        {
          sharedMetaDataList = 
              sharedMetaDataDAO.getSharedMetaByCloneEntityId(Container.class,
                                                                        analysis.getId());
          logger.info("Shared Meta data list : " +sharedMetaDataList.size());
        }
        // A report user without a role set is skipped and keeps access.
        if (null != reportRoleUsers && !reportRoleUsers.isEmpty()) {
          for (User user : reportRoleUsers) {
            logger.info("Report role user : " + user.getEmailId());
            Set<com.taldetec.ngs.mgc.entities.Role> roleSet = user.getRoleSet();
            if (null != roleSet) {
              // A non-empty metadata list takes the copied-container rule; when it is null or
              // empty, the single-role rule applies instead.
              if (null!= sharedMetaDataList && !sharedMetaDataList.isEmpty())
              {
                if(!isSharedWithUser(sharedMetaDataList,user.getEmailId()))
                {
                  logger.info("shared Unsharing user with : " + user.getEmailId());
                  unSharingUserList.add(user);
                }
              }else if (roleSet.size() == 1) {
                logger.info("Non shared mail id : " + user.getEmailId());
                unSharingUserList.add(user);
              }
            }
          }
        }
        logger.info("Unshare user list : " + unSharingUserList.size());
        /*
         * For a copied container, report role users it was not shared with are unshared. Otherwise
         * only users whose role set has a single role are unshared; users with another role keep
         * access.
         */
        if (null != unSharingUserList && !unSharingUserList.isEmpty()) {
          Set<User> unShareSet = new HashSet<User>(unSharingUserList);
          logger.info("Unshare user set : " + unShareSet.size()); 
          mgcCommonServiceHelper.unshareEntity(container.getFolderId(), unShareSet);
          analysisServiceHelper.sendBackEmail(container,unSharingUserList);
        }

      } catch (GRDatabaseException e) { 
        logger.error("GRDatabaseException :: ", e);
        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
      } catch (GREntityNotFoundException e) {
        logger.error("GREntityNotFoundException :: ", e);
        throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
      } catch (Exception e) {
        logger.error(e, e);
        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
      }

    }
  }

  /**
   * Reports whether any shared metadata entry names this email, compared ignoring case. A null or
   * empty list gives false.
   */
  private boolean isSharedWithUser(List<SharedMetaData> sharedMetaDataList,String emailId) {
    boolean isShare = false;
    if (null != sharedMetaDataList && !sharedMetaDataList.isEmpty()) {
      for (SharedMetaData sharedMetaData : sharedMetaDataList) {
        logger.info("Shared meta data mail id : "+sharedMetaData.getSharedWithEmail());
        // The first match ends the search; later entries are not read.
        if (sharedMetaData.getSharedWithEmail().equalsIgnoreCase(emailId)) {
          isShare = true;
          break;
        }
      }
    }
    return isShare;
  }

  /**
   * Returns the QC metrics per specimen for the analysis, built by qcReportHelper. A null analysis
   * or id, or a null container, returns an empty list.
   */
  @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
  @AuthorizeUser
  public List<QCSpecimenMetrics> getQCMetrics(Analysis analysis) {
    logger.info("Inside getQCMetrics()");
    List<QCSpecimenMetrics> qcSpecimenMetricsList = new ArrayList<QCSpecimenMetrics>();
    if (null != analysis && null != analysis.getId()) {
      try {
        Container container = containerDAO.getContainerById(analysis.getId());
        if (null != container) {
          qcSpecimenMetricsList = qcReportHelper.populateQCSpecimenMetricsList(container);
        } else {
          logger.error("Container is null for analysis id:" + analysis.getId());
        }
      } catch (GRDatabaseException e) {
        logger.error("GRDatabaseException", e);
        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
      } catch (GREntityNotFoundException e) {
        logger.error("GREntityNotFoundException", e);
        throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
      }
    }
    logger.info("getQCMetrics() Finished");
    return qcSpecimenMetricsList;
  }
  /**
   * Shares one analysis with the owner of an email address and sends the shared-analysis email.
   * The helper collects any new containers in newContainerList, which the email then uses.
   */
  @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
  public Analysis share(Analysis analysis, String email) {
    Set<Container> newContainerList = new HashSet<Container>(); // to send email with new
    // containers
    Set<Analysis> analysisList = new HashSet<Analysis>();// to send email with new
    // containers
    if (analysis != null) {
      try {
        logger.info("Sharing analysis " + analysis.getId() + " with user " + email);
        // Validation runs only for a non-null analysis; a null analysis goes straight to the
        // helper.
        validateSharedEmail(analysis, email);
      } catch (ErrorCodeException e) {
        logger.error("Exception occured" + e.getMessage(), e);
        throw e;
      }
    }

    try {
      // The helper's returned analysis replaces the argument, and it is that object which is
      // emailed and returned.
      analysis = collaborationServiceHelper.share(analysis, email, newContainerList);
    } catch (ErrorCodeException e) {
      logger.error("Exception occured" + e.getMessage(), e);
      throw e;
    }
    analysisList.add(analysis);
    // The email goes out only when sharing did not throw.
    collaborationServiceHelper.sendSharedAnalysisEmail(analysisList, email, newContainerList);
    return analysis;
  }
  /**
   * Converts each shared metadata row for the analysis into a SharedWith; no rows give an empty
   * list.
   */
  @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
  public List<SharedWith> getSharedWith(Analysis analysis) {
    logger.info("Started getSharedWith() ");
    List<SharedWith> shareWithList = new ArrayList<SharedWith>();
    List<SharedMetaData> metaDataList = collaborationServiceHelper.getSharedMetaData(analysis
        .getId());
    if (metaDataList != null && metaDataList.size() > 0) {

      for (SharedMetaData metaData : metaDataList) {
        SharedWith shareWidth = EntityToServiceObject.getSharedWith(metaData);
        shareWithList.add(shareWidth);
      }
    }

    logger.info("Finished getSharedWith() ");
    return shareWithList;
  }

  /**
   * Sets the build root before delegating; findVariantAnnotationsByCriteria relies on this method
   * for its default classifications.
   */
  @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
  @AuthorizeUser
  public LinkedHashSet<AnnotationClassification> getAnnotationClassifications(Analysis analysis) {
    logger.warn("getAnnotationClassifications started");
    Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
    LinkedHashSet<AnnotationClassification> annotationClassifications = analysisServiceHelper
        .getAnnotationClassifications(analysis);
    logger.warn("getAnnotationClassifications ended");
    return annotationClassifications;
  }


  /**
   * Hides each non-null variant through the helper, one at a time. A null Variants raises
   * IllegalArgumentException, and an empty one is only logged.
   */
  @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
  public void hideVariants(Analysis analysis, Variants variants) {
    logger.info("Started hideVariants API");
    if (variants != null) {
      if (variants.size() > 0) {
        for (Variant modelVariant : variants) {
          if (modelVariant != null) {
            variantServiceHelper.hideVariant(modelVariant);
          }
        }
      } else {
        logger.info("No variants found");
      }
    } else {
      logger.error("Variant are null");
      throw new IllegalArgumentException("Variants are null");
    }
  }
  /**
   * The mirror of hideVariants, with the same null and empty handling.
   */
  @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
  public void unHideVariants(Analysis analysis, Variants variants) {
    logger.info("Started unHideVariants API");
    if (variants != null) {
      if (variants.size() > 0) {
        for (Variant modelVariant : variants) {
          if (modelVariant != null) {
            variantServiceHelper.unHideVariant(modelVariant);
          }
        }
      } else {
        logger.info("No variants found");
      }
    } else {
      logger.error("Variants are null");
      throw new IllegalArgumentException("Variants are null");
    }
  }
  /**
   * Ends one user's participation in a shared analysis. Email and analysis id are required, or
   * IllegalArgumentException is thrown. The work runs only when exactly one shared metadata row
   * matches the analysis and email; otherwise the incoming analysis is returned unchanged.
   */
  @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
  public Analysis stopParticipation(Analysis analysis, String email) {
    logger.info("Started stopParticipation API");
    Analysis sourceAnalysis = null;
    Container container = null;
    if (email != null) {
      if (analysis != null && analysis.getId() != null) {
        sourceAnalysis = analysis;
        // The lookup keys are the entity id and the email the analysis was shared with.
        Map<String, Object> propertyMap = new HashMap<String, Object>();
        propertyMap.put("entityId",analysis.getId());
        propertyMap.put("sharedWithEmail",email);
        List<SharedMetaData> sharedMetaDataList = 
            sharedMetaDataDAO.getSharedMetaDataList(propertyMap);
        // Zero rows and more than one row both skip all changes.
        if (sharedMetaDataList != null && sharedMetaDataList.size() == 1) {
          User participtatingUser = collaborationServiceHelper.getUser(email);
          for (SharedMetaData sharedMetaData : sharedMetaDataList) {
            try {
              // The user's cloned container is deleted when one exists, using the participating
              // user's id.
              if (sharedMetaData.getCloneEntityId() != null) {
                collaborationServiceHelper.deleteClonedContainer(sharedMetaData
                    .getCloneEntityId(),participtatingUser.getId());  
              }
              // The source container is reloaded so the unshared analysis and the email reflect
              // its stored state.
              container = containerDAO.getContainerById(analysis.getId());
              sourceAnalysis = EntityToServiceObject.containerToAnalysisObject(container);
              sharedMetaDataDAO.unSharedEntity(Container.class, sourceAnalysis.getId(),email);
              collaborationServiceHelper.sendAnalysisUnsharedMail(container,email);
              logger.info("finished stopParticipation API");
            } catch (GREntityNotFoundException e) {
              logger.error("GREntityNotFoundException Occured " + e.getMessage(), e);
              throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND
                  .getValue(), logger, e);
            } catch (GRDatabaseException e) {
              logger.error("GRDatabaseException Occured " + e.getMessage(), e);
              throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
                  .getValue(), logger, e);
            }
          }
        }
      } else {
        logger.error("Analysis is null");
        throw new IllegalArgumentException("Analysis is null");
      }
    } else {
      logger.error("email is null");
      throw new IllegalArgumentException("email is null");
    }

    return sourceAnalysis;
  }
	/**
	 * Builds an unsaved report preview for a COMPLETED, unpublished analysis and a non-empty list
	 * of selected variants. The caller must have access. The template sections are filled only
	 * when the container's report template holds serialized data.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public AnalysisReport preview(Analysis analysis, List<Variant> selectedVariants) {
		logger.info("start preview");
		// An empty variant list is refused like a missing id.
		if (null == analysis || null== analysis.getId() || analysis.getId().isEmpty() || null == selectedVariants || selectedVariants.isEmpty()) {
			logger.error("Illegal UI params " + GenericCodeExcpetion.ILLEGAL_PARAMS.getValue());
			throw Util.getErrorCodeException(GenericCodeExcpetion.ILLEGAL_PARAMS.getValue(), null, null);
		}
		logger.info("start preview for analysis " + analysis.getId() + " selected variants size " + selectedVariants.size());

		String LOGGER_ERROR_PREFACE = "++++++++++++ Error in AnalysisReport preview API ++++++++++ ";

		// Service object
		AnalysisReport analysisReport = null;
		// Entity object
		com.taldetec.ngs.ver.entities.AnalysisReport entityAnalysisReport = null;

		try {
			Container container = containerDAO.getContainerById(analysis.getId());
			AuthenticatedUser authenticatedUser = Util.getRequestor();
			// Access is checked against the loaded container's id, after the load has confirmed
			// that it exists.
			boolean hasAccess = accessControlManager.hasAccess(Container.class,
					authenticatedUser.getId(), container.getId());
			if (!hasAccess) {
				logger.error(LOGGER_ERROR_PREFACE + GenericCodeExcpetion.ACCESS_DENIED.getValue()
						+ " container " + container.getName() + " " + authenticatedUser.getEmail());
				throw Util.getErrorCodeException(
						GenericCodeExcpetion.ACCESS_DENIED.getValue(), null, null);
			}

			if (!Constants.ContainerStatus.COMPLETED.getValue().equalsIgnoreCase(container.getStatus())) {
				logger.error(LOGGER_ERROR_PREFACE + AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue()
						+ " container " + container.getName() + " " + authenticatedUser.getEmail());
				throw Util.getErrorCodeException(AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue(), null, null);
			}


			// A published report locks the analysis against further previews.
			if(Constants.ContainerStage.REPORT_PUBLISHED.getValue().equalsIgnoreCase(container.getStage())) {
				logger.error(LOGGER_ERROR_PREFACE + AnalysisSpecificException.ANALYSIS_LOCKED.getValue()
						+ " container " + container.getName() + " " + authenticatedUser.getEmail());
				throw Util.getErrorCodeException(AnalysisSpecificException.ANALYSIS_LOCKED.getValue(), null, null);
			}

			logger.info("EntityToServiceObject.containerToAnalysisObject(container) ");
			analysis = EntityToServiceObject.containerToAnalysisObject(container);

			logger.info("Creating a new in memory analysis report object " + container.getName());
			// The report objects are built in memory here and are not saved by this method.
			entityAnalysisReport = new com.taldetec.ngs.ver.entities.AnalysisReport();
			entityAnalysisReport.setSignedOffBy(Util.getRequestor().getId());
			analysisReport = EntityToServiceObject
					.analysisReportToServiceObject(new com.taldetec.ngs.ver.entities.AnalysisReport());
			ReportTemplate reportTemplate = container.getReportTemplate();

			logger.info("Setting finalReportTemplate in analysis report in memory object");
			FinalReportTemplate finalReportTemplate = EntityToServiceObject.reportTemplatetoServiceObjectFinalReportTemplate(reportTemplate);
			analysisReport.setTemplate(finalReportTemplate);

			logger.info("fetching list of variomes ");
			List<Variome> variomes = analysisServiceHelper.getVariomes(container);

			logger.info("fetching dseVariantModelVariantMap for selected model variant list ");
			// The map links each decision-support variant in the variomes to its model variant for
			// the selection.
			Map<com.taldetec.ngs.decisionsupport.Variant, Variant> dseVariantModelVariantMap = analysisServiceHelper.getDSEVariantModelVariantMap(container, selectedVariants, variomes);

			// Template bytes are deserialized into DefaultFinalReportTemplate;
			// ClassNotFoundException and IOException from that step map to their own codes below.
			if (reportTemplate.getTemplate() != null) {
				DefaultFinalReportTemplate defaultFinalReportTemplate = (DefaultFinalReportTemplate) Serializer
						.deserialize(reportTemplate.getTemplate());

				logger.info("Setting sections in memory object ");
				analysisServiceHelper.setSectionData(analysisReport, defaultFinalReportTemplate, analysis,
						container, selectedVariants, variomes, dseVariantModelVariantMap);

			}

			logger.info("Setting analysis object in memory object ");
			analysisReport.setAnalysis(analysis);
			// The variants set on the report are the map's values, so their order and content
			// follow the map, not the list the caller passed.
			analysisReport.setVariants(new ArrayList<Variant>(dseVariantModelVariantMap.values()));

		} catch (GREntityNotFoundException e) {
			logger.error(LOGGER_ERROR_PREFACE + AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue());
			throw Util.getErrorCodeException(AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
		} catch (GRDatabaseException e) {
			logger.error(LOGGER_ERROR_PREFACE + GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue());
			throw Util.getErrorCodeException(GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch (ClassNotFoundException e) {
			logger.error(LOGGER_ERROR_PREFACE + GenericCodeExcpetion.CLASS_NOT_FOUND.getValue());
			throw Util.getErrorCodeException(GenericCodeExcpetion.CLASS_NOT_FOUND.getValue(), logger, e);
		} catch (IOException e) {
			logger.error(LOGGER_ERROR_PREFACE + GenericCodeExcpetion.IOEXCEPTION.getValue());
			throw Util.getErrorCodeException(GenericCodeExcpetion.IOEXCEPTION.getValue(), logger, e);
		} catch (Exception e) {
			logger.error(LOGGER_ERROR_PREFACE + GenericCodeExcpetion.FATAL_ERROR.getValue()
					+ " Most probably came while loading default rules for semantic annotations");
			throw Util.getErrorCodeException(GenericCodeExcpetion.FATAL_ERROR.getValue(), logger,e);
		}
		logger.info("end preview");
		return analysisReport;
	}
	/**
	 * Sets the build root and delegates with the requestor id. A null analysis or an empty id
	 * raises IllegalArgumentException.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@LogExecutionTime
	public AnalysisReport view(Analysis analysis){

		Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
		if (null != analysis && null != analysis.getId() && !analysis.getId().isEmpty())
			return analysisServiceHelper.view(analysis.getId(), Util.getRequestor().getId());
		throw new IllegalArgumentException("Invalid object receieved from controller");
	}
	/**
	 * Returns a zip of the analysis log files as a saved IRFile owned by the container's creator.
	 * The zip is built only when storage does not already hold it, so later calls reuse the first
	 * zip.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public AnalysisLogFile getLogFile(Analysis analysis) {
		// assert runs only with assertions enabled; the if below is what guards null at run time.
		assert analysis != null;
		assert analysis.getId() != null;
		AnalysisLogFile analysisLogFile = null;
		if (analysis != null && analysis.getId() != null) {
			try {
				Container container = containerDAO.getContainerById(analysis.getId());
				String userId = container.getCreatedBy();
				// A leading separator is added to the helper's path, making it absolute.
				String analysisOutputPath = File.separator + AnalysisServiceHelper.getFilePath(container);
				logger.info("Analysis output Path :: " + analysisOutputPath);
				File analysisFile = new File(analysisOutputPath);
				File analysisDir = analysisFile.getParentFile();
				logger.info("Analysis Log File Path :: " + analysisDir.getPath());

				// The zip directory lies under the output path itself, in ANALYSIS_DOWNLOADS and
				// then ANALYSIS_LOG_DIRECTORY.
				File logDirectory = new File(analysisOutputPath + File.separator
					+ Constants.IRFileFolderNames.ANALYSIS_DOWNLOADS.getValue() + File.separator
					+ Constants.IRFileFolderNames.ANALYSIS_LOG_DIRECTORY.getValue());

				logDirectory.mkdirs();

				String sourceDirectoryPath = logDirectory.getAbsolutePath();
				logger.info("Source Directory :: " + sourceDirectoryPath);

				// The name is the container id followed by "_log.zip". Example: container c42
				// gives c42_log.zip.
				File analysisLogZipFile  = new File(sourceDirectoryPath, container.getId() + "_log.zip");

				if (!analysisLogZipFile.getParentFile().exists())
					analysisLogZipFile.getParentFile().mkdirs();

				logger.info("Source Directory with Zip file name :: " + analysisLogZipFile);

				EasyStorage storage = analysisServiceHelper.getEasyStorage(container, userGroupDAO);;

				// An existing zip in storage is reused as is, so logs written after the first call
				// are not added.
				if (!storage.objectExists(analysisLogZipFile)) {
					CustomIOFileFilter filter = new CustomIOFileFilter();
					filter.findEndsWith("primary-failure.log");
					// Any file ending in "primary-failure.log" is kept, and "analysis.log" and
					// "summary.log" are given to findEndsWithOnce.
					filter.findEndsWithOnce("analysis.log", "summary.log");
					List<File> logFiles = getFilePaths(analysisDir, storage, filter);
					// A time of 0 makes newSource stamp each entry with its file's last-modified
					// time.
					long time = 0l;
					downoadToZipFile(storage, logFiles, time, analysisLogZipFile);
					// The zip is written locally first and then moved into storage.
					storage.moveFileToEZS(analysisLogZipFile);
				}

				// The virtual file from storage replaces the local path before the IRFile is
				// saved.
				analysisLogZipFile = storage.getVirtualFile(analysisLogZipFile);
				IRFile irFile = analysisServiceHelper.saveIRFile(analysisLogZipFile, userId);
				analysisLogFile = EntityToServiceObject.irFileToServiceObjectAnalysisLogFile(irFile);
			}

			catch (GRDatabaseException e) {
				logger.error(e, e);
				throw Util.getErrorCodeException(GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
			}
			catch (GREntityNotFoundException e) {
				logger.error(e, e);
				throw Util.getErrorCodeException(GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
			}
			catch (Exception e) {
				logger.error(e, e);
				throw Util.getErrorCodeException(GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
			}
		}
		return analysisLogFile;
	}
	/**
	 * Describes the error log of an analysis as an unsaved IRFile. "analysis.err" beside the
	 * output is used when storage has it; otherwise the name switches to the directory's own
	 * "_stderr.log" file.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public AnalysisErrorLogFile getErrorLogFile(Analysis analysis) {
		AnalysisErrorLogFile analysisErrorLogFile = null;
		if (analysis != null && analysis.getId() != null) {
			try {
				Container container = containerDAO.getContainerById(analysis.getId());

				/**
				 * Get Error Log File Path
				 */
				String analysisFilePath = File.separator + AnalysisServiceHelper.getFilePath(container);
				logger.info("Analysis ErrorLog File Path : " + analysisFilePath);
				File fileObj = new File(analysisFilePath);
				String analysisFilePathB = fileObj.getParentFile().getPath();
				logger.info("Analysis ErrorLog Parent File Path : " + analysisFilePathB);

				String analysisErrorLogFilePath;
				// The error log is looked for in the output file's parent directory, not inside
				// the output path.
				analysisErrorLogFilePath = analysisFilePathB + File.separator + "analysis.err";
				logger.info("Analysis Error Log File Path with file name : " + analysisErrorLogFilePath);
				EasyStorage storage = Util.getEasyStorage(EZSConfig.fromFile(), analysisErrorLogFilePath);
				// When found, the file is retrieved from storage so its local length can be read
				// below.
				if (storage.objectExists(new File(analysisErrorLogFilePath))) {
					storage.retrieveFile(new File(analysisErrorLogFilePath));
				} else {
					logger.info("Analysis Error log file path with name " + analysisErrorLogFilePath + " not found. Switching to get drmaa err log file");
					// Example: parent /out/job1 gives /out/job1/job1_stderr.log. This fallback is
					// neither retrieved nor checked for existence, and File.length gives 0 for a
					// missing file.
					analysisErrorLogFilePath = analysisFilePathB + File.separator + new File(analysisFilePathB).getName() + "_stderr.log";
					logger.info("Analysis Error Log File Path with file name : " + analysisErrorLogFilePath);
				}

				// The IRFile id is the absolute path, and the record is not saved.
				IRFile irFile = new IRFile();
				File file = new File(analysisErrorLogFilePath);

				Long length = file.length();
				irFile.setId(file.getAbsolutePath());
				irFile.setFileName(file.getName());
				logger.info("Analysis Error Log File Path  :: " + file.getParentFile().getPath());
				irFile.setFilePath(file.getParentFile().getPath());
				logger.info("Analysis Error Log File Length :: " + length);
				irFile.setLength(length);
				// The media type is the text after the last dot, uppercased. Example: analysis.err
				// gives ERR, and job1_stderr.log gives LOG.
				String mediaType = file.getName().substring(file.getName().lastIndexOf(".") + 1,
						file.getName().length());
				logger.info("Analysis Error Log File Media Type :: " + mediaType);
				irFile.setMediaType(mediaType.toUpperCase());
				irFile.setOperationType(Constants.IRFileFolderNames.DOWNLOAD.getValue());
				irFile.setStatus(FileValidationStatus.VALID.toString());
				logger.info("Created IRFile with id :: " + irFile.getId());

				analysisErrorLogFile = EntityToServiceObject
						.analysisErrorLogFileImplToServiceObjectAnalysisErrorLogFile(irFile);

			} catch (GRDatabaseException e) {
				logger.error(e, e);
				throw Util.getErrorCodeException(GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
			}
			catch (GREntityNotFoundException e) {
				logger.error(e, e);
				throw Util.getErrorCodeException(GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
			}
			catch (Exception e) {
				logger.error(e, e);
				throw Util.getErrorCodeException(GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
			}
		}
		return analysisErrorLogFile;
	}
	/**
	 * Converts the container's audit trail, together with the container, into an AnalysisAuditLog;
	 * a null analysis or id returns null.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public AnalysisAuditLog getAuditLog(Analysis analysis) {

		AnalysisAuditLog analysisAuditLog = null;
		if (analysis != null && analysis.getId() != null) {
			try {
				Container container = containerDAO.getContainerById(analysis.getId());
				List<ContainerAuditTrail> containerAuditTrails = containerAuditHelper.getContainerAudit(container.getId());
				analysisAuditLog = EntityToServiceObject.containerAuditTrailToServiceObjectAnalysisAuditLog(
						container,  containerAuditTrails);
			} catch (GRDatabaseException e) {
				logger.error("Failed to get container for id " + analysis.getId() + " with exception ", e);
				throw Util.getErrorCodeException(GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
			} catch (GREntityNotFoundException e) {
				logger.error("Failed to get container for id " + analysis.getId() + " with exception ", e);
				throw Util.getErrorCodeException(AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
			} catch (Exception e) {
				logger.error(e, e);
				throw Util.getErrorCodeException(GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
			}
		}

		return analysisAuditLog;
	}
	/**
	 * Renders the analysis audit trail as a PDF, moves it into storage and returns an IRFile
	 * describing it. A null analysis or an empty id raises ILLEGAL_PARAMS. A failed render raises
	 * FATAL_ERROR.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public AnalysisAuditLogFile getAuditLogFile(Analysis analysis) {
		IRFile irFile = null;
		AnalysisAuditLogFile analysisAuditLogFile = null;
		logger.info("== Entering getAnalysisAuditLogFile(..) ==");

		// Check Incoming Parameters..
		if (analysis == null) {
			logger.error(" ** ILLEGAL_PARAMS Analysis Object is NULL");
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS.getValue(), logger, null);
		}

		if (analysis.getId() == null || analysis.getId().isEmpty()) {
			logger.error(" ** ILLEGAL_PARAMS Analysis ID is NULL");
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS.getValue(), logger, null);
		}

		try {

			// Fetch Container from DB
			Container container = containerDAO.getContainerById(analysis.getId());

			// Fetch ContainerAuditTrail List from DB

			List<ContainerAuditTrail> containerAuditTrails = containerAuditHelper.getContainerAudit(container.getId());

			// Fetch Logged-in User from DB
			User user = userDAO.getUserById(Util.getRequestor().getId());

			// Fetch User Group from DB
			userGroupDAO.getGroupById(user.getOrganizationId());

			// Get Analysis File directory Path
			String analysisFilePath = AnalysisServiceHelper.getFilePath(container);

			// The audit directory is built from the output's parent, not from inside the output
			// path as in getLogFile.
			File outputDiectory = new File(analysisFilePath);

			// Audit log directory lies beside the analysis output directory
			File analysisAuditLogDirectory = new File(outputDiectory.getParent() + File.separator
					+ Constants.IRFileFolderNames.ANALYSIS_DOWNLOADS.getValue() + File.separator
					+ Constants.IRFileFolderNames.ANALYSIS_AUDIT_LOG.getValue());

			analysisAuditLogDirectory.mkdirs();

			// The PDF is named after the container id. Example: container c42 gives c42.pdf.
			String pathToStoreAnalysisAuditLog = analysisAuditLogDirectory.getAbsolutePath() + File.separator
					+ container.getId() + ".pdf";

			logger.info("Path to Analysis Audit Log :: " + pathToStoreAnalysisAuditLog);

			logger.info("Calling  containerAuditTrailToServiceObjectAnalysisAuditLogPDF");

			IonFinalReport ionReport = EntityToServiceObject
					.containerAuditTrailToServiceObjectAnalysisAuditLogPDF(container, containerAuditTrails);

			logger.info("Exit Calling  containerAuditTrailToServiceObjectAnalysisAuditLogPDF");

			logger.info("Calling reporting-support API to generate Analysis Audit Log PDF");

			// The report design name selects the BIRT layout, and ionReport carries the audit data
			// into it.
			boolean pdfFlag = birtReportManager.generateReport("AnalysisAuditLog.rptdesign",
					pathToStoreAnalysisAuditLog, ionReport);
			logger.info("Return boolean value for generateAuditLogReport method of ReportExecutor :: " + pdfFlag);
			// A false result from the report manager raises FATAL_ERROR before any IRFile is
			// built.
			if (!pdfFlag) {
				logger.error("Unable to generate Analysis Audit Log PDF");
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, null);
			}

			logger.info("Analysis Audit Log Generated.");
			// Create IRFile to return download analysis audit log file
			irFile = new IRFile();
			File file = new File(pathToStoreAnalysisAuditLog);

			// Length, path and name are read while the PDF is still on local disk, before it is
			// moved to storage below.
			Long length = file.length();
			irFile.setId(file.getAbsolutePath());

			irFile.setFileName(file.getName());

			logger.info("Analysis Audit Log File Path  :: " + file.getParentFile().getPath());
			irFile.setFilePath(file.getParentFile().getPath());

			logger.info("Analysis Audit Log File Length :: " + length);
			irFile.setLength(length);

			// Example: c42.pdf gives the media type PDF.
			String mediaType = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length());

			logger.info("Analysis Audit Log File Media Type :: " + mediaType);
			irFile.setMediaType(mediaType.toUpperCase());

			irFile.setOperationType(Constants.IRFileFolderNames.DOWNLOAD.getValue());

			irFile.setStatus(FileValidationStatus.VALID.toString());

			logger.info("Created IRFile with id :: " + irFile.getId());

			// Populate AnalysisAuditLogFile ServiceObject
			analysisAuditLogFile = EntityToServiceObject.irFileToServiceObjectAnalysisAuditLogFile(irFile);

			// Move Downloadable Audit Log file to EZS

			EasyStorage storage = analysisServiceHelper.getEasyStorage(container, userGroupDAO);
			// After the move, the parent directory is deleted; File.delete removes a directory
			// only when it is empty, and its result is ignored here.
			storage.moveFileToEZS(file);

			// Delete Folder from Outputdirectory
			file.getParentFile().delete();

		} catch (GRDatabaseException e) {
			logger.error("Failed to get container for id " + analysis.getId() + " with exception ", e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);

		} catch (GREntityNotFoundException e) {
			logger.error("Failed to get container for id " + analysis.getId() + " with exception ", e);
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger,
					e);

		} catch (Exception e) {
			logger.error(e, e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		}

		logger.info("== Exiting getAnalysisAuditLogFile(..) ==");
		return analysisAuditLogFile;
	}
	/**
	 * Stops a running analysis. A null, missing or blank id is only logged. Otherwise the helper
	 * marks the container as stopping and returns its analyses, and each one is passed to
	 * stopOrRestartAnalysis.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void abort(Analysis analysis) {

		if (analysis == null || analysis.getId() == null || analysis.getId().trim().isEmpty()) {
			logger.info("Analysis object is null or id not set");
		} else {
			List<com.taldetec.ngs.ver.entities.Analysis> entityAnalyses;
			// A null or empty list from the helper leaves nothing to stop.
			entityAnalyses = analysisServiceHelper.stoppingContainer(analysis.getId());
			if (entityAnalyses != null && !entityAnalyses.isEmpty()) {
				for (com.taldetec.ngs.ver.entities.Analysis ana : entityAnalyses) {
					analysisServiceHelper.stopOrRestartAnalysis(ana);
				}
			}
		}
	}
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public QCReportFile getQCReportFile(Analysis analysis) {

		return analysisServiceHelper.getQCReportFile(analysis);
	}
	/**
	 * Returns the QC results bundle for the caller, or null for a null analysis or id, without any
	 * database call.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public QCResultsBundle getQCResultsBundle(Analysis analysis) {
		logger.info("Inside getQCResultsBundle");
		QCResultsBundle result = null;
		// Unlike most methods here, a missing id returns null instead of raising an error.
		if (analysis == null || analysis.getId() == null) {
			logger.error("Analysis object is null");
			return result;
		}
		logger.info("Analysis id : " + analysis.getId());
		try {
			Container container = containerDAO.getContainerById(analysis.getId());
			logger.info("getting filtered result bundle for " + container.getName());
			result = analysisServiceHelper.getQCResultsBundle(container, Util.getRequestor().getId());

			return result;
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException", e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException", e);
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger,
					e);
		}

	}
	/**
	 * Turns an uploaded CSV into batch analyses in its own transaction, REQUIRES_NEW, which
	 * suspends any caller transaction. The upload is polled until it is valid, validating or
	 * invalid. The CSV is read with the expected column order from the version properties, and its
	 * physical file is deleted before the analyses are built.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	@AuthorizeUser
	public BatchAnalysesResult process(BatchAnalysisFile batchAnalysisFile) {
		logger.info("Process batchAnalysisFile started");

		BatchAnalysesResult batchAnalysesResult = new BatchAnalysesResult();
		boolean includeHeader = true;
		IRFile irFile = null;
		logger.info("Polling for upload of csv file");

		// Polling returns the IRFile whose path is read below.
		irFile = fileTransferServiceHelper.pollStatusFileUploadForValidOrValidatingOrInvalid(batchAnalysisFile,
				"invalidKey", "invalidKey");
		logger.info("CSV File uploaded successfully");
		String filePath = irFile.getFilePathWithFileName();
		Util.getRequestor();
		File csvFile = new File(filePath);
		try {
			if (!csvFile.exists()) {
				logger.error("CSV does not exist at : " + csvFile.getAbsolutePath());
				throw Util.getErrorCodeException("30014", null, null);
			} else {
				logger.info("CSV  exists at : " + csvFile.getAbsolutePath());
				// The expected column order is read from the version properties on each call.
				Properties verProperties = VersionConstant
						.fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);
				String expectedColumns = verProperties
						.getProperty("batch.analyses.csvfile.expected.column.order");
				logger.info("Expected column order : " + expectedColumns);
				// The header flag passed here is the one passed to getAnalysesFromCSVData, so both
				// skip or keep the same first row.
				List<String[]> csvData = Util.readCSVFile(csvFile, expectedColumns, includeHeader);

				logger.info("About to delete csv file at  : " + csvFile.getAbsolutePath());

				Util.getRequestor().getId();

				// The file is deleted once its rows are in memory, before the analyses are built
				// from them.
				fileTransferServiceHelper.deletePhysicalFile(irFile);
				logger.info("Going to get analysis from csv data");
				// Analyses are built from the rows in memory after the file is gone, so this step
				// does not read the file again.
				batchAnalysesResult = analysisServiceHelper.getAnalysesFromCSVData(csvData, includeHeader);

			}
		} catch (FileNotFoundException e) {
			logger.error("FileNotFoundException 30014");
			throw Util.getErrorCodeException("30014", logger, e);
		} catch (IOException e) {
			logger.error("IOException 30012");
			throw Util.getErrorCodeException("30012", logger, e);
		} catch (ErrorCodeException e) {
			logger.error(e.getErrorCode().getErrorCode());
			// An error code, including the one for a missing CSV, deletes the uploaded file before
			// it is rethrown; a failed delete raises "30012" carrying the original error.
			try {
				fileTransferServiceHelper.deletePhysicalFile(irFile);
			} catch (IOException e1) {
				logger.error("IOException 30012");
				throw Util.getErrorCodeException("30012", logger, e);
			}
			
			throw e;
		}

		return batchAnalysesResult;
	}
	/**
	 * Checks an uploaded CSV header against the expected columns, stores the VALID or INVALID
	 * status on the IRFile, and returns a new batch file with the caller's id, length and name
	 * plus that status.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	@AuthorizeUser
	public BatchAnalysisFile getBatchAnalysisFile(BatchAnalysisFile batchAnalysisFile) {
		IRFile irFile = null;
		FileValidationStatus status = FileValidationStatus.VALID;
		logger.info("Polling for upload of csv file");
		irFile = fileTransferServiceHelper.pollStatusFileUploadForValidOrValidatingOrInvalid(batchAnalysisFile,
				"invalidKey", "invalidKey");
		logger.info("CSV File uploaded successfully");

		String filePath = irFile.getFilePathWithFileName();
		File csvFile = new File(filePath);
		if (csvFile.exists()) {
			logger.info("CSV  exists at : " + csvFile.getAbsolutePath());
			Properties verProperties = VersionConstant
					.fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);
			String expectedColumns = verProperties
					.getProperty("batch.analyses.csvfile.expected.column.order");
			// The expected columns are one comma-separated property; split is done without
			// trimming, so the headers must match the names exactly.
			List<String> expectedColumnList = Arrays.asList(expectedColumns.split(","));
			List<String> columnHeaders = null;
			logger.info("Expected column order : " + expectedColumns);
			// A header that cannot be read leaves columnHeaders null, which is later marked
			// INVALID.
			try {
				// expected column order comes from the version properties
				columnHeaders = Util.getCSVHeader(csvFile);
			} catch (IOException e) {
				logger.error("Could not read csv file headers");
			}

			// validate column headers
			if (columnHeaders != null && columnHeaders.size() == expectedColumnList.size()) {
				// Each header must be in the expected list, and the counts must match; positions
				// are not compared.
				for (String columnName : columnHeaders) {
					if (!expectedColumnList.contains(columnName)) {
						logger.error("Invalid Column : " + columnName);
						status = FileValidationStatus.INVALID;
					}
				}
			} else {
				status = FileValidationStatus.INVALID;
				logger.error("Incomplete list of column names");
			}

			// update IRFile status
			irFile.setStatus(status.toString());
			// A failure to save the status is raised as a RuntimeException with the status in its
			// message.
			try {
				irFileDAO.saveOrUpdate(irFile);
			} catch (GRDatabaseException e) {
				logger.error("Could not save irFile status :" + status);
				throw new RuntimeException("Could not save irFile status :" + status);
			}

		} else {
			logger.error("FilePath is null or empty");

		}
		// The returned object is new, so the caller's batchAnalysisFile is not changed.
		BatchAnalysisFileImpl batchFileImpl = new BatchAnalysisFileImpl();
		batchFileImpl.setId(batchAnalysisFile.getId());
		batchFileImpl.setLength(batchAnalysisFile.getLength());
		batchFileImpl.setName(batchAnalysisFile.getName());
		batchFileImpl.setStatus(status);
		return batchFileImpl;
	}
	/**
	 * Describes the example batch file at the configured path. A missing file raises "30014".
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public BatchAnalysisFile getBatchAnalysisFileExample() {
		logger.info("start getBatchAnalysisFileExample ");
		// The path comes from VersionConstant.ANALYSIS_BATCH_EXAMPLE_FILE_NAME and is used as
		// given.
		File exampleFile = new File(VersionConstant.ANALYSIS_BATCH_EXAMPLE_FILE_NAME);
		if (!exampleFile.exists()) {

			logger.error("File with given name does not exist " + exampleFile.getAbsolutePath());
			throw Util.getErrorCodeException("30014", null, null);
		}

		BatchAnalysisFileImpl batchFileImpl = new BatchAnalysisFileImpl();
		batchFileImpl.setId(exampleFile.getAbsolutePath());
		batchFileImpl.setLength(exampleFile.length());
		batchFileImpl.setName(exampleFile.getName());

		logger.info("end  getBatchAnalysisFileExample returning ID " + batchFileImpl.getId());
		return batchFileImpl;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	@Transactional(readOnly=false,propagation=Propagation.REQUIRED)
	@AuthorizeUser
	public BatchAnalysesResult delete(Analyses analyses) {
		// Each item either succeeds or becomes a failed item, while a null or empty batch or a
		// storage setup failure fails the whole call.
		logger.info("started execution for delete(Analyses analyses) ");
		final String LOGGER_ERROR_PREFACE = "Error delete(Analyses analyses)::: ";
		BatchAnalysesResult batchAnalysesResult = new BatchAnalysesResult();

		List<BatchResult.ItemResult<Analysis>> items = new ArrayList<BatchResult.ItemResult<Analysis>>();
		List<BatchResult.ItemFailedResult<Analysis>> failedItems = new ArrayList<BatchResult.ItemFailedResult<Analysis>>();

		if (null != analyses && !analyses.isEmpty()) {

			logger.info("incoming analyses to be deleted ::: "
					+ analyses.size());

			AuthenticatedUser loggedInUser = Util.getRequestor();

			// Storage is created once from the requestor's user name and organization group name,
			// and every item's size and deletion use it.
			EasyStorage storage = null;
			User user = null;
			Long analysisDirectorySize = 0L;
			Set<Container> containersTobeDeleted = new HashSet<Container>();
			Set<Analysis> deepAnalysisObjects = new HashSet<Analysis>();

			// Failure to load the user or organization ends the call before any item is touched.
			try {
				user = userDAO.getUserById(loggedInUser.getId());
				UserGroup organization = userGroupDAO.getGroupById(user
						.getOrganizationId());
				storage = Util.getEasyStorage(user.getUserName(),
						organization.getGroupName());
			} catch (GRDatabaseException e) {
				String errorMessage = Util.getMessage(
						EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
								.getValue(), null, null);

				logger.error(LOGGER_ERROR_PREFACE + errorMessage
						+ " while creating easystorage object");
				throw Util
						.getErrorCodeException(
								EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
										.getValue(), null, null);
			} catch (GREntityNotFoundException e) {
				String errorMessage = Util.getMessage(
						EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND
								.getValue(), null, null);

				logger.error(LOGGER_ERROR_PREFACE + errorMessage
						+ " while creating easystorage object");
				throw Util.getErrorCodeException(
						EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND
								.getValue(), null, null);
			}

			// Each item runs in its own try, so one failure is recorded and the loop goes on to
			// the next analysis.
			for (Analysis analysis : analyses) {
				try {
					// getting container from DB to perform operations on them
					Container container = containerDAO
							.getContainerById(analysis.getId());

					if (null != analysis && null != analysis.getId()
							&& !analysis.getId().isEmpty()) {
						// building analysis object
						Set<ConversionOptions> tobeIgnoredOptions = new HashSet<ConversionOptions>();
						tobeIgnoredOptions
								.add(ConversionOptions.IGNORE_FILTERCHAIN_CONVERSION);
						tobeIgnoredOptions
								.add(ConversionOptions.IGNORE_WORKFLOW_CONVERSION);
						tobeIgnoredOptions
								.add(ConversionOptions.IGNORE_ACTIONS_CONVERSION);
						tobeIgnoredOptions
								.add(ConversionOptions.IGNORE_SPECIMEN_CONVERSION);
						tobeIgnoredOptions
								.add(ConversionOptions.IGNORE_ANALYSISTEMPLATE_CONVERSION);
						tobeIgnoredOptions
								.add(ConversionOptions.IGNORE_CNVBASELINE_CONVERSION);
						// The analysis is replaced by its converted form, and that form is kept in
						// deepAnalysisObjects for the helper's deletion step.
						analysis = EntityToServiceObject
								.containerToAnalysisObject(container,
										tobeIgnoredOptions);
						deepAnalysisObjects.add(analysis);

						String containerStatus = container.getStatus();

						// A NOT_STARTED container with a pid on any of its analyses is aborted
						// first; abort runs once for each such analysis.
						if (containerStatus
								.equalsIgnoreCase(Constants.ContainerStatus.NOT_STARTED
										.getValue())) {
							List<com.taldetec.ngs.ver.entities.Analysis> entityAnalyses = containerDAO
									.getAllAnalyses(analysis.getId());
							for (com.taldetec.ngs.ver.entities.Analysis ea : entityAnalyses) {
								if (null != ea.getPid()) {
									logger.info("Aborting analysis for "
											+ container.getName());
									abort(analysis);
								}
							}
						}

						// check if this analysis is checked-out by other user
						// or not
						if (null != container.getCheckedOutBy()) {
							// An analysis checked out by another user, compared ignoring case,
							// becomes a failed item and is not deleted.
							if (!analysis.getCheckedOutBy().getId()
									.equalsIgnoreCase(loggedInUser.getId())) {
								logger
										.error(LOGGER_ERROR_PREFACE
												+ EConstant.AnalysisSpecificException.ANALYSIS_CHECKEDOUT_BY_ANOTHER_USER
														.getValue());
								throw Util
										.getErrorCodeException(
												EConstant.AnalysisSpecificException.ANALYSIS_CHECKEDOUT_BY_ANOTHER_USER
														.getValue(), null, null);
							}
						}

						// get the analysis directory size.
						if (!container.getStatus().equals(
								Constants.AnalysisStatus.FAILED)) {
							// Directory sizes are summed only for containers whose status is not
							// FAILED, and the total is deducted once after the loop.
							Set<com.taldetec.ngs.ver.entities.Analysis> allAnalyses = containerDAO
									.getAllAnalysis(container);
							analysisDirectorySize += analysisServiceHelper
									.getAnalysisDirectorySize(allAnalyses,
											storage);
						}
						// Only containers that passed every check reach the deletion set.
						containersTobeDeleted.add(container);
					} else {
						logger.error("analysis ID is null or empty " + LOGGER_ERROR_PREFACE
								+ EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS
										.getValue());
						throw Util.getErrorCodeException(
								EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS
										.getValue(), null, null);
					}
				} catch (ErrorCodeException e) {

					// The failed item carries the message for the error code, not the code alone.
					String errorMessage = Util.getMessage(e.getErrorCode().getErrorCode(),
							null, null);
					logger.error(LOGGER_ERROR_PREFACE + errorMessage);
					analysisServiceHelper.buildFailedItem(errorMessage,
							analysis, failedItems);

				} catch (GRDatabaseException e) {

					String errorMessage = Util.getMessage(
							EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
									.getValue(), null, null);
					logger.error(LOGGER_ERROR_PREFACE + errorMessage);
					analysisServiceHelper.buildFailedItem(errorMessage,
							analysis, failedItems);

				} catch (GREntityNotFoundException e) {

					String errorMessage = Util
							.getMessage(
									EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND
											.getValue(), null, null);
					logger.error(LOGGER_ERROR_PREFACE + errorMessage);
					analysisServiceHelper.buildFailedItem(errorMessage,
							analysis, failedItems);

				} catch (Exception e) {

					String errorMessage = Util.getMessage(
							EConstant.GenericCodeExcpetion.FATAL_ERROR
									.getValue(), null, null);
					logger.error(LOGGER_ERROR_PREFACE + errorMessage);
					analysisServiceHelper.buildFailedItem(errorMessage,
							analysis, failedItems);
				}
			}
			// The usage change and the deletion happen once for all containers. Example: items of
			// 100 and 250 bytes give one call with 350.
			try {
				// deducting organization usage
				logger
						.error("deducting organization usage  "
								+ analysisDirectorySize);
				// The log describes this call as deducting organization usage, with true passed to
				// setOrganizationDataUsage.
				organizationServiceHelper.setOrganizationDataUsage(user,
						analysisDirectorySize, true);
				items
						.addAll(analysisServiceHelper.deleteContainers(
								containersTobeDeleted, deepAnalysisObjects,
								storage, user));
			} catch (GREntityNotFoundException | GRDatabaseException e) {
				logger
						.error("Error while deducting organization usage  "
								+ analysisDirectorySize);
				String errorMessage = Util.getMessage(
						EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
								.getValue(), null, null);
				// If the usage update or the deletion fails, every container in the deletion set
				// gets a failed item, matched to its analysis by id.
				for (Container deleteContainer : containersTobeDeleted) {
					for (Analysis deepAnalysis : deepAnalysisObjects) {
						if (deleteContainer.getId().equals(deepAnalysis.getId())) {
							analysisServiceHelper.buildFailedItem(errorMessage,
									deepAnalysis, failedItems);
						}
					}
				}
			}
			logger.info("execution ended for delete(Analyses analyses) ");
			logger.info("failedItems size " + failedItems.size());
			// Successes come first in the results, followed by the failures.
			items.addAll(failedItems);
			batchAnalysesResult.setResults(items);
			return batchAnalysesResult;
		} else {
			logger.error(LOGGER_ERROR_PREFACE
					+ EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS.getValue());
			throw Util
					.getErrorCodeException(
							EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS
									.getValue(), null, null);
		}
	}
	@Override
	@Transactional(readOnly=false,propagation=Propagation.REQUIRED)
	@AuthorizeUser
	public BatchAnalysesResult save(Analyses object) {
		throw new NotYetImplementedException();
	}
	/**
	 * Shares each analysis with the email and returns one result per analysis. Validation errors
	 * and sharing errors are gathered as "code : message" strings into one failed item per
	 * analysis. One email listing the analyses that succeeded is sent at the end. A null or empty
	 * batch gives an empty result.
	 */
	@Transactional(readOnly=false,propagation=Propagation.REQUIRED)
	@AuthorizeUser
	public BatchAnalysesResult share(Analyses analyses, String email) {
		logger.info("Inside share");
		BatchAnalysesResult batchAnalysesResult = new BatchAnalysesResult();
		Set<Container> newContainerList = new HashSet<Container>();
		Set<Analysis> analysisList = new HashSet<Analysis>();
		List<BatchResult.ItemResult<Analysis>> itemResultList = new ArrayList<BatchResult.ItemResult<Analysis>>();
		if (null != analyses && analyses.size()>0) {
			logger.info("Total analysis for share are " + analyses.size());
			for (Analysis analysis : analyses) {
				// Each analysis starts with its own error list, so messages never carry over
				// between items.
				List<String> errorMessages = new ArrayList<String>();

				logger.info("Sharing analysis " + analysis.getId() + " with user " + email);
				boolean  isValidEmail= false;
				try{
					// Validate each input
					this.validateSharedEmail(analysis, email);
					isValidEmail=true;
				}catch (ValidationException e) {
					logger.error("ValidationException occured" + e.getMessage(), e);
					// Every field error becomes "code : default message", so a single analysis can
					// carry several messages.
					Errors errors = e.getErrors();
					if (errors != null) {
						List<ObjectError> allErrors = errors.getAllErrors();
						if (allErrors != null && !allErrors.isEmpty()) {
							logger.info("allErrors.size() is " + allErrors.size());
							for ( int i=0;i<allErrors.size();i++) {
								ObjectError error = allErrors.get(i);
								String validationErrorMessage = error.getCode()
										+ " : "
										+ error.getDefaultMessage();
								logger.info("Adding " + validationErrorMessage
										+ " to errorMessages");
								errorMessages.add(validationErrorMessage);
							}
							logger.info("error msgs size is " + errorMessages.size());
						}
					}
				}
				logger.info("isValidEmail flag is " + isValidEmail);
				// Sharing is tried only when validation passed; the helper also adds any new
				// containers to newContainerList.
				if(isValidEmail){
					try{
						Analysis sharedAnalysis =collaborationServiceHelper.share(analysis, email, newContainerList);
						BatchResult.ItemSuccessfulResult<Analysis> successResult = new BatchResult.ItemSuccessfulResult<Analysis>(
								sharedAnalysis);
						itemResultList.add(successResult);
					}catch(ErrorCodeException e){
						logger.error("ErrorCodeException Occured " + e.getMessage(), e);
						// The message is built as the error code, " : ", then the text
						// Util.getMessage gives for that code.
						String errorMessage = e.getErrorCode().getErrorCode()
								+ " : "
								+ Util.getMessage(e.getErrorCode().getErrorCode(), null, null);
						errorMessages.add(errorMessage);
					}					
				}
				
				// All messages for one analysis go into a single failed result.
				if (errorMessages != null && errorMessages.size() > 0) {
					BatchResult.Error error = BatchResult.Error.build(errorMessages);
					BatchResult.ItemFailedResult<Analysis> failedResult = new BatchResult.ItemFailedResult<Analysis>(
							analysis, error);
					itemResultList.add(failedResult);

				}
				// The input analysis, not the shared one, is what the email lists.
				if(errorMessages.isEmpty()) {
					analysisList.add(analysis);
				}
			}
			// The email is sent once for the whole batch, after every item has been handled.
			collaborationServiceHelper.sendSharedAnalysisEmail(analysisList,email,newContainerList);
		}
		// An empty or null batch reaches here with an empty result list and no email.
		batchAnalysesResult.setResults(itemResultList);
		logger.info("Exit share");
		return batchAnalysesResult;
	}
	/**
	 * Lists the storage entries of a directory and keeps those the filter accepts, in the order
	 * storage returns them.
	 */
	public static List<File> getFilePaths(File analysisDir, EasyStorage storage,FileFilter filter) throws IOException {
		List<File> paths = new ArrayList<File>(); 
		for (File path : storage.listFiles(analysisDir)) {
			if (filter.accept(path)) {
				paths.add(path);
			}
		}
		return paths;
	}
	/**
	 * Zips the given storage files into zipFileName, with time passed to newSource for each
	 * entry's timestamp. The output stream is closed by try-with-resources, and the single-thread
	 * executor is shut down in finally.
	 */
	public static void downoadToZipFile(EasyStorage storage, List<File> paths,
			long time, File zipFileName) throws FileNotFoundException,
			Exception {

		try (OutputStream output = new FileOutputStream(zipFileName)) {

			// A one-thread pool runs the pipe's producer side, so reading the zip stream below can
			// proceed while entries are written.
			ExecutorService service = Executors.newFixedThreadPool(1);
			try {
			// 4 * 1024 is the pipe buffer size, the same value as ZIP_BUFFER_SIZE.
			ZipBytePipe pipe = new ZipBytePipe(service, 4 * 1024);
			// Every source is opened before streaming starts, so all inputs are open at once.
			BytePipe.Source[] sources = new BytePipe.Source[paths.size()];
			int j = 0;
			for (File path : paths) {
				InputStream input = storage.openFile(path);
				BytePipe.Source pathsource = newSource(time, path, input);
				sources[j++] = pathsource;
			}
			// The zipped bytes are copied in 1024-byte reads until read returns 0 or less, which
			// marks the end of the stream.
			try (InputStream source = pipe.stream(sources)) {
				byte[] buffer = new byte[1024];
				// written is counted but not used after the loop.
				for (int read = 0, written = 0; (read = source.read(buffer)) > 0; written += read) {
					output.write(buffer, 0, read);
				}
			}
			} finally {
				// Shutting down in finally releases the pool thread even when a read or write
				// fails.
				service.shutdown();
			}
		}
	}
	/**
	 * Wraps a storage input as a named pipe source whose timestamp depends on time.
	 */
	public static BytePipe.Source newSource(long time, File path,
			InputStream input) {
		// A negative time gives the current time, 0 gives the file's last-modified time, and a
		// positive value is used as is. Example: 5000 stamps every entry with 5000.
		// File.lastModified gives 0 for a path absent from local disk.
		long lastModified = time < 0 ? System.currentTimeMillis()
				: time == 0 ? path.lastModified() : time;
		BytePipe.Source source = new BytePipe.Source(path.getName(),
				lastModified, input);
		return source;
	}
	@Deprecated
	public QCSummary getQCSummary(Analysis analysis) {
		throw new NotYetImplementedException();
	}
	/**
	 * Fills MAPD and gene-fusion read counts from files the helper locates in the analysis
	 * directory. A missing file leaves its field unset. A read failure raises IOEXCEPTION.
	 */
	@Transactional(readOnly=true,propagation=Propagation.REQUIRED)
	@AuthorizeUser
	public QCAnalysisMetrics getQCAnalysisMetrics(Analysis analysis) {
		QCAnalysisMetrics qcAnalysisMetrics = new QCAnalysisMetrics();
		try{
			Container container = containerDAO
					.getContainerById(analysis.getId());
			String analysisDirectory = AnalysisServiceHelper
					.getFilePath(container);
			// The helper picks the MAPD file for this container and directory, and nothing is read
			// unless it exists.
			File mapdFile = analysisServiceHelper.getMAPDSourceFile(container,analysisDirectory);
			if(mapdFile.exists()){
				try{
					setMapdValue(qcAnalysisMetrics, mapdFile);
				}catch(IOException e){
					logger.error(e,e);
					throw Util.getErrorCodeException(
							EConstant.GenericCodeExcpetion.IOEXCEPTION
									.getValue(), null, null);
				}

			}
			
			// The fusion read-count file is optional in the same way; MAPD may be set while this
			// stays unset.
			File totalMappedFusionPanelReadsFile = analysisServiceHelper.getTotalMappedFusionPanelReadsFile(container, analysisDirectory);
			if(totalMappedFusionPanelReadsFile.exists()){
				try{
					setTotalMappedFusionPanelReads(qcAnalysisMetrics,totalMappedFusionPanelReadsFile);
				}catch(IOException e){
					logger.error(e,e);
					throw Util.getErrorCodeException(
							EConstant.GenericCodeExcpetion.IOEXCEPTION
									.getValue(), null, null);
				}
			}
			
		}catch (GREntityNotFoundException e) {
			logger.error(e,e);

			// Not-found and database failures are raised without passing the logger, so only the
			// logger.error line above records them.
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND
							.getValue(), null, null);
		} catch (GRDatabaseException e) {
			logger.error(e,e);

			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
							.getValue(), null, null);
		}
		return qcAnalysisMetrics;
	}
	/**
	 * Reads the whole MAPD file as one string, using in.available() as the length, and stores it
	 * trimmed. The stream is closed in finally.
	 */
	private void setMapdValue(QCAnalysisMetrics qcAnalysisMetrics,File mapdFile) throws IOException {
		InputStream in = null;
		in = new FileInputStream(mapdFile);
		String mapdValue = null; 

		try {
			 // available() gives the bytes left in the file stream, which here is the whole file
			 // since nothing was read yet.
			 mapdValue = FileTransferServiceHelper.getStringFromInputStream(in, 0l,in.available());
			 if(null != mapdValue ){
				 mapdValue = mapdValue.trim();
			 }

		} finally {
			in.close();
		}
		qcAnalysisMetrics.setMapd(mapdValue);
	}
	/**
	 * Reads the fusion read-count file and keeps the text after the first "=". The stream is
	 * closed before parsing.
	 */
	private void setTotalMappedFusionPanelReads(QCAnalysisMetrics qcAnalysisMetrics,File totalMappedFusionPanelReadsFile) throws IOException {
		InputStream in = null;
		in = new FileInputStream(totalMappedFusionPanelReadsFile);
		String totalMappedFusionPanelReadsValue = null; 

		try {
			totalMappedFusionPanelReadsValue = FileTransferServiceHelper.getStringFromInputStream(in, 0l,in.available());
			
		} finally {
			in.close();
		}
		
		// Text without "=" is stored as read, untrimmed.
		if(totalMappedFusionPanelReadsValue != null && !totalMappedFusionPanelReadsValue.isEmpty()
				&& totalMappedFusionPanelReadsValue.indexOf("=") != -1){
			
			// Example: "total = 1234" splits into "total " and " 1234", giving 1234. For "a=b=c"
			// only b is kept.
			String[] splitVals = totalMappedFusionPanelReadsValue.split("=");
			if(splitVals.length > 1){
				totalMappedFusionPanelReadsValue =splitVals[1].trim();
			}
		}
		qcAnalysisMetrics.setGeneFusionMappedReadCounts(totalMappedFusionPanelReadsValue);
	}
	/**
	 * Loads the caller's My Variants bundle from the organization's scratch path. Any failure
	 * becomes FATAL_ERROR.
	 */
	@Transactional(readOnly=false,propagation=Propagation.REQUIRED)
	@AuthorizeUser
	public MyVariantsBundle getMyVariantsBundle() {
		MyVariantsBundle myVariantsBundle  = null;
		try{

			AuthenticatedUser authenticatedUser  = Util.getRequestor();
			String organizationId = Util.getCurrentUserOrgId();

			// The scratch path depends only on the organization id, while the bundle also receives
			// the user id.
			String myVariantBundleScratchPath = analysisServiceHelper.getMyVariantBundleScratchFilePath(organizationId);
			myVariantsBundle = analysisServiceHelper.getMyVariantsBundle(myVariantBundleScratchPath,organizationId,authenticatedUser.getId());

		} catch(Exception e){
			throw Util
			.getErrorCodeException(
					EConstant.GenericCodeExcpetion.FATAL_ERROR
							.getValue(), logger, e);
		}
		return myVariantsBundle;
	}
	/**
	 * Decides whether the fusion tab is shown. A selected classification decides alone, by the
	 * name "Fusions" ignoring case. Without one, true only when the set has exactly one
	 * classification with that name.
	 */
	private boolean isFusionTabSelected(Set<AnnotationClassification> classifications, AnnotationClassification selectedClassification){
		
		// Example: a selected "SNV" gives false even when the set holds only Fusions.
		if(null != selectedClassification){
			if("Fusions".equalsIgnoreCase(selectedClassification.getName())){
				return true;
			}
		}else if(null != classifications){
			// Example: with no selection, {Fusions, SNV} gives false and {fusions} gives true.
			if(classifications.size() == 1){
				AnnotationClassification classification = classifications.iterator().next();
				if("Fusions".equalsIgnoreCase(classification.getName())){
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Writes a snapshot of the current results through the exporter and describes that file as a
	 * TSV: absolute path as id, file name, and length.
	 */
	@Transactional(readOnly=false,propagation=Propagation.REQUIRED)
	public AnalysisCurrentResults getAnalysisCurrentResults(Analysis analysis, VariantAnnotationsSearchCriteria searchCriteria){
		
		AnalysisCurrentResults results = new AnalysisCurrentResults();
		try{
		// Any failure while writing or describing the file becomes FATAL_ERROR.
		File file = variantExporter.writeSnapshotFile(analysis, searchCriteria);
		results.setId(file.getAbsolutePath());
		results.setName(file.getName());
		results.setMediaType(MediaType.TEXT_TSV);
		results.setLength(file.length());
	    
		}catch(Exception e){
			throw Util
			.getErrorCodeException(
					EConstant.GenericCodeExcpetion.FATAL_ERROR
							.getValue(), logger, e);
		}
		
		return results;
	}
}
