package com.taldetec.ionreporter.ir.services.helpers;

import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.taldetec.comergent.service.ComergentUtil;
import com.taldetec.comergent.service.WrapperRestApi;
import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.UtilWrapper;
import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.VariomeWrapper;
import com.taldetec.ionreporter.ir.services.ezstorage.wrapper.EZStorageWrapper;
import com.taldetec.ionreporter.ir.services.util.IRFileUploadUtil;
import com.taldetec.ionreporter.ir.services.util.WrapperRestAPI;
import com.taldetec.ionreporter.ir.services.validators.AnalysisValidator;
import com.taldetec.ionreporter.ir.services.validators.CNVBaseLineValidator;
import com.taldetec.ionreporter.mgc.services.OrganizationService;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.reports.events.BIRTReportManager;
import com.taldetec.ionreporter.services.helpers.OrganizationServiceHelper;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.AccessControlManager;
import com.taldetec.ngs.dataaccess.spring.api.FolderDAO;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.api.LTCredentialDAO;
import com.taldetec.ngs.dataaccess.spring.api.LTCreditTransactionDAO;
import com.taldetec.ngs.dataaccess.spring.api.PaymentPreferenceDAO;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.api.VersionDAO;
import com.taldetec.ngs.dataaccess.spring.util.FolderAccessMap;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.dataaccess.spring.util.SearchUtil;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnalysisDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerLTCreditDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.FilterChainDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceAssemblyDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceFileDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.SharedMetaDataDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.SpecimenRelationDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.VersionEntityFlagDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.entities.BaseEntity;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.mgc.entities.Folder;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.SpecimenReadset;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.server.ver.lib.BAMSample;
import com.taldetec.ngs.server.ver.lib.BAMSampleValidator;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CNVBaseline;
import com.pelrotra.iontorrent.ionreporter.payment.services.PaymentPreferencesService;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import com.taldetec.ionreporter.ir.services.util.ServiceObjectToEntity;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.common.SConstants;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.mgc.entities.SpecimenAttribute;
import com.taldetec.ngs.mgc.entities.SpecimenUploaderDetail;
import com.taldetec.ngs.server.ver.Analyzer;
import com.taldetec.ngs.server.ver.impl.AnalysisData;
import com.taldetec.ngs.server.ver.impl.AnalyzerFactory;
import com.taldetec.ngs.ver.entities.CNVInformatics;
import com.taldetec.ngs.ver.entities.ContainerPlugin;
import com.taldetec.ngs.ver.entities.mappings.AnalysisSpecimen;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CNVBaselineType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Plugin;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroup;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupRelationship;
import com.taldetec.comergent.service.response.modal.AvailableSubscriptionCount;
import com.taldetec.ionreporter.services.aop.LogExecutionTime;
import com.taldetec.ngs.mgc.entities.LTCredential;
import com.taldetec.ngs.mgc.entities.LTCreditTransaction;
import com.taldetec.ngs.server.ver.lib.BamUtils;
import com.taldetec.ngs.ver.entities.ContainerLTCredit;
import com.taldetec.ngs.ver.entities.Workflow;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisInvoice;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisInvoiceEntry;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.PluginInvoiceEntry;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupType;
import com.pelrotra.iontorrent.ionreporter.payment.services.exceptions.InsufficientFundsException;
import com.pelrotra.iontorrent.ionreporter.payment.services.exceptions.PaymentAccountMissingException;
import com.pelrotra.iontorrent.ionreporter.payment.services.model.PurchaseOrder;
import java.text.DecimalFormat;
import java.util.Currency;
import org.apache.commons.lang3.Validate;
import org.hibernate.HibernateException;
import org.joda.time.DateTime;
import com.taldetec.comergent.service.response.modal.IrcSubscriptionDto;
import com.taldetec.comergent.service.response.modal.ProductDetail;
import com.taldetec.comergent.service.response.modal.Subscription;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.mgc.services.model.DiskUsage;
import com.taldetec.ngs.mgc.entities.InvoiceDetail;
import com.taldetec.ngs.mgc.util.EncryptDecryptUtil;
import com.taldetec.ngs.apprunner.AppMeta;
import com.taldetec.ngs.apprunner.AppRunner;
import com.taldetec.ngs.apprunner.PayOption;
import com.taldetec.ngs.apprunner.PluginSku;
import com.taldetec.ngs.apprunner.Sku;
import com.taldetec.ngs.apprunner.SkuConfig;
import com.taldetec.ngs.mgc.entities.PaymentPreference;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analyses;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.PluginInvoice;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.exceptions.ServiceException;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ngs.dataaccess.util.EntityUtils;
import com.taldetec.ngs.ver.entities.ReferenceAssembly;
import java.util.UUID;
import org.springframework.validation.BeanPropertyBindingResult;
import com.taldetec.ionreporter.ir.services.impl.AnnotationMetadata;
import com.taldetec.ionreporter.ir.webservices.helper.util.MetagenomicsIOFileFilter;
import com.taldetec.ngs.common.Constants.ContainerRelationshipTypes;
import com.taldetec.ngs.common.Constants.SpecimenRelationshipTypes;
import com.taldetec.ngs.common.Constants.WorkflowApplicationType;
import com.taldetec.ngs.decisionsupport.AnnotationSource;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.ver.entities.keys.AnalysisSpecimenPK;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationClassification;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ApplicationType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegion;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegionType;
import com.taldetec.ionreporter.common.services.model.MediaType;
import com.taldetec.ngs.decisionsupport.Filter;
import com.taldetec.ngs.mgc.entities.IRFile;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import org.apache.commons.io.FileUtils;
import com.taldetec.ionreporter.ir.services.impl.AppZip;
import com.taldetec.ngs.decisionsupport.Config;
import com.taldetec.ngs.decisionsupport.VariomeType;
import com.taldetec.ngs.ver.entities.GRWorkflowApplicationType;
import com.taldetec.ngs.ver.entities.GRWorkflowSampleRelation;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.BitSet;
import com.taldetec.ionreporter.ir.webservices.helper.util.CustomIOFileFilter;
import com.taldetec.ngs.common.ConversionOptions;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReportFile;
import java.io.BufferedWriter;
import com.taldetec.ionreporter.ir.services.util.ServiceObjectToDSE;
import com.taldetec.ionreporter.mgc.services.model.BatchResult;
import com.taldetec.ionreporter.ir.services.impl.AnnotationKeyImpl;
import com.taldetec.ionreporter.ir.services.impl.SingleAnnotationValueImpl;
import com.taldetec.ionreporter.ir.services.model.impl.DefaultFinalReportTemplate;
import com.taldetec.ngs.decisionsupport.TranscriptAnnotation;
import com.taldetec.ngs.ver.entities.SpecimenRelation;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisInformationSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisInformationSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReport;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Annotation;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationKey;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationValue;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BackgroundSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BackgroundSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CommentsSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CommentsSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.DisclaimerSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.DisclaimerSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FinalReportSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.HeaderSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.HeaderSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariantsSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariantsSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SamplesOverviewSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SamplesOverviewSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SignOffSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SignOffSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantAnnotations;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantDetailsSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantDetailsSectionData;
import org.hibernate.criterion.Criterion;
import com.taldetec.ionreporter.ir.services.model.impl.ReportedVariantDetailCommentImpl;
import com.taldetec.ionreporter.ir.services.review.VariantNote;
import com.taldetec.ionreporter.ir.services.util.DSEToServiceObject;
import com.taldetec.ngs.decisionsupport.AnnotationSourceType;
import com.taldetec.ngs.decisionsupport.SemanticAnnotationEngine;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.DescriptiveAnnotation;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariantBySample;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariantDetail;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariantDetailComment;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantAnnotationSourceType;
import com.taldetec.ionreporter.ir.services.model.impl.VariantIdGenerator;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BatchAnalysesResult;
import org.springframework.validation.Errors;
import org.springframework.validation.ObjectError;
import com.taldetec.ngs.dataaccess.spring.util.IRSortField;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisResultsBundle;
import java.util.Calendar;
import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import com.taldetec.ionreporter.ir.reports.model.ReportLabelValueInfo;
import com.taldetec.ionreporter.ir.services.model.impl.QCReportFileImpl;
import com.taldetec.ionreporter.reports.events.IonFinalReport;
import com.taldetec.ngs.ezstorage.EZSConfig;
import com.taldetec.ngs.ver.entities.ReportTemplate;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FinalReportTemplate;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.QCReportFile;
import com.taldetec.ionreporter.ir.reports.model.AnnotationInfo;
import com.taldetec.ionreporter.ir.reports.model.GeneDetail;
import com.taldetec.ionreporter.ir.reports.model.HeaderDateInfo;
import com.taldetec.ionreporter.ir.reports.model.Note;
import com.taldetec.ionreporter.ir.reports.model.SignOffinfo;
import com.taldetec.ionreporter.ir.reports.model.VariantDetails;
import com.taldetec.ionreporter.ir.services.model.impl.AnalysisReportFileImpl;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Author;
import com.apldbio.aga.common.utils.DaemonThread;
import com.taldetec.ionreporter.ir.services.model.impl.QCResultsBundleImpl;
import com.taldetec.ionreporter.mgc.services.exceptions.ExclusiveAccessDeniedException;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.QCResultsBundle;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import org.hibernate.Hibernate;
import org.json.simple.JSONObject;
import com.taldetec.ionreporter.mgc.services.model.Role;
import com.pelrotra.iontorrent.ionreporter.ir.services.AnalysisSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.DefaultVariantCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.FilterChainBasedVariantCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.TransientFiltersBasedVariantCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.VariantCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisStage;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain;
import org.apache.commons.lang.StringUtils;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import com.taldetec.ngs.ezstorage.util.FilesUtil;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysesResultsBundle;
import com.taldetec.ngs.decisionsupport.VariantKnowledgeBase;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.MyVariantsBundle;
import java.io.FileInputStream;

/**
 * Helper service for analysis operations such as validating VCF and BAM samples,
 * checking for existing analyses and mapping sample relationships.
 * <p>
 * Spring service that orders analysis specimens by relationship role, builds and saves invoices,
 * links invoices to containers, and looks up analyses, workflows and storage sizes.
 * <p>
 * Coordinates E1 billing notifications, invoice pricing and credit checks, and organization disk
 * usage for analysis containers.
 * <p>
 * Relationship, variome and annotation lookups shared by analysis services. Specimens are placed
 * into numbered slots: 0 for self, tumor, sample or DNA, 1 for father or control, and 2 for
 * mother.
 * <p>
 * Spring bean that stages QC bundle and final report files from an analysis's output and
 * EasyStorage into download folders.
 * <p>
 * Spring service for analysis containers: collects QC and settings files into result bundles,
 * deletes containers and their stored data, frees organization quota, and builds decision-support
 * filters.
 * <p>
 * {@link AnalysisServiceHelper} used to provide a set of generic APIs related to analysis services
 * <p>
 * Spring bean that turns batch-launch CSV rows into launchable or failed analyses, and maps
 * selected report variants to decision-support variants.
 * <p>
 * Spring service bean that loads analyses through the DAOs. It builds the filtered results bundle
 * and the QC report file, and assembles the analysis report view and its final PDF report model.
 * <p>
 * Converts analysis report section data into the report-model lists the final PDF is rendered
 * from. It also resolves where report and settings files sit relative to a container's primary
 * analysis output directory.
 * <p>
 * The two Properties caches are static, so once loaded they are shared by every instance.
 */
@Service("analysisServiceHelper")
public class AnalysisServiceHelper {
    /**
     * Null and empty collaboration ids both fall back to the user's own folders. Only a non-empty
     * id limits the search to that collaboration's folders. The folder map is populated for the
     * user first so the lookups below find an entry.
     */
    @Transactional(readOnly = true,propagation= Propagation.REQUIRED)
    public Set<String> getSpecimensIdsForContainerStatus(String[] statuses, String collaborationId,User user) throws Exception{
        Set<String> specimenIdSet = null;
        String folderIds = "";
        folderAccessMap.populateMapForUser(user.getId());
        if(null != collaborationId){
            if(collaborationId.isEmpty()){
               folderIds= folderAccessMap.getUserFolderStringMap().get(user.getId());
            }else{
               folderIds = folderAccessMap.getFolderStringForCollab(collaborationId);
            }
        }else{
            folderIds = folderAccessMap.getUserFolderStringMap().get(user.getId()); 
        }
        specimenIdSet = containerDAO.getSpecimensIdsForContainerStatus(folderIds,statuses); 
            
        return specimenIdSet;
    }
    /**
     * Access is granted when the container's folder is among the folders the user can reach. The
     * container is loaded by id through the user DAO used as a generic DAO.
     */
    @Transactional(readOnly = true,propagation= Propagation.REQUIRED)
    public boolean hasAccess(String authenticatedUserId, String analysisId) throws GRDatabaseException, GREntityNotFoundException{
        boolean hasAccess = false;
        User user = this.userDAO.getUserById(authenticatedUserId);
        GenericDAO genricDAO = userDAO;
        Set<Folder> folderSet =this.folderDAO.getAccessibleFoldersForUser(user);
        BaseEntity baseEntity = (BaseEntity) genricDAO.getById(Container.class, analysisId);
        for(Folder f:folderSet){
            if(f.getId().equals(baseEntity.getFolderId())){
                hasAccess = true;
            }
        }
        return hasAccess;
    }
    /**
     * Thin wrapper over ProcessBuilder. The package-private constructor lets code in this package
     * supply the ProcessBuilder that is used.
     * Wraps ProcessBuilder so execute can be given a different builder. command returns the
     * underlying ProcessBuilder, not this wrapper.
     */
    public static class ProcBuilder{
        private ProcessBuilder delegate;

        ProcBuilder(ProcessBuilder delegate) {
            this.delegate = delegate;
        }

        public ProcBuilder() {
            this.delegate = new ProcessBuilder();
        }
        public ProcessBuilder command(String... command) {
            return this.delegate.command(command);
        }
        public Process start() throws IOException {
            return this.delegate.start();
        }
    }
    /**
     * Reloaded on every generateZipFolderForQC call, before scratch.dir is read.
     */
    private Properties ionReporter_properties;
    @Autowired
    private FolderAccessMap folderAccessMap;
    @Autowired
    private ContainerDAO containerDAO;
    @Autowired
    private UserDAO userDAO;
    @Autowired
    private UserGroupDAO userGroupDAO;
    @Autowired
    private FolderDAO folderDAO;
    @Autowired
    private WorkflowDAO workflowDAO;
    @Autowired
    private SpecimenDAO specimenDAO;
    @Autowired
    protected AnalysisDAO analysisDAO;
    @Autowired
    private LTCredentialDAO ltCredentialDAO;
    @Autowired
    private SharedMetaDataDAO sharedMetaDataDAO;
    /**
     * Used for price and credit-eligibility lookups.
     */
    @Autowired
    private WrapperRestApi wrapperRestApi;
    /**
     * A different client type, used only to notify subscription use.
     */
    @Autowired
    @Qualifier("verWrapperRestApi")
    private WrapperRestAPI  wrapperRestAPI;
    @Autowired
    private PaymentPreferenceDAO paymentPreferenceDAOR;
    @Autowired
    private PaymentPreferencesService paymentPreferencesService;
    @Autowired
    private SpecimenRelationDAO specimenRelationDAO;
    @Autowired
    private ReferenceAssemblyDAO referenceAssemblyDAO;
    @Autowired
    private ReferenceFileDAO referenceFileDAO;
    @Autowired
    private OrganizationServiceHelper organizationServiceHelper;
    @Autowired
    private BatchAnalysesServiceHelper batchAnalysesServiceHelper;
    @Autowired
    private LTCreditTransactionDAO ltCreditTransactionDAO;
    @Autowired
    private PluginHelper pluginHelper;
    @Autowired
    private SearchUtil searchUtil;
    @Autowired
    private EZStorageWrapper ezStorageWrapper;
    @Autowired
    private AnalyzerFactoryHelper analyzerFactoryHelper;
    @Autowired
    private VariomeWrapper variomeWrapper;
    @Autowired
    private FilterChainDAO filterChainDAO;
    //Property object holding the message properties
    private static Properties properties = null;
    /** For logging the debug and error messages. */
    private static final Logger logger = Logger.getLogger(AnalysisServiceHelper.class);
    private final String UNDERSCORE = "_";
    /**
     * Both configurations are loaded once, when the class is initialised, and shared by all
     * instances.
     * Loaded once when the class loads. Both the PDF date pattern and the per-variant default
     * string come from it.
     */
    private static final Properties VERSION_PROPERTIES = VersionConstant.fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);
    private static final Properties WORKFLOW_PLUGIN_STATIC_MAPPING = VersionConstant.fetchConfig(VersionConstant.WORKFLOW_PLUGIN_STATIC_MAPPING_FILE_NAME);
    //Property object holding the variant key properties, loaded once
    private static Properties variantKeyProperties = null;
    /**
     * Falls back to "MMMM dd, yyyy" when the version properties have no pdfDateFormat entry.
     * This is the pattern used for both header dates. Without the property it falls back to full
     * month name, two-digit day, a comma and a four-digit year.
     */
    private final String pdfDateFormat = VERSION_PROPERTIES.getProperty("pdfDateFormat", "MMMM dd, yyyy");
    @Autowired
    protected AnalysisValidator analysisValidator;
    @Autowired
    private QcReportHelper qcReportHelper;
    @Autowired
    private ComergentUtil comergentUtil;
    @Autowired
    private IRFileDAO irFileDAO;
    @Autowired
    private VersionEntityFlagDAO versionEntityFlagDAO;
    @Autowired
    private VersionDAO versionDAO;
    private ProcBuilder processBuilder;
    @Autowired
    private LatestVersionProvider latestVersionProvider;
    @Autowired(required = true)
    private BIRTReportManager birtReportManager;
    @Autowired
    private UtilWrapper utilWrapper;
    @Autowired
    private LTCreditTransactionDAO creditTransactionDAO;
    @Autowired
    private ContainerLTCreditDAO containerLTCreditDAO;
    @Autowired
    private OrganizationService organizationService;
    @Autowired
    private CNVBaseLineValidator cnvBaseLineValidator;
    @Autowired
    private AccessControlManager accessControlManager;
    private static final String HG19DEFAULT = "hg19";
    @Autowired
    private VariantServiceHelper variantServiceHelper;
    
    
    /**
     * Returns true when any named analysis clashes with another container of the requesting user
     * that has the same name and workflow application version. Lookup failures are logged and
     * treated as no clash. Analyses with a null or empty name are skipped, and a null or empty set
     * gives false.
     */
    @Transactional(readOnly = true,propagation= Propagation.REQUIRED)
    public Boolean isExist(Set<Analysis> analyses) {
        logger.info("start isExist for Analysis ");
        AuthenticatedUser authenticatedUser = Util.getRequestor();
        String userID = authenticatedUser.getId();
        Boolean isExist=false;
        if(null!=analyses && !analyses.isEmpty()){
            for(Analysis analysis: analyses){
                if(null!=analysis.getName() && !analysis.getName().isEmpty()){
                    Container container =null ;
                    try {
                        GRWorkflow workflow = workflowDAO.getWorkflowById(null == analysis.getWorkflow() ? null : analysis.getWorkflow().getId());
                        container = containerDAO.getContainerByName(analysis.getName(), userID, workflow.getAppVersion(),false);
                    } catch (GRDatabaseException | GREntityNotFoundException e) {
                        logger.warn(e.getMessage()); 
                    }
                    // Only a non-deleted ANALYSIS container counts. A match with the analysis's
                    // own id is the analysis itself, so saving an existing analysis under its
                    // current name is not reported as a duplicate.
                    if(null!=container && Constants.ContainerAnalysisType.ANALYSIS.getValue().equalsIgnoreCase(container.getAnalysisType()) && !Constants.ContainerStatus.DELETED.getValue().equalsIgnoreCase(container.getStatus())){
                        if(!container.getId().equals(analysis.getId())){
                            isExist =true;
                            break;
                        }
                    }

                }
            }
        }
        logger.info("end  isExist for Analysis returnig "+isExist);

        return isExist;
    }
    /**
     * Checks for a non-deleted CNV baseline of the requesting user with this name. A null version
     * means the latest version. Unlike the analysis check there is no id to exclude, so any match
     * counts.
     */
    @Transactional(readOnly = true,propagation= Propagation.REQUIRED)
    public Boolean isExist(String name, Version appVersion) {
        AuthenticatedUser authenticatedUser = Util.getRequestor();
        String userID = authenticatedUser.getId();
        Boolean isExist=false;
        if(null != name && !name.isEmpty()){
            Container container =null ;
            try {
                if(appVersion==null){
                    appVersion = this.latestVersionProvider.getLatestVersion();
                }
                container = containerDAO.getContainerByName(name, userID,appVersion,false);
            } catch (GRDatabaseException | GREntityNotFoundException e) {
                logger.warn(e.getMessage()); 
            }
           if(null!=container && Constants.ContainerAnalysisType.CNV_BASELINE.getValue().equalsIgnoreCase(container.getAnalysisType()) && !Constants.ContainerStatus.DELETED.getValue().equalsIgnoreCase(container.getStatus())){
              isExist =true;
           }

        }

        return isExist;
    }
    /**
     * Each non-empty group of related samples resolves to one VCF, which is fetched if needed and
     * then validated. A null or empty list does nothing.
     */
    @Transactional(readOnly = true,propagation= Propagation.REQUIRED)
    public void validateVcfSamples(List<Set<Specimen>> relatedSampleList, GRWorkflow entityWorkflow) throws GRDatabaseException, GREntityNotFoundException, Exception {
        logger.info("started validateVcfSamples");
        if(null!=relatedSampleList && !relatedSampleList.isEmpty()){
            for(Set<Specimen> samples:relatedSampleList){
                if(null!=samples && !samples.isEmpty()){
                    String vcfFilePath =getVcfFilepathForSample(samples) ;
                    IRFileUploadUtil.validateVCF(vcfFilePath);
                }
            }
        }
        logger.info("ended validateVcfSamples");
    }
	public String getVcfFilepathForSample(Set<Specimen> samples)
			throws GRDatabaseException, GREntityNotFoundException {
		String vcfFilePath = null;
        String organizationId = null;
        UserGroup organization = null;
        String username = null;
        // When several samples or read sets are given, the last read set seen supplies the path,
        // and the organization and creator come from that same sample. At least one sample must
        // have read sets; otherwise the path stays null and new File throws NullPointerException.
        for(Specimen sample: samples){
            if(null!=sample.getReadsetLI()){
                for(SpecimenReadset readSet: sample.getReadsetLI()){
                    vcfFilePath = readSet.getFilePath();
                }
                organizationId = sample.getOrganizationId();
                organization = userGroupDAO.getById(UserGroup.class, organizationId);
                username = sample.getCreatedBy();
                
            }
        }
        File vcfFile = new File(vcfFilePath);
        // A file missing locally is fetched from EasyStorage under that sample's creator and
        // organization group name. Fetch failures are only logged, so the returned absolute path
        // may still name a file that does not exist, and it is the VCF validation that then
        // rejects it.
        if(!vcfFile.exists()){
            try {
                EasyStorage storage = this.ezStorageWrapper.getEasyStorage(username,organization.getGroupName());
                storage.retrieveFile(vcfFile);
            } catch (FileNotFoundException e) {
                logger.error("No vcfFile found: "+vcfFile.getPath());
            }catch (AmazonS3Exception e) {
                logger.error("At S3, vcfFile found: "+vcfFile.getPath());
            }
              catch (Exception e) {
                logger.error("ERROR while retriving the vcfFile from EasyStorage",e);
            }
                        
        }
        return vcfFile.getAbsolutePath();
	}
    
    /**
     * Validates the bam files of the given samples, unless the workflow's
     * application type is listed as prohibited for bam validation.
     * 
     * @param relatedSampleList
     * @param workflow
     * @throws GRDatabaseException
     * @throws GREntityNotFoundException
     * @throws Exception
     */
    @Transactional(readOnly = true,propagation= Propagation.REQUIRED)
    public void validateBAMSamples(List<Set<Specimen>> relatedSampleList, GRWorkflow workflow) throws GRDatabaseException, GREntityNotFoundException, Exception {
    	 // With no workflow, nothing is validated.
    	 if (workflow != null) {
    		 String applicationType = workflow.getApplicationType();
    		 // A missing property still splits into one empty entry, so the array is never empty.
    		 // Entries are compared exactly, without trimming or case folding, so "A, B" matches
    		 // "A" and " B" but not "B".
    		 String[] prohibitedWorkflowsForBAMValidations = VERSION_PROPERTIES.getProperty("prohibitedWorkflowsForBAMValidations","").split(",");
    		 logger.info("prohibitedWorkflowsForBAMValidations from property file version.properties :: "+Arrays.toString(prohibitedWorkflowsForBAMValidations));
    		 if (null != prohibitedWorkflowsForBAMValidations && prohibitedWorkflowsForBAMValidations.length > 0) { 
    			 List<String> prohibitedWorkflowsForBAMValidationsList = Arrays.asList(prohibitedWorkflowsForBAMValidations); 
        		 if (prohibitedWorkflowsForBAMValidationsList != null && !prohibitedWorkflowsForBAMValidationsList.isEmpty()?prohibitedWorkflowsForBAMValidationsList.contains(applicationType):false) {
        			 logger.info("bam validation is prohibited for "+applicationType);
        			 return;
        		 }
    		 }     		
        try {
            if(null!=relatedSampleList && !relatedSampleList.isEmpty()){
                for(Set<Specimen> samples:relatedSampleList){
                    if(null!=samples && !samples.isEmpty()){
                        // Tumor-normal groups are validated together as one set of samples. Every
                        // other application type validates each sample on its own, so the samples
                        // of a group are never checked against each other.
                        if (Constants.WorkflowApplicationType.TUMOR_NORMAL_SEQUENCING.getValue().equalsIgnoreCase(applicationType )) {
                            List<BAMSample> bamSamples = getBamSampleList(samples);
                            if(null != bamSamples && !bamSamples.isEmpty()) {
                                BAMSampleValidator bamSampleValidator = new BAMSampleValidator();
                                bamSampleValidator.validateBAMSamples(bamSamples, false, true);
                            }
                        } else {
                            for(Specimen sample: samples) {
                                Set<Specimen> list = new HashSet<Specimen>();
                                list.add(sample);
                                List<BAMSample> bamSamples = getBamSampleList(list);
                                if(null != bamSamples && !bamSamples.isEmpty()) {
                                    BAMSampleValidator bamSampleValidator = new BAMSampleValidator();
                                    bamSampleValidator.validateBAMSamples(bamSamples, false, true);
                                 }
                            }
                        }
                    }
                }
            } 
        } catch (Exception e) {
            // Logged and rethrown unchanged, so the caller still sees the validator's failure.
            logger.error(e.getMessage(),e);
            throw e;
        }
    	 }
    }
    
    /**
     * Case-insensitive suffix check; filePath must not be null. "sample.BAM" matches,
     * "sample.bam.bai" does not.
     */
    public boolean isBam(String filePath){
        filePath = filePath.toLowerCase(); 
        if(filePath.endsWith(".bam")){ 
            return true; 
        }    
        return false;        
    }
    
    /**
     * Case-insensitive suffix check; filePath must not be null. "calls.VCF" matches,
     * "calls.vcf.gz" does not.
     */
    public boolean isVCF(String filePath){
        filePath = filePath.toLowerCase(); 
        if(filePath.endsWith(".vcf")){ 
            return true; 
        }  
        return false;
    }
    /**
     * It returns List of BAMSample, one per sample that has read sets,
     * holding its existing bam files.
     * @param samples
     * @throws GREntityNotFoundException
     * @throws GRDatabaseException
     */
    private List<BAMSample> getBamSampleList(Set<Specimen> samples) throws GREntityNotFoundException, GRDatabaseException {
        List<BAMSample> bamSamples = new ArrayList<BAMSample>();
        for(Specimen sample: samples) {
            if(null != sample.getReadsetLI()) {

                List<File> bamFiles = new ArrayList<File>();
                for(SpecimenReadset readSet: sample.getReadsetLI()) {
                    File file = new File(readSet.getFilePath());
                    // Only bam files already on local disk are collected. Unlike the VCF path,
                    // nothing is fetched from storage here.
                    if(file.exists() && isBam(readSet.getFilePath())){
                        bamFiles.add(file);
                    }
                }
                // A sample with read sets but no existing bam file still yields a BAMSample with
                // an empty file list. Samples without read sets yield none.
                BAMSample bamSample = new BAMSample(bamFiles);
                bamSamples.add(bamSample);
            }
        }
        return bamSamples;
    }
    
    /**
     * @param commaSeperatedOrganizationIds - comma separated organization Ids
     * @param userId - login user Id
     * 
     */
    @Transactional(readOnly = false,propagation= Propagation.REQUIRED)
    public void resetContainerToCheckedinState(String userId, String commaSeperatedOrganizationIds) throws GRDatabaseException{
        // Null, blank or token-free input reaches the DAO as a null array, not an empty one.
        Set<String> orgIds = convertToSet(commaSeperatedOrganizationIds);
        String[] organizationIdsArray=null;
        if(orgIds!=null && !orgIds.isEmpty()){
            organizationIdsArray = orgIds.toArray(new String[orgIds.size()]);
        }
        containerDAO.resetContainerToCheckedinState(userId, organizationIdsArray);
        
    }
    /**
     * converts comma separated string to Set<string>, or null for a blank string
     * @param string
     */
    private Set<String> convertToSet(String string) {
        Set<String> strSet = null;
        if (string != null && !string.trim().equals("")){
            // StringTokenizer drops empty tokens and does not trim, so "a,,b, a" gives [a, b, "
            // a"], where " a" stays apart from "a". Exact duplicates collapse, and first-seen
            // order is kept.
            StringTokenizer strTokenizer = new StringTokenizer(string, ",");
            while (strTokenizer.hasMoreElements()) {
                // The set is created lazily, so input like "," that holds no tokens also returns
                // null rather than an empty set.
                if (strSet == null) strSet = new LinkedHashSet<String>();
                String str = strTokenizer.nextElement().toString();
                strSet.add(str);
            }
        }
        return strSet;
    }
    /**
     * Each service-model specimen is reloaded by id through the specimen DAO. Null input gives an
     * empty set.
     */
    @Transactional(readOnly = true,propagation= Propagation.REQUIRED)
    public Set<Specimen> convertToEntitySpecimenSet(Set<com.taldetec.ionreporter.mgc.services.model.Specimen> specimens) throws GREntityNotFoundException, GRDatabaseException {
        Set<Specimen> entitySpecimens = new HashSet<Specimen>();
        if(null!=specimens){
            for(com.taldetec.ionreporter.mgc.services.model.Specimen specimen:specimens){
                Specimen entitySpecimen =specimenDAO.getSpecimenById(specimen.getId());
                if (null != entitySpecimen.getReadsetLI()) {
                    for (SpecimenReadset readSet : entitySpecimen.getReadsetLI()) {
                    }
                }
                entitySpecimens.add(entitySpecimen);
                
            }
        }
        return entitySpecimens;
    }
    /**
     * True as soon as any specimen has more than one read set. Null or empty input gives false.
     */
    @Transactional(readOnly = true,propagation= Propagation.REQUIRED)
    public boolean isSampleContainsMultipleFilePath(Set<Specimen> specimens) {
        if(null!=specimens){
            for(Specimen specimen:specimens){
                Set<SpecimenReadset> readSets =specimen.getReadsetLI();
                if(null!=readSets && readSets.size()>1){
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Returns the path of the first read set in the set's iteration order. Returns null when the
     * sample is null or has no read sets.
     */
    @Transactional(readOnly = true,propagation= Propagation.REQUIRED)
    public String getFilePath(Specimen sample) {
        if(null!=sample){
            Set<SpecimenReadset> readSets =sample.getReadsetLI();
            if(null!=readSets){
                for(Iterator iterator =readSets.iterator();iterator.hasNext();){
                    SpecimenReadset sampleReadSet =(SpecimenReadset)iterator.next();
                    return sampleReadSet.getFilePath();
                }
            }
        }
        return null;
    }
    /**
     * Keyed by specimen id, so a later specimen with the same id replaces the earlier relation.
     * entitySpecimens must not be null.
     */
    @Transactional(readOnly = true,propagation= Propagation.REQUIRED)
    public Map<String, String> getSampleRelations(Analysis analysis, Set<Specimen> entitySpecimens) {
        Map<String, String> sampleRelationsMapFromAnalysis = new HashMap<String, String>();
        for(Specimen specimen:entitySpecimens){
            String relationShip = getRelationShipString(analysis,specimen);
            sampleRelationsMapFromAnalysis.put(specimen.getId(), relationShip);
        }
        return sampleRelationsMapFromAnalysis;
    }
    /**
     * Every specimen maps to NONE, whatever the baseline holds.
     */
    @Transactional(readOnly = true,propagation= Propagation.REQUIRED)
    public Map<String, String> getSampleRelations(CNVBaseline baseline, Set<Specimen> entitySpecimens) {
        Map<String, String> sampleRelationsMapFromAnalysis = new HashMap<String, String>();
        for(Specimen specimen:entitySpecimens){
            String relationShip = Constants.SpecimenRelationshipTypes.NONE.getValue();
            sampleRelationsMapFromAnalysis.put(specimen.getId(), relationShip);
        }
        return sampleRelationsMapFromAnalysis;
    }

    @Transactional(readOnly=false, propagation=Propagation.REQUIRED)
    public void launchAnalysis(String relationSetId, String containerName, String collabId, User user)
    throws Exception {
        Map<String, String> sampleRelationsMap = new HashMap<String, String>();
        List<SpecimenUploaderDetail> spUploaderDetails = null;
        Set<Specimen> specimenLI = new HashSet<Specimen>();
        try{
            spUploaderDetails = specimenDAO.getSpecimenUploaderDetails(relationSetId);

            // With no uploader rows the method returns without creating anything and without
            // signalling an error.
            if(spUploaderDetails != null && !spUploaderDetails.isEmpty()) {

                String workFlowName = null;
                StringBuffer relationShipType = new StringBuffer(SConstants.SINGLE_TYPE_OF_RELATION);
                List<Boolean> blockAnalysisLI = new ArrayList<Boolean>();
                Map<String, List<String>> sampleFileUploadPaths = new HashMap<String, List<String>>();
                GRWorkflow workflow = null;
                for(SpecimenUploaderDetail sud : spUploaderDetails) {
                    // The workflow is resolved from the first row only. Later rows' workflow names
                    // and app versions are not consulted.
                    if (workFlowName == null) {
                        workFlowName = sud.getWorkflowName();
                        Boolean isIonDefaultWorkflow = sud.isIonDefaultWorkflow();
                        // With no default-workflow flag, the factory shipped workflow is tried
                        // first. Only if it is not found is a custom workflow of the same name
                        // looked up. A miss there propagates and is wrapped as a fatal error
                        // below.
                        if(isIonDefaultWorkflow == null){
                            try {
                                workflow = workflowDAO.getWorkflowByName(workFlowName, user.getId(), sud.getAppVersion(), true);
                            } catch (GREntityNotFoundException e) {
                                logger.warn(String.format("Workflow with name %s is not found for factory shipped workflow. now looking for custom created.",workFlowName));
                                workflow = workflowDAO.getWorkflowByName(workFlowName, user.getId(), sud.getAppVersion(), false);
                            }
                        }else{
                            workflow = workflowDAO.getWorkflowByName(workFlowName, user.getId(), sud.getAppVersion(), isIonDefaultWorkflow);
                        }
                    }

                    // Overwritten on every row, so the relation of the last row is the one used
                    // for the container.
                    relationShipType = new StringBuffer(sud.getRelation());

                    String relationRole = sud.getRelationRole(); // if not defined, defaults to 'Self'
                    // An empty role is allowed only for single-sample relations. Any multi-sample
                    // relation must name a role for every sample. The plain Exception thrown here
                    // is caught by the generic handler and rethrown as FATAL_ERROR.
                    if (null==relationRole || relationRole.isEmpty()){
                        relationRole = SConstants.SELF_RELATIONSHIP_KEY;
                        if (!relationShipType.toString().equalsIgnoreCase(SConstants.SINGLE_TYPE_OF_RELATION)){
                            logger.error("IRVerWebserviceExt : startAnalysis : More than one sample is needed for analysis and Sample relation role is not specified. Set to Self");
                            //TODO : localize
                            throw new Exception("More than one sample is needed for analysis and Sample relation role is not specified. Set to Self");
                        }
                    }
                    // List of bulkUpload bool
                    blockAnalysisLI.add(sud.getSpecimen().isBulkUpload());

                    List<String> uploadDirectoryLI = new ArrayList<String>();
                    uploadDirectoryLI.add(sud.getUploadDirectory());

                    // Map of sample, upload path
                    sampleFileUploadPaths.put(sud.getSpecimen().getId(), uploadDirectoryLI);

                    specimenLI.add(sud.getSpecimen());

                    // Keyed by specimen id, so a specimen appearing in two rows keeps the role
                    // from the later row.
                    sampleRelationsMap.put(sud.getSpecimen().getId(),relationRole);


                    logger.info("IRVerWebservice : startAnalysis : sud : sampleName : "+sud.getSpecimen().getName());
                    logger.info("IRVerWebservice : startAnalysis : sud : workflowName : "+workFlowName);
                    logger.info("IRVerWebservice : startAnalysis : sud : relation : "+relationShipType);
                    logger.info("IRVerWebservice : startAnalysis : sud : relationRole : "+relationRole);
                    logger.info("IRVerWebservice : startAnalysis : sud : bulk : "+sud.getSpecimen().isBulkUpload());
                }
                Set<Specimen> sortedEntitySpecimenSet = getSpecimensOrderByRelationRole(specimenLI,sampleRelationsMap);
                logger.info("IRVerWebservice : Workflow Application Type is  : "+workflow.getApplicationType());

                List<String> containerNamesList = new ArrayList<String>();
                containerNamesList.add(containerName);


                AnalysisData analysisData = new AnalysisData(workflow.getApplicationType());
                analysisData.setUserAnalysisName(containerName);

                // Plugins are passed as null here. startAnalysis then builds its own set from the
                // static workflow mapping.
                Map<String,String> analysisStatusMap = startAnalysis(sampleRelationsMap, workflow, sortedEntitySpecimenSet, null, analysisData, null, null);
                Specimen primarySample = getPrimarySpecimen(sampleRelationsMap,sortedEntitySpecimenSet);

                Analysis analysis = new Analysis();
                // The Analysis is new and empty, so its plugin set comes only from the static
                // mapping for this workflow.
                this.addStaticMappedWorkflowPlugin(workflow,analysis);
                Set<ContainerPlugin> containerPluginsFromAnalysis = this.getContainerPluginsFromModelAnalysis(analysis, workflow);
                logger.info("FORANALYSIS_LAUNCH : containerPluginsFromAnalysis : "+containerPluginsFromAnalysis);
                // With Spring's default proxy-based transactions, this self-call bypasses the
                // proxy, so createContainer runs in launchAnalysis's transaction whatever its own
                // annotation says.
                this.createContainer(sortedEntitySpecimenSet, analysisStatusMap,
                        workflow, containerNamesList, sampleRelationsMap, relationShipType, user.getId(),primarySample,containerPluginsFromAnalysis, null, null,null);
            }
        }catch(GRUniqueConstraintViolationException e){
            logger.error("GRUniqueConstraintViolationException occured "+e.getMessage(), e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION.getValue(), logger, e);
        }
        catch(GRDatabaseException e){
            logger.error("GRDatabaseException "+e.getMessage(), e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
        }catch(Exception e){
            logger.error(e.getMessage(), e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
        }
    }
    private void addStaticMappedWorkflowPlugin(GRWorkflow workflow,Analysis analysis){
        // The mapping value is a comma-separated list of plugin ids keyed by workflow name. Ids
        // are not trimmed, so "a, b" yields " b".
        String pluginsInMapping = WORKFLOW_PLUGIN_STATIC_MAPPING.getProperty(workflow.getName());
        Set<Plugin> plugins = new HashSet<Plugin>();
        if(analysis!=null){
            plugins = analysis.getPlugins();
        }

        // A null plugin set on the analysis is replaced by a new set attached to it, so the
        // additions below are visible to the caller.
        if(plugins==null&&analysis!=null){
            plugins = new HashSet<Plugin>();
            analysis.setPlugins(plugins);
        }
        if(pluginsInMapping!=null&&!pluginsInMapping.isEmpty()){
            String[] pluginIDs = pluginsInMapping.split(",");

            for (String pluginId : pluginIDs) {
                boolean pluginAlreadyExist = false;
                for (Plugin p : plugins) {
                    // Ids are compared case-insensitively. With mapping "a,b" and an existing
                    // plugin "A", only "b" is added. Repeated ids in the mapping are added once,
                    // because each addition joins the set being checked.
                    if(p.getId().equalsIgnoreCase(pluginId)){
                        pluginAlreadyExist = true;
                        break;
                    }
                }
                // only add the static mapped plugin if it is not already exist in the plugin list
                if(!pluginAlreadyExist){
                    Plugin p = new Plugin();
                    p.setId(pluginId);
                    plugins.add(p);
                }
            }
        }
    }
    @Transactional(readOnly=false, propagation = Propagation.REQUIRED)
    public Container createContainer(Set<Specimen> entitySpecimens, Map<String, String> analysisStatusMap, GRWorkflow workflow, List<String> containerNamesList, Map<String, String> sampleRelationsMapFromAnalysis, StringBuffer relationshipType, String userID, Specimen primarySample,Set<ContainerPlugin> containerPlugin,String description,String collaborationId,CNVInformatics informatics)
    throws GRUniqueConstraintViolationException,GRDatabaseException,GREntityNotFoundException{

        logger.info("FORANALYSIS_LAUNCH : Inside createContainer : ");
        Container container = null;
        User user = userDAO.getUserById(userID);
        logger.info("FORANALYSIS_LAUNCH : Analysis status Map : "+analysisStatusMap);
        // A null or empty status map means no analysis was started. In that case no container is
        // created and null is returned.
        if (null != analysisStatusMap && !analysisStatusMap.isEmpty()) {
            List<AnalysisSpecimen> entityAnalysisSpecimen = new ArrayList<AnalysisSpecimen>();
            String containerName = null;
            if(containerNamesList != null){
                // Only the first name in the list is used.
                containerName = containerNamesList.get(0);
            }
            setEntityAnalysis(sampleRelationsMapFromAnalysis, analysisStatusMap, entitySpecimens, entityAnalysisSpecimen);
            List<String> relations = new ArrayList<String>();
            // relations must stay parallel to entityAnalysisSpecimen, because the container DAO
            // receives both lists with matching positions.
            for (int i = 0; i < entityAnalysisSpecimen.size(); i++) {
                relations.add(sampleRelationsMapFromAnalysis.get(entityAnalysisSpecimen.get(i).getAnalysisSpecimenId().getSpecimenId()));
            }
            // The DAO always receives an array of collaboration ids: one element when given,
            // otherwise empty.
            if(collaborationId!=null){
                container = containerDAO.createContainerOfAnalysisSpecimens(containerName, workflow, entityAnalysisSpecimen, relations, relationshipType.toString(), primarySample, containerPlugin, user,informatics, description, new String[]{collaborationId});
            }else{
                container = containerDAO.createContainerOfAnalysisSpecimens(containerName, workflow, entityAnalysisSpecimen, relations, relationshipType.toString(), primarySample, containerPlugin, user,informatics, description, new String[0]);
            }
        }

        return container;
    }
    @Transactional(readOnly=true, propagation=Propagation.REQUIRED)
    public String getRelationShipString(Analysis analysis, Specimen specimen) {
        SpecimenGroup specimenGroup = analysis.getSpecimenGroup();
        // A group with no members is a hard error, not a default to Self.
        if(null == specimenGroup || null == specimenGroup.getMembers() || specimenGroup.getMembers().isEmpty()){
            logger.error("Specimen group object or specimen group members null can not proceed");
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, null);
        }
        Set<SpecimenGroupRelationship> members = specimenGroup.getMembers();
        // Self is returned when the specimen is not among the members. If several members match,
        // the last one iterated wins.
        String relationShip   = Constants.ContainerRelationshipTypes.SELF.getValue();
        if(null != members && !members.isEmpty()){
            for (SpecimenGroupRelationship member : members) {
                com.taldetec.ionreporter.mgc.services.model.Specimen memberSpecimen = member.getSpecimen();
                if(null != memberSpecimen && memberSpecimen.getId().equalsIgnoreCase(specimen.getId())){
                    relationShip = ServiceObjectToEntity.convertToSpecimenRelationshipTypes(member.getRole());
                }
            }
        }
        return relationShip;
    }
    @Transactional(readOnly=true, propagation=Propagation.REQUIRED)
    public void setEntityAnalysis(Map<String, String> specimenRelationFromAnalysis, Map<String, String> analysisStatusMap, Set<Specimen> containerSamples,
            List<AnalysisSpecimen> entityAnalysisSpecimen) throws GRDatabaseException,
            GREntityNotFoundException {
        // Entries for every analysis id go into the same list, so with more than one analysis the
        // positional inserts interleave across analyses. createContainer reads relations back from
        // this list in the same order.
        for (String analysisId : analysisStatusMap.keySet()) {

            analysisDAO.getAnalysisById(analysisId);

            // Each insert shifts the later entries. Two index-0 roles such as SAMPLE and TUMOR
            // both land at 0, and the one inserted last ends up first.
            for (Specimen sample : containerSamples) {
                String relationShip = specimenRelationFromAnalysis.get(sample.getId());
                if(Constants.SpecimenRelationshipTypes.SAMPLE.getValue().equalsIgnoreCase(relationShip)){
                    entityAnalysisSpecimen.add(0, getAnalysisSpecimen(analysisId,sample.getId()));
                }
                else if(Constants.SpecimenRelationshipTypes.CONTROL.getValue().equalsIgnoreCase(relationShip)){
                    // add(1, ...) needs at least one entry already in the list, so a CONTROL,
                    // NORMAL, FATHER or RNA sample reached before any index-0 sample throws
                    // IndexOutOfBoundsException. The iteration order of containerSamples therefore
                    // matters.
                    entityAnalysisSpecimen.add(1, getAnalysisSpecimen(analysisId,sample.getId()));
                }
                else if(Constants.SpecimenRelationshipTypes.TUMOR.getValue().equalsIgnoreCase(relationShip)){
                    entityAnalysisSpecimen.add(0, getAnalysisSpecimen(analysisId,sample.getId()));
                }
                else if(Constants.SpecimenRelationshipTypes.NORMAL.getValue().equalsIgnoreCase(relationShip)){
                    entityAnalysisSpecimen.add(1, getAnalysisSpecimen(analysisId,sample.getId()));
                }
                else if(Constants.SpecimenRelationshipTypes.SELF.getValue().equalsIgnoreCase(relationShip)){
                    entityAnalysisSpecimen.add(0, getAnalysisSpecimen(analysisId,sample.getId()));
                }
                else if(Constants.SpecimenRelationshipTypes.FATHER.getValue().equalsIgnoreCase(relationShip)){
                    entityAnalysisSpecimen.add(1, getAnalysisSpecimen(analysisId,sample.getId()));
                }
                else if(Constants.SpecimenRelationshipTypes.MOTHER.getValue().equalsIgnoreCase(relationShip)){
                    // add(2, ...) needs two entries already present. A MOTHER sample must come
                    // after one index-0 and one index-1 sample. For example, a trio iterated as
                    // self, father, mother yields [self, father, mother].
                    entityAnalysisSpecimen.add(2, getAnalysisSpecimen(analysisId,sample.getId()));
                }
                else if(Constants.SpecimenRelationshipTypes.DNA.getValue().equalsIgnoreCase(relationShip)){
                    entityAnalysisSpecimen.add(0, getAnalysisSpecimen(analysisId,sample.getId()));
                }
                else if(Constants.SpecimenRelationshipTypes.RNA.getValue().equalsIgnoreCase(relationShip)){
                    entityAnalysisSpecimen.add(1, getAnalysisSpecimen(analysisId,sample.getId()));
                }else{
                    entityAnalysisSpecimen.add(0, getAnalysisSpecimen(analysisId,sample.getId()));
                }
            }
        }
    }
    @Transactional(readOnly=true, propagation=Propagation.REQUIRED)
    public Set<ContainerPlugin> getContainerPluginsFromModelAnalysis(Analysis analysis,GRWorkflow grWorkflow){
        Set<Plugin> plugins = analysis.getPlugins();
        Set<ContainerPlugin> containerPlugins = null;
        // Lowercased to match the app version format used in startAnalysis.
        String appVersion = grWorkflow.getAppVersion().getVersionName().toLowerCase();
        // Returns null rather than an empty set when the analysis has no plugins.
        if(plugins!=null&&!plugins.isEmpty()){
            containerPlugins=new HashSet<ContainerPlugin>();
            for (Plugin plugin : plugins) {
                ContainerPlugin containerPlugin = ServiceObjectToEntity.serviceObjectToContainerPlugin(plugin, appVersion, Constants.PluginSelectionType.LAUNCH_ANALYSIS.getValue());
                containerPlugins.add(containerPlugin);
            }
        }
        return containerPlugins;
    }
    private AnalysisSpecimen getAnalysisSpecimen(String analysisId, String sampleId) throws GRDatabaseException, GREntityNotFoundException {
        return containerDAO.getAnalysisSpecimen(analysisId, sampleId);
    }
    @Transactional(readOnly=false, propagation = Propagation.REQUIRED)
    public Map<String, String> startAnalysis(Map<String, String> specimenRelationsFromAnalysis,GRWorkflow workflow, Set<Specimen> samples,
            CNVBaseline cnvBaseline, AnalysisData analysisData,String collaborationId,Set<ContainerPlugin> containerPluginsFromAnalysis) throws Exception {
        List<Boolean> blockAnalysisLI = new ArrayList<Boolean>();
        // Returns null when there are no samples. createContainer treats a null map as nothing to
        // store.
        if ((samples != null) && (samples.size() > 0)){
            logger.info("AnalysisManagerImpl : startAnalysis : started");
            logger.info("AnalysisServiceHelper : startAnalysis : specimen samples size is " + samples.size());
            for(Specimen s:samples){
                logger.info("Analyzing sample: " + s.getName());
            }
            logger.info("AnalysisServiceHelper : startAnalysis : specimen samples size is " + samples.size());
            if(cnvBaseline!=null){
                analysisData.setCnvBaselineType(getCNVBaselineType(cnvBaseline));
            }
            List<Specimen> specimenSet = new ArrayList<Specimen>();
            String relationType = Constants.SpecimenRelationshipTypes.SELF.getValue();
            // The relation passed to the analyzer comes from the workflow, not from the per-sample
            // roles. Per-sample roles only go into analysisData.
            String relationShipType = workflow.getWorkflowSampleRelation().getRelation();
            logger.info("AnalysisServiceHelper : startAnalysis : specimen samples size is " + samples.size());
            for (Specimen sample : samples) {
                logger.info("sample name: " + sample.getName());
                // Replaces the Self default on every pass. A sample missing from the map is added
                // with a null role.
                relationType = specimenRelationsFromAnalysis.get(sample.getId());
                analysisData.addSampleId(sample.getId(),relationType);
                analysisData.addSampleName(sample.getName());
                for(SpecimenAttribute att:sample.getAttributeLI()){
                    // Only the first attribute named exactly "Gender" (case-sensitive) is
                    // recorded. A sample without one adds no gender, so the gender list can be
                    // shorter than the name list.
                    if ("Gender".equals(att.getAttribute().getName())) {
                        analysisData.addSampleGender(att.getValue());
                        break;
                    }
                }
                specimenSet.add(sample);
                logger.info("AnalysisManagerImpl : startAnalysis : sample : "+sample.getName());
                logger.info("AnalysisManagerImpl : startAnalysis : relationType : "+relationType);
            }
            // The requesting user is taken from the current request context, not from any user
            // passed by the caller.
            AuthenticatedUser authenticatedUser = Util.getRequestor();
            String userID = authenticatedUser.getId();
            User user = userDAO.getUserById(userID);
            analysisData.setAsync(true);
            String workflowAppVersion = workflow.getAppVersion().getVersionName().toLowerCase();
            logger.info("workflow version= " + workflowAppVersion);
            analysisData.setAppVersion(workflowAppVersion);
            if(containerPluginsFromAnalysis==null){
                containerPluginsFromAnalysis = new HashSet<ContainerPlugin>();
            }
            // Same static mapping and case-insensitive dedup as addStaticMappedWorkflowPlugin,
            // applied to entity plugins here. It runs even when the caller already mapped the
            // model plugins.
            String plugins = WORKFLOW_PLUGIN_STATIC_MAPPING.getProperty(workflow.getName());
            if(plugins!=null&&!plugins.isEmpty()){
                String[] pluginIDs = plugins.split(",");
                for (String pluginId : pluginIDs) {
                    boolean pluginAlreadyExist = false;
                    for (ContainerPlugin p : containerPluginsFromAnalysis) {
                        if(p.getPluginId().equalsIgnoreCase(pluginId)){
                            pluginAlreadyExist = true;
                            break;
                        }
                    }
                    // only add the static mapped plugin if it is not already exist in the plugin list
                    if(!pluginAlreadyExist){
                        ContainerPlugin p = new ContainerPlugin();
                        p.setPluginId(pluginId);
                        containerPluginsFromAnalysis.add(p);
                    }
                }
            }
            return startAnalysis(workflow, specimenSet, relationShipType, user,
                    blockAnalysisLI, collaborationId, analysisData, containerPluginsFromAnalysis);

        }
        return null;
    }
    public static String getCNVBaselineType(CNVBaseline cnvBaseline){
        CNVBaselineType type = cnvBaseline.getType();
        // A null type makes the switch throw NullPointerException. A constant not listed here
        // throws IllegalArgumentException.
        switch(type) {
        case AMPLISEQ:
            return "AmpliSeq";
        case AMPLISEQ_EXOME:
            return "AmpliSeq_Exome";
        case TARGETSEQ_EXOME:
            return "TargetSeq_Exome";
        case WHOLEGENOME_LOWCOVERAGE:
            return "WholeGenome_LowCoverage";
        default:
            throw new IllegalArgumentException("Unknown CNVBaselineType");
        }
    }
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public Map<String, String> startAnalysis(GRWorkflow grw, List<Specimen> sampleLI, String relationType,
            User user, List<Boolean> blockAnalysisLI,String collaborationId,AnalysisData analysisData,Set<ContainerPlugin> containerPluginsFromAnalysis) throws Exception {
        if (null == sampleLI || sampleLI.isEmpty()) {
            logger.info("Sample list is empty.");
            return null;
        }else{
            logger.info("Started analysis for workflow "+grw.getName()+" and samples "+sampleLI.toString());
            AnalyzerFactory factory = analyzerFactoryHelper.getAnalyzerFactory(userGroupDAO, analysisDAO, user);
            // The analyzer is chosen by application type, relation and number of samples, so
            // changing the sample count can select a different analyzer.
            Analyzer analyzer = factory.getAnalyzer(grw.getApplicationType(), relationType, sampleLI.size());
            // A null plugin set is replaced so the analyzer never receives null.
            if(containerPluginsFromAnalysis==null){
                containerPluginsFromAnalysis = new HashSet<ContainerPlugin>();
            }
            return analyzer.analyzeSamples(grw, sampleLI, user, collaborationId,containerPluginsFromAnalysis,analysisData);
        }
    }

    private Specimen getPrimarySpecimen(Map<String, String> sampleRelationMap, Set<Specimen> entitySpecimens) {
		// Fallback when no role in the map marks a primary specimen. An empty set throws
		// NoSuchElementException here.
		Specimen primarySpecimen = entitySpecimens.iterator().next();
		for (Map.Entry<String, String> entry : sampleRelationMap.entrySet()) {
			logger.info("Role for sample with id: " + entry.getKey() + " is: " + entry.getValue());
			// Only SELF, TUMOR, SAMPLE and DNA mark the primary specimen, compared
			// case-insensitively. Ids are also matched case-insensitively. The first matching
			// entry in the map's iteration order wins.
			String relationRole = entry.getValue();
			/*hardcoded list of relationship roles that mark the primary specimen*/
			if ( relationRole.equalsIgnoreCase(Constants.SpecimenRelationshipTypes.SELF.getValue())
					|| relationRole.equalsIgnoreCase(Constants.SpecimenRelationshipTypes.TUMOR.getValue())
					|| relationRole.equalsIgnoreCase(Constants.SpecimenRelationshipTypes.SAMPLE.getValue())
					|| relationRole.equalsIgnoreCase(Constants.SpecimenRelationshipTypes.DNA.getValue())) {
				for(Specimen sp: entitySpecimens) {
					if(sp.getId().equalsIgnoreCase(entry.getKey())) {
						return sp;
					}
				}
			}
		}
		return primarySpecimen;

	}
    public void validateBamFile(String bamFilePath) throws Exception{

    	logger.debug("filePath " + bamFilePath);
    	// Only an unmapped BAM passes. A mapped BAM makes the method throw, so callers treat a
    	// normal return as success.
    	boolean isUnmapped = BamUtils.isUnmappedBAM(new File(bamFilePath));
    	logger.debug("BamUtils.isUnmappedBAM() " + isUnmapped);
    	if (!isUnmapped) {
    		throw new Exception("BAM Validation failed for file: " + bamFilePath);
    	}
    }
	/**
	 * Setting specimens in the orderGoup in a specific order.
	 *
	 * @param unorderedSpecimenSet specimens to order
	 * @param sampleRelationsFromAnalysis relationship role per specimen id
	 * @return the specimens ordered by their relationship role
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public Set<Specimen> getSpecimensOrderByRelationRole(Set<Specimen> unorderedSpecimenSet, Map<String, String> sampleRelationsFromAnalysis) {

		// LinkedHashSet keeps the array's slot order when the specimens are returned.
		Set<Specimen> orderedSpecimenSet = new LinkedHashSet<Specimen>();

		// we will use the array to fetch the specimen
		// as per the relation role as TUMOR or NORMAL
		Specimen specimens[] = new Specimen[unorderedSpecimenSet.size()];

		int counter = 0;

		for (Specimen sp : unorderedSpecimenSet) {

			String relationShip = sampleRelationsFromAnalysis.get(sp.getId());

			// Slot 0 takes the lead role (SAMPLE, TUMOR, SELF, DNA, DNA_FUSION). Slot 1 takes its
			// counterpart (CONTROL, NORMAL, FATHER, RNA, RNA_FUSION). For example, {normal, tumor}
			// in any order gives [tumor, normal], and {mother, self, father} gives [self, father,
			// mother]. A second specimen with the same role replaces the first in that slot.
			if (Constants.SpecimenRelationshipTypes.SAMPLE.getValue().equalsIgnoreCase(relationShip)) {
				specimens[0] = sp;
				continue;
			}

			if (Constants.SpecimenRelationshipTypes.CONTROL.getValue().equalsIgnoreCase(relationShip)) {
				specimens[1] = sp;
				continue;
			}

			if (Constants.SpecimenRelationshipTypes.TUMOR.getValue().equalsIgnoreCase(relationShip)) {
				specimens[0] = sp;
				continue;
			}

			if (Constants.SpecimenRelationshipTypes.NORMAL.getValue().equalsIgnoreCase(relationShip)) {
				specimens[1] = sp;
				continue;
			}

			if (Constants.SpecimenRelationshipTypes.SELF.getValue().equalsIgnoreCase(relationShip)) {
				specimens[0] = sp;
				continue;
			}

			if (Constants.SpecimenRelationshipTypes.FATHER.getValue().equalsIgnoreCase(relationShip)) {
				specimens[1] = sp;
				continue;
			}

			if (Constants.SpecimenRelationshipTypes.MOTHER.getValue().equalsIgnoreCase(relationShip)) {
				specimens[2] = sp;
				continue;
			}

			// DNA / RNA and fusion relationships
			if (Constants.SpecimenRelationshipTypes.DNA.getValue().equalsIgnoreCase(relationShip)) {
				specimens[0] = sp;
				continue;
			}

			if (Constants.SpecimenRelationshipTypes.RNA.getValue().equalsIgnoreCase(relationShip)) {
				specimens[1] = sp;
				continue;
			}

			if (SpecimenGroupType.SpecimenRelationship.DNA_FUSION.toString().equalsIgnoreCase(relationShip)) {
				specimens[0] = sp;
				continue;
			}

			if (SpecimenGroupType.SpecimenRelationship.RNA_FUSION.toString().equalsIgnoreCase(relationShip)) {
				specimens[1] = sp;
				continue;
			}

			// This is required for un-supported relationship.
			// for distinctness if it is single specimen and doesn't belong to Tumur-normal or father-
			// mother combination
			specimens[counter] = sp;
			counter++;
		}

		// order the specimens as per the array
		for (Specimen specimen : specimens) {
			// A slot nobody filled adds a null element, and a specimen written to two slots
			// appears once.
			orderedSpecimenSet.add(specimen);
		}

		return orderedSpecimenSet;
	}
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public boolean checkAccountValidity() throws PaymentAccountMissingException {
		return paymentPreferencesService.isPaymentAccountLinked();
	}

	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public AnalysisInvoice generateInvoice(Map<String, com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisInvoiceEntry> analysisInvoiceEntries, PurchaseOrder purchaseOrder, boolean isValidationRequired) throws InsufficientFundsException {
		// With no SKUs, or no subscription data, the items stay null. The invoice then has no
		// items, a USD currency and a total of 0.
		List<String> listOfSkus  = null;
		Set<String> skuSet = analysisInvoiceEntries.keySet();

		if (skuSet != null && !skuSet.isEmpty()) {
			listOfSkus = new ArrayList<String>(skuSet);
		}
		List<AnalysisInvoiceEntry> analysisInvoiceEntriesWithPrice = null;
		 if (listOfSkus != null && listOfSkus.size() > 0) {
			 logger.info( "SKU Count " + listOfSkus.size());
			 String userid = Util.getRequestor().getId();
			 // Pricing is looked up for the requesting user, not for an owner passed in.
			 AvailableSubscriptionCount availableSubscriptionCount = getAvailableSubscriptionCountPrice(listOfSkus, userid);
			 if(availableSubscriptionCount != null) {
				 analysisInvoiceEntriesWithPrice = populateAnalysisInvoiceEntriesWithPricingInfo(availableSubscriptionCount, analysisInvoiceEntries, isValidationRequired);
			 }
			 else {
				 logger.error("subscription is null. Either E1 is disabled or its local Deployment: subscription = " + availableSubscriptionCount);
			 }

		 } else {
			 logger.info( "No SKUs to bill");
		 }


		 AnalysisInvoice analysisInvoice = new AnalysisInvoice();
			analysisInvoice.setItems(analysisInvoiceEntriesWithPrice);
			// The currency comes from the first priced entry only. Mixed currencies in the entries
			// are not checked.
			Currency rootCurrency = getAnalysisRootCurrency(analysisInvoiceEntriesWithPrice);
			if (null != rootCurrency) {
				analysisInvoice.setCurrency(rootCurrency);
			}else {
				//it is better to have a default setting of USD than to keep null as Currency
				analysisInvoice.setCurrency(Currency.getInstance("USD"));
			}
			analysisInvoice.setPurchaseOrder(populateCorrectPurchaseOrder(purchaseOrder));
			analysisInvoice.setInvoiceDate(DateTime.now());
			Double invoiceTotal = calculateAnalysisInvoiceTotal(analysisInvoiceEntriesWithPrice);
			analysisInvoice.setInvoiceTotal(invoiceTotal);
			logger.info("Invoice generated with total value " + invoiceTotal);

             return analysisInvoice;

	}

	/**
	 * Returns null for a null or empty list, so callers must supply a default.
	 */
	private Currency getAnalysisRootCurrency(List<AnalysisInvoiceEntry> analysisInvoiceEntriesWithPrice) {
		Currency rootCurrency = null;
		if (null != analysisInvoiceEntriesWithPrice) {
			Iterator<AnalysisInvoiceEntry> iterator = analysisInvoiceEntriesWithPrice.iterator();
			if (iterator.hasNext()) {
				AnalysisInvoiceEntry analysisInvoiceEntry = iterator.next();
				rootCurrency = analysisInvoiceEntry.getCurrency();
			}
		}
		return rootCurrency;

	}
	private Currency getPluginRootCurrency(List<PluginInvoiceEntry> pluginInvoiceEntriesWithPrice) {
		Currency rootCurrency = null;
		if (null != pluginInvoiceEntriesWithPrice) {
			Iterator<PluginInvoiceEntry> iterator = pluginInvoiceEntriesWithPrice.iterator();
			if (iterator.hasNext()) {
				PluginInvoiceEntry pluginInvoiceEntry = iterator.next();
				rootCurrency = pluginInvoiceEntry.getCurrency();
			}
		}
		return rootCurrency;

	}
	/**
	 * Null or empty entries give a total of 0.
	 */
	private Double calculateAnalysisInvoiceTotal(List<AnalysisInvoiceEntry> analysisInvoiceEntries) {
	    Double invoiceTotal = 0D;

	    if (analysisInvoiceEntries != null && !analysisInvoiceEntries.isEmpty()) {
	        for (AnalysisInvoiceEntry analysisInvoiceEntry : analysisInvoiceEntries) {
	            invoiceTotal = invoiceTotal + analysisInvoiceEntry.getTotal();
	        }
	    }

	    // Rounds to at most two decimals with DecimalFormat's default HALF_EVEN mode. For example,
	    // 12.3456 formats as "12.35", and 12.5 stays 12.5.
	    return Double.parseDouble(new DecimalFormat("#.##").format(invoiceTotal));
	}

	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public LTCreditTransaction saveInvoice(LTCreditTransaction acceptedInvoice, String status) throws GREntityNotFoundException, GRDatabaseException {

		Validate.notNull(acceptedInvoice);
        logger.info("start saveInvoice status : "+status);
		// The status is set on the passed object before saving, so the caller's instance is
		// changed even if the save fails.
		acceptedInvoice.setStatus(status);
		String userId = Util.getRequestor().getId();

		//fetch the LTCredential for the saving invoice in case of E1 enable cloud deployment
		User loggedInUser = userDAO.getUserById(userId);
		Validate.notNull(loggedInUser);
		LTCredential credentials = null;
		// A credential is attached only when E1 is enabled on a cloud deployment. Otherwise the
		// transaction is saved with a null credential.
		if (comergentUtil.isE1Enabled() && comergentUtil.isCloudDeployment()) {
			credentials = ltCredentialDAO.getLTCredentialForOrganization(loggedInUser.getOrganizationId());
		}
		creditTransactionDAO.saveTransaction(acceptedInvoice, credentials, userId);
        logger.info("end saveInvoice status : "+status);
		return acceptedInvoice;
	}
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public LTCreditTransaction saveInvoice(LTCreditTransaction acceptedInvoice, String status,String userId) throws GREntityNotFoundException, GRDatabaseException {

		Validate.notNull(acceptedInvoice);
        logger.info("start saveInvoice status : "+status);
		acceptedInvoice.setStatus(status);
		//fetch the LTCredential for the saving invoice in case of E1 enable cloud deployment
		User loggedInUser = userDAO.getUserById(userId);
		Validate.notNull(loggedInUser);
		LTCredential credentials = null;
		if (comergentUtil.isE1Enabled() && comergentUtil.isCloudDeployment()) {
			credentials = ltCredentialDAO.getLTCredentialForOrganization(loggedInUser.getOrganizationId());
		}
		creditTransactionDAO.saveTransaction(acceptedInvoice, credentials, userId);
        logger.info("end saveInvoice status : "+status);
		return acceptedInvoice;
	}
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void saveContainerInvoice(Container container, LTCreditTransaction acceptedInvoice, String type)
			throws GRDatabaseException {
		Validate.notNull(container);
		Validate.notNull(acceptedInvoice);
		logger.info("start saveContainerInvoice");
		// Each call creates a new link row, so repeating it for the same container and invoice
		// stores duplicates.
		ContainerLTCredit containerInvoice = new ContainerLTCredit();
		containerInvoice.setContainer(container);
		containerInvoice.setLtCreditTransaction(acceptedInvoice);
		containerInvoice.setType(type);
		containerLTCreditDAO.saveContainerLTCredit(containerInvoice);
		logger.info("end saveContainerInvoice");
	}
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void saveContainerInvoice(List<Container> containers, LTCreditTransaction acceptedInvoice, String type)
			throws GRDatabaseException {
		Validate.notNull(containers);
		Validate.notEmpty(containers);

		for (Container container : containers) {
			// This is a direct call, so it stays in the current transaction. All containers are
			// linked to the same invoice, and one failure rolls back the whole list.
			saveContainerInvoice(container, acceptedInvoice, type);
		}
	}

	/**
	 * REQUIRES_NEW suspends the caller's transaction, so a failure here does not roll it back.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRES_NEW)
	@LogExecutionTime
	public void setOrganizationDataUsage(User user, Long usage, Boolean forDelete) throws GREntityNotFoundException, GRDatabaseException {
		try {
			organizationServiceHelper.setOrganizationDataUsage(user, usage, forDelete);
		} catch (GREntityNotFoundException | GRDatabaseException e) {
            // Only data-access failures reach the caller. Any other failure is logged, and usage
            // may stay unchanged without notice.
            throw e;
        } catch (Exception e) {
            // data access failures are rethrown above; any other failure is only logged
            logger.warn(e.getMessage());
        }
	}
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    @LogExecutionTime
	public Container getAnalysisContainer(String analysisID) throws HibernateException, GRDatabaseException {
		List<Container> containers = containerDAO.getContainerUsingAnalysisId(analysisID);

		// Several containers for one analysis return only the first. An empty result throws
		// IndexOutOfBoundsException.
		return containers.get(0);
	}
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@LogExecutionTime
	public com.taldetec.ngs.ver.entities.Analysis getAnalysisByFilePath(String filePath)
			throws Exception {

		Map<String, Object> propertyMap = new HashMap<String, Object>();
		propertyMap.put("filePath", filePath);

		try {
			List<com.taldetec.ngs.ver.entities.Analysis> analysisList = analysisDAO.getAnalysisList(propertyMap);
			// Returns null when nothing matches and the first row when several match. Any lookup
			// failure is rethrown with code 1001.
			if (analysisList.size() <= 0)
				return null;
			else
				return analysisList.get(0);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new Exception("1001: Failed to get Analysis list \n", e);
		}
	}

	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@LogExecutionTime
	public String getWorkflowApplicationType(com.taldetec.ngs.ver.entities.Analysis analysis) throws Exception {
		String workFlowId = analysis.getWorkflow();
		GRWorkflow gr = workflowDAO.getWorkflowById(workFlowId);
		String applicationType = gr.getApplicationType();

		return applicationType;
	}
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@LogExecutionTime
	public Workflow getWorkflow(com.taldetec.ngs.ver.entities.Analysis analysis) {
		Workflow workflow = null;
		try {
			String workFlowId = analysis.getWorkflow();
			GRWorkflow grWorkflow = workflowDAO.getWorkflowById(workFlowId);
			// A null or blank workflow parameter returns null instead of a parsed workflow.
			if(null != grWorkflow.getWorkflowParam() && !grWorkflow.getWorkflowParam().trim().isEmpty()) {
				workflow = grWorkflow.getEntitiesWorkflowObject();
			}
			return workflow;
		}
		catch (GRDatabaseException e) {
			logger.error(e, e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		}
		catch (GREntityNotFoundException e) {
			logger.error(e, e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
		}
		catch (Exception e) {
			logger.error(e, e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		}
	}
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@LogExecutionTime
	public String getSampleRelation(Container container)
			throws Exception {
		StringBuffer sampleRealtion = new StringBuffer("");
		Set<AnalysisSpecimen> analysisSpecimens = container.getAnalysisSpecimens();
		if (analysisSpecimens != null && analysisSpecimens.size() > 0) {
			for (AnalysisSpecimen analysisSpecimen : analysisSpecimens) {
				String specimenId = analysisSpecimen.getAnalysisSpecimenId().getSpecimenId();
				Specimen specimen = specimenDAO.getSpecimenById(specimenId);

				// ", " goes only between entries. For example, two specimens give "name1 : role1,
				// name2 : role2", in the set's iteration order. No specimens give "".
				if (sampleRealtion.toString().trim().isEmpty())
					sampleRealtion.append(specimen.getName())
						.append(" : ")
						.append(specimenRelationDAO.getRelationship(container.getId(), specimenId));
				else
					sampleRealtion.append(", ")
						.append(specimen.getName())
						.append(" : ")
						.append(specimenRelationDAO.getRelationship(container.getId(), specimenId));
			}
		}

		return sampleRealtion.toString();
	}

	 @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
	 public Long getAnalysisDirectorySize(Set<com.taldetec.ngs.ver.entities.Analysis> analyses, EasyStorage easyStorage) {

	      logger.info("start getAnalysisSize ");
		  // A null set throws. An empty set gives 0.
		  Validate.notNull(analyses);

		  long fileSize = 0l;
		  if (!analyses.isEmpty()) {
		  // Paths are de-duplicated, so a directory shared by several analyses is counted once.
		  // For example, three analyses over two distinct paths sum two sizes.
		  Set<String> filePaths = new HashSet<String>();
		  for (com.taldetec.ngs.ver.entities.Analysis analysis : analyses) {
			  filePaths.add(analysis.getFilePath());
		  }
		  logger.info("filePaths set size for given set of analyses is " + filePaths.size());
		  for (String filePath : filePaths) {
			  logger.info("filePath is : " + filePath);
			  java.io.File file = new java.io.File(filePath);
			  // A missing directory adds 0 instead of failing the whole total.
			  if(easyStorage.directoryExists(file)) {
				  logger.info("Directory does exists " +  filePath);
				  long fileSizeForPath = easyStorage.getSize(file);
				  logger.info("Fiel size for the path is : " + fileSizeForPath);
				  fileSize += fileSizeForPath;
			  } else {
				  logger.info("Directory does not exist");
			  }
          }
       }
		logger.info("end getAnalysisSize : " + fileSize);
	    return fileSize;
	 }

	 /**
	     * Loads the container by its id and calls {@code callE1ServicesAfterCompletion(Container)}
	     * in a new transaction. Failures are logged and not rethrown.
	     *
	     * @param containerId Container Id
	     */
	    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	    @LogExecutionTime
	    public void callE1ServicesAfterCompletion(String containerId) {
	        // Runs in a new transaction, so errors here cannot roll back the caller's work.
	        try {
	            Container container = containerDAO.getContainerById(containerId);
	            callE1ServicesAfterCompletion(container);
	        } catch (Exception e) {
	            logger.warn("Error encountered while updating organization usage : " + e.getMessage());
	        }
	    }
	/**
	 * This method call E1's webservices after container completion
	 *
	 */
	@Transactional(readOnly=false, propagation=Propagation.REQUIRED)
	@LogExecutionTime
	public void callE1ServicesAfterCompletion(Container container)
	{
		logger.info("Start callE1ServicesAfterCompletion for "+ container.getName());
		try {
			boolean isE1SystemUp=true;
			List<ContainerLTCredit> containerInvoices=containerLTCreditDAO.getContainerLTCreditByContainerId(container.getId(),Constants.ContainerCreditTransactionType.PREPLUGIN.getValue());
			// Only COMPLETED and FAILED statuses act. Any other status only logs.
			if(Constants.ContainerStatus.COMPLETED.getValue().equalsIgnoreCase(container.getStatus()))
			{
				// Notify E1 only for analysis-type containers.
				if(Constants.ContainerAnalysisType.ANALYSIS.getValue().equalsIgnoreCase(container.getAnalysisType()))
					try
					{
						// A null return (E1 disabled, no invoice, no SKUs) still leads to a
						// SUCCESSFUL invoice. Only a thrown exception, such as no funds and no
						// credit eligibility, marks it FAILED.
						notifyE1(container,Constants.ContainerCreditTransactionType.PREPLUGIN);
						if(null!=containerInvoices && !containerInvoices.isEmpty())
						{
							// Only the first linked invoice is saved, even when several exist.
							ContainerLTCredit containerInvoice=containerInvoices.get(0);
							LTCreditTransaction ltCreditTransaction=containerInvoice.getLtCreditTransaction();
							logger.info("saving invoice for " + container.getName());
							saveInvoice(ltCreditTransaction,Constants.LTCreditTransactionStatus.SUCCESSFUL.getValue(),container.getCreatedBy());
						}
					}
					catch(Exception e)
					{
						isE1SystemUp=false;
						logger.info("Error notifying container data to E1 , marking transaction as failure");
						if(null!=containerInvoices && !containerInvoices.isEmpty())
						{
							ContainerLTCredit containerInvoice=containerInvoices.get(0);
							LTCreditTransaction ltCreditTransaction=containerInvoice.getLtCreditTransaction();
							logger.info("saving invoice for " + container.getName());
							saveInvoice(ltCreditTransaction,Constants.LTCreditTransactionStatus.FAILED.getValue(),container.getCreatedBy());
						}

					}	
				// This stays true when the container is not of analysis type, so disk usage is
				// recorded for every completed container unless the notification threw.
				if(isE1SystemUp){
					Set<com.taldetec.ngs.ver.entities.Analysis> analyses=containerDAO.getAllAnalysis(container);
					// The first analysis's path picks the storage for all of them. An empty set
					// throws here and is caught by the outer catch, so disk usage is then not
					// recorded.
					String filePath=analyses.iterator().next().getFilePath();
					EasyStorage easyStorage=Util.getAppropriateEasyStorage(filePath);
					Long analysisDirectorySize=getAnalysisDirectorySize(analyses,easyStorage);
					User user=userDAO.getUserById(container.getCreatedBy());
					setOrganizationDataUsage(user,analysisDirectorySize,false);
				}
			}
			else if(Constants.ContainerStatus.FAILED.getValue().equalsIgnoreCase(container.getStatus()))
			{
				if(Constants.ContainerAnalysisType.ANALYSIS.getValue().equalsIgnoreCase(container.getAnalysisType()) && null!=containerInvoices && !containerInvoices.isEmpty())
				{
					ContainerLTCredit containerInvoice=containerInvoices.get(0);
					LTCreditTransaction ltCreditTransaction=containerInvoice.getLtCreditTransaction();
					// The link row refers to the transaction, so it is deleted before the
					// transaction itself.
					ltCreditTransactionDAO.delete(containerInvoice);
					ltCreditTransactionDAO.delete(ltCreditTransaction);

					logger.info("saving invoice for " + container.getName());

				}

			}
		} catch(Exception e)
		{
			// Every failure is logged and swallowed, so callers never see an exception from this
			// method.
			logger.error("Error notifying container data to E1 ", e);
		}
		logger.info("End callE1ServicesAfterCompletion "+ container.getName());
	}
	/**
	 * @param analysis
	 * @param easyStorage
	 * @throws IOException
	 */
	public void deleteAnalysisDirectory(com.taldetec.ngs.ver.entities.Analysis analysis,
			EasyStorage easyStorage) throws IOException {
		logger.info("start deleteAnalysisDirectory");
		String filePath=analysis.getFilePath();
		File directory=new File(filePath);
		if(easyStorage.directoryExists(directory)){
			logger.info("Directory exists deleting directory "+directory.getParentFile());
			// The existence check is on the analysis path, but its parent is removed. For a path
			// /data/x/run, /data/x is deleted.
			easyStorage.deleteDirectory(directory.getParentFile());
		}
		logger.info("end deleteAnalysisDirectory");
	}
	/**
	 * @param container
	 * @param containerCreditTransactionType
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 * @throws Exception
	 */

	@Transactional(readOnly=true, propagation=Propagation.REQUIRED)
	public String notifyE1(Container container,Constants.ContainerCreditTransactionType containerCreditTransactionType ) throws GRDatabaseException, GREntityNotFoundException, Exception {
		// The properties file is read on every call. A missing or non-"true" isEncodedE1Enabled
		// value disables the whole notification.
		Properties comergentServiceProperties=com.taldetec.ngs.mgc.util.VersionConstant.fetchConfig(com.taldetec.ngs.mgc.util.VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH + File.separator + "server" + File.separator+ "comergent_service.properties");	    
		// A missing or non-"true" isE1Enabled value disables the whole notification.
		boolean e1WebServicesEnabled=Boolean.valueOf(comergentServiceProperties.getProperty("isE1Enabled"));	
		if(e1WebServicesEnabled){
			logger.info("start notifyE1 ");
			Validate.notNull(container);
			if(Constants.ContainerStatus.COMPLETED.getValue().equalsIgnoreCase(container.getStatus())){

				logger.info("Provided container status is " + container.getStatus());

				logger.info("Preparing notify call");
				List<ContainerLTCredit> containerInvoices=containerLTCreditDAO.getContainerLTCreditByContainerId(container.getId(),containerCreditTransactionType.getValue());
				if(containerInvoices!=null && !containerInvoices.isEmpty()){
					Validate.notNull(containerInvoices);
					Validate.notEmpty(containerInvoices);
					ContainerLTCredit containerInvoice=containerInvoices.get(0);
					LTCreditTransaction ltCreditTransaction=containerInvoice.getLtCreditTransaction();
					Validate.notNull(ltCreditTransaction);

					LTCredential ltCredential=ltCreditTransaction.getLtCredential();
					Validate.notNull(ltCredential);

					// Initiate default data.
					String primaryAnalysisPath=null;
					String organizationId=null;
					String primarySpecimenId=null;
					String workflowId=null;
					String purchaseOrderNumber=null;
					String promoCode=null;
					// Quantities and SKUs are collected independently, so an invoice detail
					// lacking one of them shifts the pairing used below.
					List<Integer> quantities=new ArrayList<Integer>();
					List<String> skus=new ArrayList<String>();

					primaryAnalysisPath=containerDAO.getPrimaryAnalysisOutputDirectory(container.getId());
					organizationId=container.getOrganizationId();
					primarySpecimenId=container.getPrimarySpecimen();



					GRWorkflow workflow=container.getWorkflow();
					if(null!=workflow)
						workflowId=workflow.getId();

					purchaseOrderNumber=ltCreditTransaction.getCustomerPurchaseOrder();
					promoCode=ltCreditTransaction.getPromoCode();



					Set<InvoiceDetail> invoiceDetails=ltCreditTransaction.getInvoceDetails();
					if(null!=invoiceDetails && !invoiceDetails.isEmpty()){
						for (InvoiceDetail invoiceDetail : invoiceDetails) {
							if(null!=invoiceDetail.getQuentity()){
								logger.info("Quantity " + " " + invoiceDetail.getQuentity());
								quantities.add(invoiceDetail.getQuentity());
							}
							if(null!=invoiceDetail.getSku()){
								logger.info("SKU name " + invoiceDetail.getSku());

								skus.add(invoiceDetail.getSku());
							}
						}
					}

					String ltUserName=ltCredential.getLtUserName();
					String ltPassword=EncryptDecryptUtil.decryptString(ltCredential.getLtPassword());


					// Only whether the password is empty is logged, never its value.
					logger.info("primaryAnalysisPath : " + primaryAnalysisPath + " organizationId : " + organizationId + " createdBy : " + " primarySpecimenId : " + primarySpecimenId + " workflowId : " + workflowId
							+ " purchaseOrderNumber : "+purchaseOrderNumber + " promoCode : "+ promoCode + " quantities size : "+ quantities.size() + " skus size: " + skus.size() +" ltUserName : "+ ltUserName + " ltPassword : " + ltPassword.isEmpty()); 



					if(!skus.isEmpty()){
						logger.info("no skus " + skus.size());
						List<String>    consumptionSKUs=new ArrayList<String>();
						List<Integer> consumptionSKUsQuantities= new ArrayList<Integer>();
						List<String>  utilizationSKUs= new ArrayList<String>(); 
						List<Integer> utilizationSKUsQuantities=new ArrayList<Integer>();

						String userId=null;
						// A copied container bills the current requestor, not its creator.
						if(EntityToServiceObject.isCopiedContainer(container)){
							logger.info("========Container is copied container created by sharing. Deducting credits from current organization========");
							userId=Util.getRequestor().getId();	
						}
						else{
							logger.info("========Normal Container found. Using created By.========");
							userId=container.getCreatedBy();
						}

						AvailableSubscriptionCount availableSubscriptionCount=getAvailableSubscriptionCountPrice(skus,userId);

						List<ProductDetail> productDetails =availableSubscriptionCount.getProductDetails();
						if( null!=productDetails){
							int indexCounter=0;
							for (ProductDetail productDetail : productDetails) {
								String sku= productDetail.getSku();
								Long availableSKUsQuantities=productDetail.getAvailableQuantity();
								// SKUs with available quantity are consumed from the subscription; the rest are utilization.
								if(availableSKUsQuantities > 0){
									consumptionSKUs.add(sku);
									// This pairs the n-th returned product detail with the n-th
									// collected quantity. The service must return details in the
									// same order and count as the SKUs sent, or quantities shift
									// or the index runs past the list.
									consumptionSKUsQuantities.add(quantities.get(indexCounter));
								}
								else{
									utilizationSKUs.add(sku);
									utilizationSKUsQuantities.add(quantities.get(indexCounter));
								}
								++indexCounter;
							}
						}


						// When any SKU still has subscription quantity, only the consumption SKUs
						// are notified, and the utilization SKUs are not sent in this call.
						if(!consumptionSKUsQuantities.isEmpty()){
							return wrapperRestAPI.NotifyUseOfSubscription(primaryAnalysisPath, primarySpecimenId, purchaseOrderNumber, promoCode, consumptionSKUsQuantities, consumptionSKUs, userId, "10");
						}else if(!utilizationSKUsQuantities.isEmpty()){
							boolean creditEligiblity=false;
							// Eligibility is asked for all SKUs of the invoice, not only the
							// utilization ones.
							creditEligiblity=getCreditEligiblity(skus,userId);
							if(creditEligiblity)
								return wrapperRestAPI.NotifyUseOfSubscription(primaryAnalysisPath, primarySpecimenId, purchaseOrderNumber, promoCode, utilizationSKUsQuantities, utilizationSKUs, userId, "30");
							else{
								String message="Purchase cannot go through because of insufficent funds and not eligible for credit.";
								logger.info(message);
								throw new Exception(message);
							}
						}
					}
				}
			}
		}
		else{
			logger.info("Skipping call to E1 webservices  as E1 flag is not enabled.");
		}
		// Reached when E1 is disabled, the container is not COMPLETED, there is no invoice, no
		// SKU, or no product detail came back.
		return null;
	}
	/**
	 * Checks whether the organization has more free disk space than the required minimum.
	 */
	@Transactional(readOnly=true, propagation=Propagation.REQUIRED)
	public boolean checkUsage() {
		logger.info("start Check Usage");
		boolean  flag= false;
		DiskUsage diskUsage=organizationService.getDiskUsage();
		// Free space must be strictly greater than the minimum. With 500 available and 300 used,
		// 200 must exceed it. A null usage gives false.
		if(null!=diskUsage && (diskUsage.getBytesAvailable()-diskUsage.getBytesUsed()>Constants.MIN_REQ_STORAGE_SPACE))
			flag=true;
		logger.info("end Check Usage");
		return flag;
	}
	/**
	 * This method populates the analysisInvoiceEntries with Price,Total and currency.
	 * It also checks the credits eligibility when needed.
	 * @param availableSubscriptionCount
	 * @param skusFromAnalysis
	 * @param isValidationRequired
	 * @return
	 */
	private List<AnalysisInvoiceEntry> populateAnalysisInvoiceEntriesWithPricingInfo(AvailableSubscriptionCount availableSubscriptionCount,Map<String,AnalysisInvoiceEntry> skusFromAnalysis,boolean isValidationRequired){

		List<String> skusOfInsufficientQuantity=new ArrayList<String>();
		List<ProductDetail> productDetails = availableSubscriptionCount.getProductDetails();
		List<AnalysisInvoiceEntry> analysisInvoiceEntries=new ArrayList<AnalysisInvoiceEntry>();
		if(productDetails!=null && !productDetails.isEmpty()){
			for (ProductDetail productDetail : productDetails) {
				String skuId=productDetail.getSku();

				// If quantity available is null or 0 then the price and credit eligibility are fetched separately.
				long qtyAvailable=null!=productDetail.getAvailableQuantity()?productDetail.getAvailableQuantity().longValue():0;

				if(qtyAvailable<=0){
					logger.info("Adding sku with size 0 " + skuId);
					skusOfInsufficientQuantity.add(skuId);
				}

				AnalysisInvoiceEntry analysisInvoiceEntry=skusFromAnalysis.get(skuId);
				// Zero-quantity entries are added unpriced here and priced later by updateInvoice.
				if(analysisInvoiceEntry!=null && qtyAvailable>0){
					populateAnalysisInvoiceEntry(analysisInvoiceEntry,productDetail);
				}
				else{
					logger.warn("Unexpected SKU found in JSON/ avaialble quantity is 0 - "+skuId);
				}
				// The entry is added even when null (SKU absent from the analysis), so the result
				// may hold nulls.
				analysisInvoiceEntries.add(analysisInvoiceEntry);
			}

			// Fetch pricing and credit eligibility for SKUs without available quantity.
			if(skusOfInsufficientQuantity.size()>0){
				boolean creditEligiblity=updateInvoice(skusOfInsufficientQuantity,analysisInvoiceEntries);
				// Without validation, missing credit eligibility is ignored and the entries are
				// still returned.
				if(isValidationRequired){
					if(!creditEligiblity){
						logger.error("qtyAvailable is zero and not qualified to do credit purchasing - InsufficientFundsException"+" creditEligiblity = "+creditEligiblity);
						throw new InsufficientFundsException();
					}
				}
			}
		}
		else{
			// An empty or null product list is a fatal error, not an empty result.
			logger.error("No Product details found in JSON");
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR.getValue(),logger,null);
		}
		return analysisInvoiceEntries;
	}
	/**
	 * This method populates the analysisInvoiceEntry with Price,Total and currency
	 * @param analysisInvoiceEntry
	 * @param productDetail
	 */
	private void populateAnalysisInvoiceEntry(AnalysisInvoiceEntry analysisInvoiceEntry,ProductDetail productDetail){
		// A missing price is taken as 0, so the total is then 0 as well.
		double pricePerSku=null!=productDetail.getPrice()?productDetail.getPrice().doubleValue():0d;
		analysisInvoiceEntry.setPricePerSKU(pricePerSku);

		double total=calculateTotal(pricePerSku,analysisInvoiceEntry.getQuantity());
		analysisInvoiceEntry.setTotal(total);

		Currency currency=getCurrency(productDetail);
		analysisInvoiceEntry.setCurrency(currency);
	}

	/**
	 * This method populates the pluginInvoiceEntry with Price,Total and currency
	 * @param pluginInvoiceEntry
	 * @param productDetail
	 */

	private void populatePluginInvoiceEntry(PluginInvoiceEntry pluginInvoiceEntry,ProductDetail productDetail){
		double pricePerSku=null!=productDetail.getPrice()?productDetail.getPrice().doubleValue():0d;
		pluginInvoiceEntry.setPricePerSKU(pricePerSku);

		double total=calculateTotal(pricePerSku,pluginInvoiceEntry.getQuantity());
		pluginInvoiceEntry.setTotal(total);

		Currency currency=getCurrency(productDetail);
		pluginInvoiceEntry.setCurrency(currency);
	}


	/**
	 * @param productDetail
	 */
	private Currency getCurrency(ProductDetail productDetail) {
		// Stays null when the product detail or its currency code is null. Only an unknown code is
		// fatal.
		Currency currency = null;
		if(null!=productDetail){
			String currencyCodeStr=productDetail.getCurrencyCode();
			if(null!=currencyCodeStr){
				try{
					// Throws IllegalArgumentException for codes that are not ISO 4217.
					currency=Currency.getInstance(currencyCodeStr);
				}catch(IllegalArgumentException e){
					logger.error("Currency code retrieved from HDAP is not is not a supported ISO 4217 code, currencyCodeStr = "+currencyCodeStr);   
					throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR.getValue(),logger,e);
				}
			}else {
				logger.error("Currency code retrieved from HDAP is null, currencyCodeStr = "+currencyCodeStr); 
			}
		}
		return currency;
	}
	/**
	 * @param skusOfInsufficientQuantity
	 */

	private void validateInvoice(List<String> skusOfInsufficientQuantity){
		// Eligibility is checked for the current requestor, and a negative answer throws
		// InsufficientFundsException.
		String userid=Util.getRequestor().getId();
		boolean creditEligiblity=getCreditEligiblity(skusOfInsufficientQuantity,userid);
		if(!creditEligiblity){
			logger.error("qtyAvailable is zero and not qualified to do credit purchasing - InsufficientFundsException"+" creditEligiblity = "+creditEligiblity);   
			throw new InsufficientFundsException();
		}
	}



	/**
	 * This method is used to set the pricing to analysis invoice entries.
	 * @param skusOfInsufficientQuantity
	 * @param analysisInvoiceEntries
	 * @return
	 */

	private boolean updateInvoice(List<String> skusOfInsufficientQuantity,List<AnalysisInvoiceEntry> analysisInvoiceEntries){


		// Stays false when the response has no dto.
		boolean creditEligiblity=false;
		// Pricing is asked for the current requestor, not a container's creator.
		String userid=Util.getRequestor().getId();
		Subscription subscription=wrapperRestApi.getPriceAndCreditEligibilityProxy(skusOfInsufficientQuantity,userid);		
		IrcSubscriptionDto ircSubscriptionDto=subscription.getDto();
		if(null!=ircSubscriptionDto){
			creditEligiblity=ircSubscriptionDto.isEligible();
			List<ProductDetail> productDetails=ircSubscriptionDto.getProductDetails();
			if(null!=productDetails){
				for (ProductDetail productDetail : productDetails) {
					for (AnalysisInvoiceEntry analysisInvoiceEntry : analysisInvoiceEntries) {
						// The returned SKU is used as a regular expression, so characters such as
						// dots or brackets change the match. Only the first matching entry is
						// priced.
						if(analysisInvoiceEntry.getSKU().matches(productDetail.getSku())){
							populateAnalysisInvoiceEntry(analysisInvoiceEntry,productDetail);
							break;
						}
					}
				}
			}
		}


		return creditEligiblity;

	}

	/**
	 * This method is used to set the pricing to plugin invoice entries.
	 * @param skusOfInsufficientQuantity
	 * @param pluginInvoiceEntries
	 * @return
	 */

	private boolean updatePluginInvoiceForIngenuity(List<String> skusOfInsufficientQuantity,List<PluginInvoiceEntry> pluginInvoiceEntries)
	{

		boolean creditEligiblity=false;
		String userid=Util.getRequestor().getId();
		Subscription subscription=wrapperRestApi.getPriceAndCreditEligibilityProxy(skusOfInsufficientQuantity,userid);		
		IrcSubscriptionDto ircSubscriptionDto=subscription.getDto();
		if(null!=ircSubscriptionDto){
			creditEligiblity=ircSubscriptionDto.isEligible();
			List<ProductDetail> productDetails=ircSubscriptionDto.getProductDetails();
			if(null!=productDetails){
				for (ProductDetail productDetail : productDetails) {
					for (PluginInvoiceEntry pluginInvoiceEntry : pluginInvoiceEntries) {
						// Matching ignores case, and every matching entry is priced, not just the
						// first.
						if(pluginInvoiceEntry.getSKU().equalsIgnoreCase(productDetail.getSku()))
						{
							populatePluginInvoiceEntry(pluginInvoiceEntry,productDetail);
						}
					}
				}
			}
		}

		return creditEligiblity;
	}

	/**
	 * This method is used to set the pricing to plugin invoice entries keyed by SKU.
	 * @param skusOfInsufficientQuantity
	 * @param pluginInvoiceEntries
	 * @return
	 */

	private boolean updatePluginInvoice(List<String> skusOfInsufficientQuantity,Map<String,PluginInvoiceEntry> pluginInvoiceEntries){


		boolean creditEligiblity=false;
		String userid=Util.getRequestor().getId();
		Subscription subscription=wrapperRestApi.getPriceAndCreditEligibilityProxy(skusOfInsufficientQuantity,userid);		
		IrcSubscriptionDto ircSubscriptionDto=subscription.getDto();
		if(null!=ircSubscriptionDto){
			creditEligiblity=ircSubscriptionDto.isEligible();
			List<ProductDetail> productDetails=ircSubscriptionDto.getProductDetails();
			if(null!=productDetails){
				for (ProductDetail productDetail : productDetails) {
					// Each returned SKU must be a key of the map. An absent key passes a null
					// entry.
					populatePluginInvoiceEntry(pluginInvoiceEntries.get(productDetail.getSku()),productDetail);
				}
			}
		}
		return creditEligiblity;

	}	




	public boolean getCreditEligiblity(List<String> skusOfInsufficientQuantity,String userid){
		boolean creditEligiblity=false;	
		// An empty list returns false without calling the service.
		if(skusOfInsufficientQuantity.size()>0){
			Subscription subscription=wrapperRestApi.getPriceAndCreditEligibilityProxy(skusOfInsufficientQuantity,userid);
			IrcSubscriptionDto ircSubscriptionDto=subscription.getDto();
			if(null!=ircSubscriptionDto){
				creditEligiblity=ircSubscriptionDto.isEligible();
			}
		}
		return creditEligiblity;
	}
	/**
	 * Returns null for a null order and leaves an order with a non-empty number untouched; only an
	 * empty or null number is filled from the requesting user's organization.
	 */
	private PurchaseOrder populateCorrectPurchaseOrder(PurchaseOrder purchaseOrder){
		
		if(purchaseOrder == null){
			return null;
		}
		
		// If the purchase order number is set, the order is returned as is.
		String purchaseOrderNumber = purchaseOrder.getNumber();
		if(purchaseOrderNumber != null && ! purchaseOrderNumber.isEmpty()){
			return purchaseOrder;
		}
		// PO number is empty, overwrite it with the default one from the organization's PaymentPreference
		User userById = null;
		PaymentPreference paymentPreferenceForOrganization;
		try {
			userById = userDAO.getUserById(Util.getRequestor().getId());
			// Assigning null here makes the variable definitely assigned for the check below,
			// because the next try block can end in a caught "not found" without assigning it.
			paymentPreferenceForOrganization =null;
		} catch (GRDatabaseException e) {
			logger.error("Failed to get user " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error("User not found " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger, e);
		}
		try{
			paymentPreferenceForOrganization = paymentPreferenceDAOR
					.getPaymentPreferenceForOrganization(userById
							.getOrganizationId());
		} catch (GREntityNotFoundException e) {
			logger.info("No Payment Preference For Organization found.");
		} catch (GRDatabaseException e) {
			// A database exception that wraps a not-found cause counts as "no preference", so a
			// missing organization preference never fails the invoice; any other database error is
			// rethrown.
			if ((e.getCause() instanceof GREntityNotFoundException)) {
				logger.info("No Payment Preference For Organization found.");
			}else{
				logger.error("Failed to get PaymentPreferences " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),logger, e);
			}
		}
		
		// The default purchase order number is copied only when the organization has a preference;
		// otherwise the order keeps its empty or null number.
		if(paymentPreferenceForOrganization != null){
			String defaultPurchaseOrder = paymentPreferenceForOrganization.getDefaultPurchaseOrder();	
			purchaseOrder.setNumber(defaultPurchaseOrder);
		}
		return purchaseOrder; 
	}
	/**
	 * Wraps the single analysis so single and batch requests share one code path.
	 */
	public HashMap<String, AnalysisInvoiceEntry> generateAnalysisInvoiceEntries(Analysis analysis){
		Analyses analyses = new Analyses();
		analyses.add(analysis);
		return generateAnalysisInvoiceEntries(analyses); 
	}
	/**
	 * Wraps the single analysis so single and batch requests share one code path.
	 */
	public Boolean hasSkus(Analysis analysis) {
		Analyses analyses = new Analyses();
		analyses.add(analysis);		
		return hasSkus(analyses);		
	}
	
	/**
	 * Returns false for null or empty analyses and for analyses whose plugins are all Free.
	 */
	public Boolean hasSkus(Analyses analyses) {

		boolean hasSkus = false;
		logger.info("start hasSkus" );


		if (null != analyses && !analyses.isEmpty()) {
			for (Analysis analysis : analyses) {

				// Get Plugins for the Analysis
				if (null != analysis.getPlugins() && !analysis.getPlugins().isEmpty()){
					Set<Plugin> plugins = analysis.getPlugins();

					for (Plugin plugin   : plugins) {


						try {

							Version appVersion = null;
							try {

								GRWorkflow grWorkflow = workflowDAO.getWorkflowById(analysis.getWorkflow().getId());							

								appVersion=grWorkflow.getAppVersion();


								logger.info("appVersion IS " + appVersion.getVersionName());





							} catch (GREntityNotFoundException e) {
								logger.error(e, e);
								throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);

							} catch (GRDatabaseException e) {
								logger.error(e, e);
								throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
							}

							// The app version name is lowercased before resolving its install
							// path; app metadata is read from the "apps" directory under it.
							String versionInstallPath = VersionConstant.getVersionPath(appVersion.getVersionName().toLowerCase());

							File versionAppPath = new File(versionInstallPath + File.separator + "apps");
							logger.info("versionAppPath IS " + versionAppPath);

							AppMeta appMeta = AppMeta.getAppMeta(versionAppPath, plugin.getId());

							// Only a non-Free pay option counts; the first such plugin ends the
							// whole scan with true.
							if (appMeta.getPayOption().equals(PayOption.Free)) {

							} else {
								hasSkus = true;
								return hasSkus;
							}


						} catch (Exception l_hSSEx) {

							logger.error("*** FATAL ERROR - Error loading AppMeta " + plugin.getId());
							throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.DECISION_SUPPORT_SYSTEM_ERROR.getValue(), logger, l_hSSEx);
						}							
					}
				}
			}
		}

		logger.info("end hasSkus: "+hasSkus);
		
		return hasSkus;
		
	}
	/**
	 * Returns a map from SKU to its invoice entry; an analysis without plugins adds nothing, and
	 * an empty Analyses yields an empty map.
	 */
	public HashMap<String, AnalysisInvoiceEntry> generateAnalysisInvoiceEntries(Analyses analyses){
		
		// Iterate through the Analysis objects and, for each plugin, collect the SKUs to consume.
		HashMap<String, AnalysisInvoiceEntry> analysisInvoiceEntries = new HashMap<String, AnalysisInvoiceEntry>();
			
		GRWorkflow entityWorkflow = null;		
		
		for (Analysis analysis : analyses) {
			
			// Get Plugins for the Analysis
			Set<Plugin> plugins = analysis.getPlugins();
			
			// Check to see if there are Plugins on the Analysis Object
			if (null != plugins && !plugins.isEmpty()) {
				logger.info(plugins.size() + " " + "plugins found with the Analysis " + analysis.getName());
				for (Plugin plugin : plugins) {

					// Need to get Appmeta object for every plugin to get the SKUname
					AppMeta appMeta = null;
					SkuConfig skuConfig = null;
					try {

						Version appVersion = null;
						try {

							GRWorkflow grWorkflow = workflowDAO.getWorkflowById(analysis.getWorkflow().getId());							

							appVersion=grWorkflow.getAppVersion();

							logger.info("appVersion IS " + appVersion.getVersionName());





						} catch (GREntityNotFoundException e) {
							logger.error(e, e);
							throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);

						} catch (GRDatabaseException e) {
							logger.error(e, e);
							throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
						}



						String versionInstallPath = VersionConstant.getVersionPath(appVersion.getVersionName().toLowerCase());

						File versionAppPath = new File(versionInstallPath + File.separator + "apps");
						logger.info("versionAppPath IS " + versionAppPath);

						appMeta = AppMeta.getAppMeta(versionAppPath,plugin.getId());

						if(null != appMeta ){
							if (!appMeta.getPayOption().equals(PayOption.Free)) {
								skuConfig = new SkuConfig(appMeta.getAppDir());

							}
						}


					} catch (Exception skuEx) {
						logger.error("*** FATAL ERROR - Error loading AppMeta " + plugin.getId());
						throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.DECISION_SUPPORT_SYSTEM_ERROR.getValue(), logger, skuEx);
					}
					try {
						entityWorkflow = workflowDAO.getWorkflowById(analysis.getWorkflow().getId());
					} catch (GRDatabaseException de) {
						logger.error("*** FATAL ERROR - Error loading Workflow - GRDATABASE_EXCEPTION");
						throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, de);
								
					} catch (GREntityNotFoundException gree) {

						logger.error("*** FATAL ERROR - Error loading Workflow - WORKFLOW_NOTFOUND");
						throw Util.getErrorCodeException(EConstant.WorkflowException.WORKFLOW_NOTFOUND.getValue(), logger, gree);
							
					}						
					com.taldetec.ngs.common.Constants.ReferenceFileTechnology referenceType = null;
					if (entityWorkflow.getReferenceFiles() != null
							&& entityWorkflow.getReferenceFiles().size() > 0) {
						Set<ReferenceFile> referenceFiles = entityWorkflow.getReferenceFiles();
						// If several BED reference files exist, the technology of the last one
						// iterated wins; non-BED files are ignored.
						for (ReferenceFile referenceFile : referenceFiles) {
							if (referenceFile.getFileType().equalsIgnoreCase(
									Constants.ReferenceFileType.BED.getValue())) {
								String technology = referenceFile.getTechnology();
								referenceType = Constants.ReferenceFileTechnology
										.getEnum(technology);
							}
						}
					}

					// A workflow with no BED file, or whose BED technology gives no enum value, is
					// billed as OTHER_HYBRIDIZATION_TECH_TECHNOLOGY.
					if (referenceType == null) {
						logger.info(" Technology Type could not be found for workflow, Setting OTHER_HYBRIDIZATION_TECH_TECHNOLOGY - Workflow ID - "
								+ entityWorkflow.getId());
						referenceType = Constants.ReferenceFileTechnology.OTHER_HYBRIDIZATION_TECH_TECHNOLOGY;
					}
												
					
					if (appMeta != null) {

						// Call AppRunner to get the list of SKUs
						List<PluginSku> skus = null;
						try {
							AppRunner appRunner = new AppRunner(
									new File(VersionConstant.BIOSCOPEROOT_VERSION_PATH),new File(VersionConstant.BIOSCOPEROOT_VERSION_PATH));
							// Skip the AppRunner SKU lookup for free plugins.
							if (!appMeta.getPayOption().equals(PayOption.Free)) {
								skus  = appRunner.getPluginSKUsToConsume(appMeta,Util.getRequestor().getUserName(),
										referenceType.toString());
							}	
						} catch (Exception skuEx) {
							logger.error("*** FATAL ERROR - DECISION_SUPPORT_SYSTEM_ERROR -  Failed to get SKU for app " + plugin.getId(),skuEx);
							throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.DECISION_SUPPORT_SYSTEM_ERROR.getValue(), logger, skuEx);
							
						}

						// Check to see if any SKUs are returned
						
						if (null != skus && !skus.isEmpty()){
							
							AnalysisInvoiceEntry existingAnalysisInvoiceEntry = null;
							 for (PluginSku sku : skus) {
								 // Check for Quantity
								 
								 
								 existingAnalysisInvoiceEntry = analysisInvoiceEntries.get(sku.getSku());
								 
								 if(null != existingAnalysisInvoiceEntry)
								 {
									 existingAnalysisInvoiceEntry.setQuantity(existingAnalysisInvoiceEntry.getQuantity() + sku.getQuantity());
									 
								 } else {
									 // Add new record
									 
									 AnalysisInvoiceEntry newAnalysisInvoiceEntry = new AnalysisInvoiceEntry();
									 
									 newAnalysisInvoiceEntry.setName(appMeta.getName());
									 newAnalysisInvoiceEntry.setQuantity(sku.getQuantity());
									 newAnalysisInvoiceEntry.setSKU(sku.getSku());
									 
									 // A description is looked up only when a SkuConfig was built,
									 // which happens only for non-Free plugins.
									 if(null != skuConfig){	
										 List<Sku> allSKUs  = skuConfig.getAllSkus();
										 Sku thirdPartySKU = getThirdPartySKU(allSKUs,sku.getSku(),skuConfig);
										 newAnalysisInvoiceEntry.setDescription(thirdPartySKU.getDescription());
									 }
									 
									 analysisInvoiceEntries.put(sku.getSku(),	newAnalysisInvoiceEntry);
								 }
						     }
						} else {
							logger.error("*** FATAL ERROR - No SKU found for Plugin " + plugin.getId());
							throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), null, null);
						}

					} else {
						logger.error("*** FATAL ERROR - AppMeta is NULL for Plugin " + plugin.getId());
						throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), null, null);
					}
				}
			} else {
				logger.info("No Plugins found with the Analysis " + analysis.getId());
			}
		}
		
		return analysisInvoiceEntries;
	}
	/**
	 * Returns the first SKU whose mapped consumption SKU equals lifeSku ignoring case; returns
	 * null for a null or empty list or when nothing matches.
	 */
	private Sku getThirdPartySKU(List<Sku> allSKUs, String lifeSku,
			SkuConfig skuConfig) {
		
		if(null != allSKUs && allSKUs.size() > 0)
		{
				for (Sku sku : allSKUs) {
				
					// Each third-party SKU is mapped through SkuConfig to its consumption SKU
					// before comparing, because lifeSku is a consumption SKU.
					String lifeConsumptionSku = skuConfig.getLifeConsumptionSku(sku.getPluginSku());
								
					if(null != lifeConsumptionSku && lifeConsumptionSku.equalsIgnoreCase(lifeSku))
					{
						return sku;
					}
				}
			
		}
		return null;
	}
	
	/**
	 * SKUs are priced only when there is at least one entry; the purchase order, currency, date
	 * and total are set on the invoice in every case.
	 */
	public PluginInvoice validateAndGeneratePluginInvoiceForIngenuity(PluginInvoice pluginInvoice, List<PluginInvoiceEntry> pluginInvoiceEntries,PurchaseOrder purchaseOrder) throws InsufficientFundsException{
		
		List<String> listOfSkus = null;
		if (pluginInvoiceEntries != null && pluginInvoiceEntries.size() > 0) {
			logger.info(" pluginInvoiceEntries.size() is "
					+ pluginInvoiceEntries.size());
			listOfSkus = new ArrayList<String>();
			for (PluginInvoiceEntry pluginInvoiceEntry : pluginInvoiceEntries) {
				listOfSkus.add(pluginInvoiceEntry.getSKU());
			}
		}		
						
		List<PluginInvoiceEntry> pluginInvoiceEntriesWithPrice = null;
		
		if(listOfSkus != null && listOfSkus.size() > 0){
			//Calling the Entitlement Service to get the price 
			
			logger.info("SKU Count " + listOfSkus.size());
			String userid = Util.getRequestor().getId();
			
			// Pricing comes from the subscription count for the requesting user; if it is null,
			// the invoice items stay null.
			AvailableSubscriptionCount availableSubscriptionCount = getAvailableSubscriptionCountPrice(listOfSkus,userid);
			if(availableSubscriptionCount != null){
				logger.info("Subscription is not null and calling validateAndPopulatePluginInvoiceEntriesWithPricingInfo() api");
				pluginInvoiceEntriesWithPrice = validateAndPopulatePluginInvoiceEntriesWithPricingInfoForIngenuity(availableSubscriptionCount, pluginInvoiceEntries);
			}
		} else{
			logger.info("No SKUs to bill");
		}
		
		// Set Purchase Order Number in the PluginInvoice		
		PurchaseOrder order = populateCorrectPurchaseOrder(purchaseOrder);

		pluginInvoice.setItems(pluginInvoiceEntriesWithPrice);		
		Currency currency = getPluginRootCurrency(pluginInvoiceEntriesWithPrice);
		if (null != currency) {
			pluginInvoice.setCurrency(currency);
		} else {
			// No currency found, default to USD
			pluginInvoice.setCurrency(Currency.getInstance("USD"));
		}
				
		pluginInvoice.setPurchaseOrder(order);
		// The invoice date is the time of generation, not of the analysis.
		pluginInvoice.setInvoiceDate(DateTime.now());
		Double invoiceTotal = calculatePluginInvoiceTotal(pluginInvoiceEntriesWithPrice);
		pluginInvoice.setInvoiceTotal(invoiceTotal);
		logger.info("Invoice generated with total value " + invoiceTotal);
		return pluginInvoice;
	}

	/**
	 * Pairs each product detail with the matching requested entry and prices it only when quantity
	 * is above 0; null or empty product details are treated as a fatal web-service error.
	 */
	private List<PluginInvoiceEntry> validateAndPopulatePluginInvoiceEntriesWithPricingInfoForIngenuity(AvailableSubscriptionCount availableSubscriptionCount, List<PluginInvoiceEntry> pluginInvoiceEntryList){
		if(availableSubscriptionCount == null){
			logger.error("Unexpected JSON occured, Halting execution.");
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR.getValue(), null, null);
		}
		
		List<String> skusOfInsufficientQuantity = new ArrayList<String>();
		
		List<ProductDetail> productDetails = availableSubscriptionCount.getProductDetails();
		
		List<PluginInvoiceEntry> pluginInvoiceEntries = new ArrayList<PluginInvoiceEntry>();
		
		if(productDetails == null || productDetails.isEmpty()) {
			logger.error("No Product details found in JSON");
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR.getValue(), logger, null);
		} else {
			
			for (ProductDetail productDetail : productDetails) {
				String skuId = productDetail.getSku();
				long qtyAvailable = productDetail.getAvailableQuantity() != null ? productDetail
						.getAvailableQuantity().longValue() : 0L;

				// A missing available quantity is read as 0, so such a SKU is treated like one
				// with nothing left.
				if (qtyAvailable <= 0) {
					logger.info("Adding sku with size 0 " + skuId);
					skusOfInsufficientQuantity.add(skuId);
				}

				if (pluginInvoiceEntryList != null && pluginInvoiceEntryList.size() > 0) {
					PluginInvoiceEntry pluginInvoiceEntry = getPluginInvoiceEntryForProductDetail(pluginInvoiceEntryList, productDetail);
					
					if(pluginInvoiceEntry != null && qtyAvailable > 0) {
						populatePluginInvoiceEntry(pluginInvoiceEntry, productDetail);						
					} else {
						logger.warn("Unexpected SKU found in JSON/ avaialble quantity is 0 - " + skuId);
					}
					// The result gets one element per product detail, in the order of
					// productDetails, whether or not that entry was priced.
					pluginInvoiceEntries.add(pluginInvoiceEntry);
				}				
			}			
		}		
		
		// The credit check runs only when at least one SKU has no remaining quantity; if the
		// invoice is not credit-eligible, InsufficientFundsException is thrown.
		if(skusOfInsufficientQuantity != null && skusOfInsufficientQuantity.size()>0){
			
			boolean creditEligiblity = updatePluginInvoiceForIngenuity(skusOfInsufficientQuantity,pluginInvoiceEntries);
			
			boolean isValidationRequired = true;
			
			if(isValidationRequired && !creditEligiblity){
				logger.error("qtyAvailable is zero and not qualified to do credit purchasing - InsufficientFundsException creditEligiblity = " + creditEligiblity);
				//qtyAvailable is zero and not qualified to do credit purchasing 
				throw new InsufficientFundsException();
			} 
				
		}	
		return pluginInvoiceEntries;
	}
	private PluginInvoiceEntry getPluginInvoiceEntryForProductDetail(List<PluginInvoiceEntry> pluginInvoiceEntryList, ProductDetail productDetail){
		
		PluginInvoiceEntry pluginInvoiceEntry = null;
				
		for(PluginInvoiceEntry entry:pluginInvoiceEntryList){
			logger.info("entry.getSku is " + entry.getSKU());
			// Matching here ignores case, while the map-based variant below looks SKUs up by exact
			// key.
			if(entry.getSKU().equalsIgnoreCase(productDetail.getSku())){
				pluginInvoiceEntry = entry;
				break;
			}			
		}
		
		// The matched entry is removed from the caller's list, so a second product detail with the
		// same SKU cannot match it again and the caller's list shrinks as details are processed.
		pluginInvoiceEntryList.remove(pluginInvoiceEntry);
		
		return pluginInvoiceEntry;
	}
	/**
	 * Same pricing rules as the list-based variant, but the requested entries are keyed by SKU.
	 */
	private List<PluginInvoiceEntry> validateAndPopulatePluginInvoiceEntriesWithPricingInfo(AvailableSubscriptionCount availableSubscriptionCount, Map<String, PluginInvoiceEntry> skusFromPlugin){
			
		if(availableSubscriptionCount == null){
			logger.error("Unexpected JSON occured, Halting execution.");
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR.getValue(), null, null);
		}

		List<String> skusOfInsufficientQuantity = new ArrayList<String>();
		
		List<ProductDetail> productDetails = availableSubscriptionCount.getProductDetails();
		
		List<PluginInvoiceEntry> pluginInvoiceEntries = new ArrayList<PluginInvoiceEntry>();
		
		if(productDetails == null || productDetails.isEmpty()) {
			logger.error("No Product details found in JSON");
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR.getValue(), logger, null);
		} else{
		
			for (ProductDetail productDetail : productDetails) {
				String skuId = productDetail.getSku();
				long qtyAvailable = null != productDetail.getAvailableQuantity() ? productDetail.getAvailableQuantity().longValue() : 0L;
				
				if(qtyAvailable <= 0){
					logger.info("Adding sku with size 0 " + skuId);
					skusOfInsufficientQuantity.add(skuId);
				}
				
				// Lookup is by exact map key, so a SKU that differs only in case from the plugin's
				// SKU finds no entry.
				PluginInvoiceEntry pluginInvoiceEntry = skusFromPlugin.get(skuId);
			
				if(pluginInvoiceEntry != null && qtyAvailable > 0) {
					populatePluginInvoiceEntry(pluginInvoiceEntry, productDetail);								
				} else {
					logger.warn("Unexpected SKU found in JSON/ avaialble quantity is 0 - " + skuId);
				}
				pluginInvoiceEntries.add(pluginInvoiceEntry);			
			}		


		}
					
		// The entries are re-keyed by SKU for the credit update; if two entries share a SKU, the
		// later one replaces the earlier in this map.
		if(skusOfInsufficientQuantity != null && skusOfInsufficientQuantity.size()>0){
			Map<String, PluginInvoiceEntry> pluginInvoiceEntriesMap = new HashMap<String, PluginInvoiceEntry>();
			for (PluginInvoiceEntry pluginInvoiceEntry : pluginInvoiceEntries) {
				pluginInvoiceEntriesMap.put(pluginInvoiceEntry.getSKU(), pluginInvoiceEntry);
			}
			
			boolean creditEligiblity = updatePluginInvoice(skusOfInsufficientQuantity,pluginInvoiceEntriesMap);
			
			boolean isValidationRequired = true;
			
			if(isValidationRequired && !creditEligiblity){
				logger.error("qtyAvailable is zero and not qualified to do credit purchasing - InsufficientFundsException creditEligiblity = " + creditEligiblity);
				//qtyAvailable is zero and not qualified to do credit purchasing 
				throw new InsufficientFundsException();
			} 
				
		}	
		
		return pluginInvoiceEntries;
	}
	/**
	 * Line total as price times quantity, e.g. 12.5 × 3 = 37.5.
	 */
	private double calculateTotal(double price, int quantity){
		return price * quantity;
	}
	private Double calculatePluginInvoiceTotal(
			final List<PluginInvoiceEntry> pluginInvoiceEntries) {
		// A null or empty list gives 0.0. For example, totals 2.5 and 1.5 give 4.0.
		Double invoiceTotal = Double.valueOf(0.0);
		if (pluginInvoiceEntries != null && !pluginInvoiceEntries.isEmpty()) {
			for (PluginInvoiceEntry pluginInvoiceEntry : pluginInvoiceEntries) {
				invoiceTotal = Double.valueOf((invoiceTotal + pluginInvoiceEntry
						.getTotal()));
			}
		}
		return invoiceTotal;
	}
	/**
	 * Always returns true, and failure is signalled only through InsufficientFundsException. The
	 * map must be non-null, because keySet is called on it. When the subscription lookup returns
	 * null, the check is skipped and true is returned.
	 */
	public boolean validateFunds(
			final Map<String, PluginInvoiceEntry> pluginInvoiceEntries)
			throws InsufficientFundsException {
		List<String> listOfSkus = null;
		final Set<String> skuSet = pluginInvoiceEntries.keySet();
		if (skuSet != null && !skuSet.isEmpty()) {
			listOfSkus = new ArrayList<String>(skuSet);
		}
		if (listOfSkus != null && listOfSkus.size() > 0) {
			logger.info("SKU Count " + listOfSkus.size());
			final String userid = Util.getRequestor().getId();
			final AvailableSubscriptionCount availableSubscriptionCount = getAvailableSubscriptionCountPrice(
					listOfSkus, userid);
			if (availableSubscriptionCount != null) {
				validateProductDetails(availableSubscriptionCount,
						pluginInvoiceEntries);
			}
		} else {
			logger.info("No SKUs to bill");
		}
		return true;
	}
	/*
	 * This API will check SKU and credit eligiblity for the user
	 */
	public void validateProductDetails(
			final AvailableSubscriptionCount availableSubscriptionCount,
			final Map<String, PluginInvoiceEntry> skusFromPlugin)
			{
		final List<String> skusOfInsufficientQuantity = new ArrayList<String>();
		final List<ProductDetail> productDetails = availableSubscriptionCount
				.getProductDetails();
		if (productDetails != null && !productDetails.isEmpty()) {
			for (final ProductDetail productDetail : productDetails) {
				final String skuId = productDetail.getSku();
				// A missing available quantity counts as 0. Any SKU with 0 or less is flagged,
				// even if the plugin map has no entry for it. A SKU with stock is flagged only
				// when the requested quantity exceeds it. For example, 5 requested against 3
				// available is flagged, but 3 against 3 is not.
				final long qtyAvailable = null != productDetail
						.getAvailableQuantity() ? productDetail
						.getAvailableQuantity().longValue() : 0;
				PluginInvoiceEntry pluginInvoiceEntry = null;
				if (qtyAvailable > 0) {
					pluginInvoiceEntry = skusFromPlugin.get(skuId);
					if (pluginInvoiceEntry != null
							&& pluginInvoiceEntry.getQuantity() > qtyAvailable) {
						skusOfInsufficientQuantity.add(skuId);
						logger.warn("Insufficient subscription count for Sku "
								+ skuId);
					}
				} else {
					logger.warn("Insufficient subscription count for Sku "
							+ skuId);
					skusOfInsufficientQuantity.add(skuId);
				}
			}
		} else {
			// With no product details, nothing is flagged and no exception follows.
			logger.warn("No Product details found in JSON");
		}
		// An exception is raised only when at least one SKU is short and updatePluginInvoice
		// returns false. Otherwise the shortfall is only logged.
		if (skusOfInsufficientQuantity.size() > 0) {
			final boolean creditEligiblity = updatePluginInvoice(
					skusOfInsufficientQuantity, skusFromPlugin);
			if (!creditEligiblity) {
				throw new InsufficientFundsException();
			} else {
				logger.warn("User is allowed to run plugin as organization is having good credit");
			}
		}
	}
	public void attachPluginToContainer(final String containerId,
			final String pluginName, final String pluginId,
			final String selectionType) throws GRDatabaseException,
			GREntityNotFoundException {
		containerDAO.attachPluginToContainer(containerId, pluginName, pluginId,
				selectionType);
	}
	/**
	 * The user id is taken from the current requestor. A null or empty list yields null and makes
	 * no remote call.
	 */
	private Subscription getAvailableSubscriptionCountPriceAndCreditAvailability(
			final List<String> skus) {
		logger.info("start getAvailableSubscriptionCountPriceAndCreditAvailability ");
		Subscription subscription = null;
		if (null != skus && !skus.isEmpty()) {
			logger.info("SKU size is " + skus.size());
			logger.info("Retrieve getAvailableSubscriptionCountPriceAndCreditAvailability");
			final String userid = Util.getRequestor().getId();
			subscription = wrapperRestApi.getPriceAndCreditEligibilityProxy(
					skus, userid);

		} else {
			logger.warn("NULL or empty SKU list");
		}
		logger.info("end getAvailableSubscriptionCountPriceAndCreditAvailability ");
		return subscription;
	}
	/**
	 * Returns null for a null or empty SKU list, without calling the remote service.
	 */
	public AvailableSubscriptionCount getAvailableSubscriptionCountPrice(
			final List<String> skus, final String userid) {
		logger.info("Execution has been started for getAvailableSubscriptionCountPrice");
		AvailableSubscriptionCount availableSubscriptionCount = null;
		if (null != skus && !skus.isEmpty()) {
			logger.info("SKU size is " + skus.size());
			availableSubscriptionCount = wrapperRestApi
					.getAvailableSubscriptionCount(skus, userid);
		} else {
			logger.warn("NULL or empty SKU list");
		}
		logger.info("end getAvailableSubscriptionCountPrice ");
		return availableSubscriptionCount;
	}
	/**
	 * A null or empty string yields null. Malformed JSON is not caught here, so Gson's
	 * JsonSyntaxException reaches the caller.
	 */
	private Subscription getSubscription(final String JSON) {
		Subscription subscription = null;
		if (null != JSON && !JSON.isEmpty()) {
			final GsonBuilder gsonBuilder = new GsonBuilder();
			final Gson gson = gsonBuilder.create();
			logger.info("Start parsing JSON to build subscription");
			subscription = gson.fromJson(JSON, Subscription.class);
			logger.info("Object is pased as expected");

		} else {
			logger.error("Output JSON is NULL or empty");
		}
		return subscription;
	}
	/**
	 * Same contract as getSubscription: null for a null or empty string, and parse errors
	 * propagate.
	 */
	private AvailableSubscriptionCount getAvailableSubscriptionCount(
			final String JSON) {
		AvailableSubscriptionCount availableSubscriptionCount = null;
		if (null != JSON && !JSON.isEmpty()) {
			final GsonBuilder gsonBuilder = new GsonBuilder();
			final Gson gson = gsonBuilder.create();
			logger.info("Start parsing JSON to build AvailableSubscriptionCount");
			availableSubscriptionCount = gson.fromJson(JSON,
					AvailableSubscriptionCount.class);
			logger.info("Object AvailableSubscriptionCount is pased as expected");
		} else {
			logger.error("Output AvailableSubscriptionCount JSON is NULL or empty");
		}
		return availableSubscriptionCount;
	}
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@LogExecutionTime
	public Container launch(final Analysis analysis)
			throws GRDatabaseException,
			GREntityNotFoundException, ErrorCodeException, Exception

	{
		logger.info("start launch api");

		// The requestor is resolved here, so unauthenticatedLaunch can also be driven with an
		// explicitly supplied user.
		final AuthenticatedUser authenticatedUser = Util.getRequestor();
		final Container container = unauthenticatedLaunch(analysis,
				authenticatedUser);
		return container;
	}
	Container unauthenticatedLaunch(final Analysis analysis,
			final AuthenticatedUser authenticatedUser)
			throws GRDatabaseException, GREntityNotFoundException, Exception,
			GRUniqueConstraintViolationException {

		final GRWorkflow grWorkflow = workflowDAO.getWorkflowById(analysis
				.getWorkflow().getId());

		final Set<Specimen> entitySpecimens = getEntitySpecimens(analysis
				.getSpecimens());

		// Runs before the sample relations and container plugins are derived from the analysis and
		// workflow.
		addStaticMappedWorkflowPlugin(grWorkflow, analysis);

		final Map<String, String> sampleRelationsFromAnalysis = getSampleRelations(
				analysis, entitySpecimens);
		logger.info("FORANALYSIS_LAUNCH : sampleRelationsFromAnalysis : "
				+ sampleRelationsFromAnalysis);

		// The ordering depends on the relation map, so the relations must be computed first.
		final Set<Specimen> sortedEntitySpecimenSet = getSpecimensOrderByRelationRole(
				entitySpecimens, sampleRelationsFromAnalysis);
		logger.info("FORANALYSIS_LAUNCH : sortedEntitySpecimenSet : "
				+ sortedEntitySpecimenSet);

		final Set<ContainerPlugin> containerPluginsFromAnalysis = getContainerPluginsFromModelAnalysis(
				analysis, grWorkflow);
		logger.info("FORANALYSIS_LAUNCH : containerPluginsFromAnalysis : "
				+ containerPluginsFromAnalysis);

		final AnalysisData analysisData = new AnalysisData(
				grWorkflow.getApplicationType());
		analysisData.setUserAnalysisName(analysis.getName());

		// The returned status map drives both the primary-specimen choice and setRelations, so it
		// must exist before either.
		final Map<String, String> analysisStatusMap = startAnalysis(
				sampleRelationsFromAnalysis, grWorkflow,
				sortedEntitySpecimenSet, null, analysisData, null,
				containerPluginsFromAnalysis);
		logger.info("FORANALYSIS_LAUNCH : Analysis Started : "
				+ analysisStatusMap);

		final List<String> containerNamesList = new ArrayList<String>();
		containerNamesList.add(analysis.getName());

		final Specimen primarySpecimen = getPrimarySpecimen(analysis,
				grWorkflow, analysisStatusMap, sortedEntitySpecimenSet);

		final List<String> relations = new ArrayList<String>();
		// setRelations fills this buffer, and createContainer then reads it.
		final StringBuffer relationshipType = new StringBuffer();
		setRelations(analysis, relations, grWorkflow, analysisStatusMap,
				sortedEntitySpecimenSet, relationshipType);

		final Container container = createContainer(sortedEntitySpecimenSet,
				analysisStatusMap, grWorkflow, containerNamesList,
				sampleRelationsFromAnalysis, relationshipType,
				authenticatedUser.getId(), primarySpecimen,
				containerPluginsFromAnalysis, analysis.getDescription(), null,null);
		logger.info("end launch api");
		return container;
	}
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@LogExecutionTime
	public boolean isValid(final CNVBaseline baseline) {
		// A ServiceException is rethrown unchanged. Any other failure, including one inside the
		// validator, is wrapped as a FATAL_ERROR error-code exception.
		try {
			final BeanPropertyBindingResult errors = new BeanPropertyBindingResult(baseline,
					"analysis");

			cnvBaseLineValidator.validate(baseline, errors);

			// Any binding error on the baseline aborts with a ValidationException that carries the
			// errors.
			if (errors.hasErrors()) {
				throw new ValidationException(baseline, errors);
			}

			return true;
		} catch (final ServiceException e) {
			throw e;
		} catch (final Exception e) {
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(),
					logger, e);
		}
	}

	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)

	public boolean isValid(final Container container,
			final String authenticatedUserId) throws GRDatabaseException,
			GREntityNotFoundException {

		// Access is checked before status, so a caller without access gets ACCESS_DENIED even for
		// an unfinished container. This method never returns false.
		final boolean hasAccess = accessControlManager.hasAccess(
				Container.class, authenticatedUserId, container.getId());

		if (!hasAccess) {
			logger.error("Error code "
					+ EConstant.AnalysisSpecificException.ANALYSIS_ACCESS_DENIED_ERROR
							.getValue());
			throw Util
					.getErrorCodeException(
							EConstant.AnalysisSpecificException.ANALYSIS_ACCESS_DENIED_ERROR
									.getValue(), null, null);
		}

		// The comparison ignores case. A null status counts as not completed.
		if (!Constants.ContainerStatus.COMPLETED.getValue().equalsIgnoreCase(
				container.getStatus())) {

			logger.error("Error code "
					+ EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED
							.getValue());
			throw Util.getErrorCodeException(
					EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue(),
					null, null);
		}

		return true;
	}
	/**
	 * Lookup exceptions are logged and swallowed, so callers receive null instead of an exception.
	 */
	private ReferenceAssembly getReferenceAssembly(final String refAssemblyName, boolean isFactoryProvided) {
		ReferenceAssembly refAssembly = null;
		try {
			refAssembly = referenceAssemblyDAO.getReferenceAssemblyByName(
					refAssemblyName, latestVersionProvider.getLatestVersion(),
					isFactoryProvided);
		} catch (Exception e) {
			logger.error(e, e);
		}
		if (refAssembly == null) {
			logger.error(String
					.format("*** ERROR: Could not find reference assembly by the name '%s' ***. Demo workflow will not have a ReferenceAssembly mapped!!",
							refAssemblyName));
		}
		return refAssembly;
	}
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@LogExecutionTime
	public Container launch(final CNVBaseline baseline)
			throws GRDatabaseException,
			GREntityNotFoundException, ErrorCodeException, Exception {
		logger.info("start CNV launch api");

		GRWorkflow grWorkflow = workflowDAO.getWorkflowByName("Baseline Creation Template", latestVersionProvider.getLatestVersion(), true);
		// The template is cloned so the per-run settings below never touch the shared template.
		// Clearing the id lets saveWorkflow store the copy as a separate workflow.
		GRWorkflow baselineWorkflow = EntityUtils.clone(grWorkflow, GRWorkflow.class);
		// If the lookup fails, getReferenceAssembly returns null, and the copy is saved with no
		// reference assembly.
		ReferenceAssembly referenceAssembly = getReferenceAssembly("hg19", true);
		baselineWorkflow.setReferenceAssembly(referenceAssembly);
		
		Set<ReferenceFile> referenceFiles = new HashSet<ReferenceFile>();
		
		ReferenceFile regionsFile = null;
		if (baseline.getTargetRegion() != null && baseline.getTargetRegion().getId() != null) {
			regionsFile = referenceFileDAO.getReferenceFileById(baseline.getTargetRegion().getId());
		}
		if(regionsFile != null){
			referenceFiles.add(regionsFile);
		}
		// Reference files are read from the template, not the clone, and each is reloaded by id
		// before joining the target-region file.
		Set<ReferenceFile> grRefs = grWorkflow.getReferenceFiles();
		
		if(grRefs != null && !grRefs.isEmpty()) {
			for(ReferenceFile rf : grRefs) {
				ReferenceFile rfFil = referenceFileDAO.getReferenceFileById(rf.getReferenceFileId());
				referenceFiles.add(rfFil);
			}
		}
		
		baselineWorkflow.setAppVersion(grWorkflow.getAppVersion());
		baselineWorkflow.setReferenceFiles(referenceFiles);
		baselineWorkflow.setId(null);
		// The random UUID suffix gives each baseline run a distinct workflow name.
		baselineWorkflow.setName("Baseline Creation Workflow"+UUID.randomUUID());
		baselineWorkflow.setTemplate(false);
		baselineWorkflow.setStatus(Constants.GenericPublishStatus.DELETED.getValue());
		workflowDAO.saveWorkflow(baselineWorkflow, Util.getRequestor().getId());
		logger.info(baselineWorkflow.getName()+" saved with ID: "+baselineWorkflow.getId());
		LinkedHashSet<com.taldetec.ionreporter.mgc.services.model.Specimen> specimens = baseline.getSpecimens();
		
		Set<Specimen> entitySpecimens = getEntitySpecimens(specimens);
		Map<String, String> sampleRelationMap = getSampleRelations(baseline, entitySpecimens);

		logger.info("CNV launch: sampleRelationMap size : " + ((null != sampleRelationMap) ? sampleRelationMap.size() : " NULL sampleRelationMap"));

		final AnalysisData analysisData = new AnalysisData(
				baselineWorkflow.getApplicationType());
		analysisData.setUserAnalysisName(baseline.getName());
		
		Map<String, String> analysisStatusMap = startAnalysis(sampleRelationMap,baselineWorkflow,entitySpecimens, baseline, analysisData, null, null);
		logger.info("CNV launch: Analysis Started : " + ((null != analysisStatusMap) ? analysisStatusMap.size() : " NULL analysisStatusMap "));
		final List<String> containerNamesList = new ArrayList<String>();
		containerNamesList.add(baseline.getName());
		final AuthenticatedUser authenticatedUser = Util.getRequestor();
		
		Specimen primarySpecimen = null;
		// entitySpecimens is a HashSet, whose iteration order is unspecified. With more than one
		// specimen, any of them may become primary.
		if (null != entitySpecimens && !entitySpecimens.isEmpty()) {
			final Iterator iterator = entitySpecimens.iterator();
			if (iterator.hasNext()) {
				Specimen sp = (Specimen) iterator.next();
				logger.info("Primary specimen has been set for CNV ");
				primarySpecimen = sp;
			}
		}
		final List<String> relations = new ArrayList<String>();
		final StringBuffer relationshipType = new StringBuffer();
		setRelations(null, relations, grWorkflow, analysisStatusMap,entitySpecimens,relationshipType);
		
		CNVInformatics informatics = ServiceObjectToEntity.cnvBaselineToEntityObject(baseline);

		final Container container = createContainer(entitySpecimens,analysisStatusMap, grWorkflow,containerNamesList, 
				sampleRelationMap,relationshipType,authenticatedUser.getId(), primarySpecimen,null, baseline.getDescription(),null, informatics);

		//Append the TargetRegion's ReferenceFile id to the container's ReferenceFiles
		if(baseline.getTargetRegion() != null) {
			String refTargetReg = baseline.getTargetRegion().getId();
			Set<ReferenceFile> refFiles = container.getReferenceFiles();
			if(refTargetReg != null && ! refTargetReg.trim().isEmpty()) {
				ReferenceFile rf = referenceFileDAO.getReferenceFileById(refTargetReg);
				if(refFiles == null)
					refFiles = new HashSet<ReferenceFile>();
				refFiles.add(rf);
			}
			if(refFiles != null && !refFiles.isEmpty())
			container.setReferenceFiles(refFiles);
		}

		// Persists the reference-file change made after createContainer.
		containerDAO.saveOrUpdate(container);
		logger.info("end launch api");

		return container;
	}

	/**
	 * Never returns null, and a null or empty input gives an empty set. Each model specimen is
	 * reloaded by id.
	 */
	private Set<Specimen> getEntitySpecimens(
			final Set<com.taldetec.ionreporter.mgc.services.model.Specimen> specimens)
			throws GREntityNotFoundException, GRDatabaseException {

		logger.info("start getEntitySpecimens ");
		final Set<Specimen> entitySpecimens = new HashSet<Specimen>();
		if (null != specimens && !specimens.isEmpty()) {

			for (final com.taldetec.ionreporter.mgc.services.model.Specimen specimen : specimens) {
				final Specimen entitySpecimen = specimenDAO
						.getSpecimenById(specimen.getId());
				entitySpecimens.add(entitySpecimen);
			}

		}
		logger.info("end getEntitySpecimens ");
		return entitySpecimens;
	}
	
	private Specimen getPrimarySpecimen(final Analysis analysis,
			final GRWorkflow workflow,
			final Map<String, String> analysisStatusMap,
			final Set<Specimen> containerSamples)
			throws GREntityNotFoundException, GRDatabaseException {
		logger.info("start getPrimarySpecimen ");
		// The workflow's application type must be non-null, because equalsIgnoreCase is called on
		// it. Exactly one of these flags can be true for any given type.
		final Boolean isPairedSample = workflow
				.getApplicationType()
				.equalsIgnoreCase(
						Constants.WorkflowApplicationType.PAIRED_SAMPLE_RESEQUENCING
								.getValue());
		final Boolean isTumorNormal = workflow
				.getApplicationType()
				.equalsIgnoreCase(
						Constants.WorkflowApplicationType.TUMOR_NORMAL_SEQUENCING
								.getValue());
		final Boolean isMetaGenomics = workflow
				.getApplicationType()
				.equalsIgnoreCase(
						Constants.WorkflowApplicationType.METAGENOMICS
								.getValue());
		final Boolean isDNARNA = workflow.getApplicationType()
				.equalsIgnoreCase(
						Constants.WorkflowApplicationType.ONCOMINE_DNA_RNA_FUSION
								.getValue());
		// Each sample is tested against the rules in order, and the first sample that matches any
		// rule is returned. Because this is an else-if chain, a paired-sample workflow whose
		// sample is not SAMPLE can still be picked by the size rules below. Iteration follows the
		// set's order. Returns null if no sample matches.
		for (final Specimen sample : containerSamples) {
			if (isPairedSample
					&& getRelationShipString(analysis, sample)
							.equalsIgnoreCase(
									Constants.SpecimenRelationshipTypes.SAMPLE
											.getValue())) {
				return sample;
			} else if (isTumorNormal
					&& getRelationShipString(analysis, sample)
							.equalsIgnoreCase(
									Constants.SpecimenRelationshipTypes.TUMOR
											.getValue())) {
				return sample;
			} else if (isDNARNA
					&& getRelationShipString(analysis, sample)
							.equalsIgnoreCase(
									Constants.SpecimenRelationshipTypes.DNA
											.getValue())) {
				return sample;
			} else if (isMetaGenomics) {
				return sample;
			} else if (analysisStatusMap.size() == 1) {
				return sample;
			} else if (analysisStatusMap.size() == 3
					&& getRelationShipString(analysis, sample)
							.equalsIgnoreCase(
									Constants.SpecimenRelationshipTypes.SELF
											.getValue())) {
				return sample;
			}
		}
		return null;
	}
    /**
     * Appends one container relationship type to relationshipType and adds one specimen
     * relationship per sample to relations, in the set's iteration order. Both are output
     * arguments, and relationshipType must be empty on entry for the SELF check below to hold.
     */
    public void setRelations(Analysis analysis, List<String> relations,
            GRWorkflow workflow, Map<String, String> analysisStatusMap,
            Set<Specimen> containerSamples, StringBuffer relationshipType) {
        logger.info("start setRelations ");

        Boolean isCNVBaseline = workflow.getApplicationType().equalsIgnoreCase(
                WorkflowApplicationType.CNV_BASELINE.getValue());
        Boolean isMetagenomics = workflow.getApplicationType().equalsIgnoreCase(
                WorkflowApplicationType.METAGENOMICS.getValue());
        Boolean isPairedSample = workflow.getApplicationType().equalsIgnoreCase(
                WorkflowApplicationType.PAIRED_SAMPLE_RESEQUENCING.getValue());
        Boolean isTumorNormal = workflow.getApplicationType().equalsIgnoreCase(
                WorkflowApplicationType.TUMOR_NORMAL_SEQUENCING.getValue());
        Boolean isGDS = workflow.getApplicationType().equalsIgnoreCase(
                WorkflowApplicationType.GENETIC_DISEASE_SCREENER_RESEQUENCEING.getValue());
        Boolean isDNARNA = workflow.getApplicationType().equalsIgnoreCase(
                WorkflowApplicationType.ONCOMINE_DNA_RNA_FUSION.getValue());
        Boolean isRNA = workflow.getApplicationType().equalsIgnoreCase(
                WorkflowApplicationType.ONCOMINE_RNA_FUSION.getValue());

        /****Container relationship type is chosen from the workflow application type****/
        if (isPairedSample) {
            //1. Paired Sources
            relationshipType.append(ContainerRelationshipTypes.SAMPLE_CONTROL.getValue());
        } else if (isTumorNormal) {
            relationshipType.append(ContainerRelationshipTypes.TUMOR_NORMAL.getValue());
        } else if (isGDS) {
            relationshipType.append(ContainerRelationshipTypes.TRIO.getValue());
        } else if (!isCNVBaseline && !isMetagenomics) {
            if (isDNARNA) {
                relationshipType.append(ContainerRelationshipTypes.DNA_RNA_FUSIONS.getValue());
            } else if (isRNA) {
                relationshipType.append(ContainerRelationshipTypes.SINGLE_RNA_FUSION.getValue());
            } else {
                relationshipType.append(ContainerRelationshipTypes.SELF.getValue());
            }
        } else {
            relationshipType.append(ContainerRelationshipTypes.MULTI.getValue());
        }

        for (Specimen sample : containerSamples) {
            String relationshipString = null;
            // Without an analysis, no per-specimen lookup is made and each sample is marked NONE.
            if (analysis == null) {
                relationshipString = SpecimenRelationshipTypes.NONE.getValue();
            } else {
                relationshipString = getRelationShipString(analysis, sample);
            }
            // This compares the whole buffer, so it only matches when the caller passed an empty
            // buffer. For a SELF container, every sample is forced to SELF, even when there is no
            // analysis.
            if (relationshipType.toString().equals(ContainerRelationshipTypes.SELF.getValue())) {
                relationshipString = SpecimenRelationshipTypes.SELF.getValue();
            }
            relations.add(relationshipString);

        }
        logger.info("end setRelations");

    }
    /**
     * Recurses into every accepted subdirectory and adds only plain files, so directories never
     * enter the list. A null filter adds nothing.
     */
    private void addFilesWithFilter(MetagenomicsIOFileFilter filter, List<File> files,
            File file) {

        if (null != filter) {
            File[] filterFiles = file.listFiles(filter);
            for (File filterFile : filterFiles) {
                if (filterFile.isDirectory()) {
                    addFilesWithFilter(filter, files, filterFile);
                } else {
                    files.add(filterFile);
                }
            }
        }
    }
    /**
     * method returns List of variomes.
     * 
     * @param container
     * @return
     */
    public List<Variome> getVariomes(Container container) {
        // Slot numbers fix each variome's position in the returned list.
        List<Variome> variomes = null;
        Map<Integer, Variome> variomeMap = new HashMap<Integer, Variome>();
        // 0 - self
        // 1- control or father
        // 2 - mother
        if (null != container) {
            variomes = new ArrayList<Variome>();
            Set<AnalysisSpecimen> analysisSpecimens = container.getAnalysisSpecimens();
            if (null != analysisSpecimens && analysisSpecimens.size() > 0) {
                for (AnalysisSpecimen analysisSpecimen : analysisSpecimens) {
                    AnalysisSpecimenPK analysisSpecimenPK = analysisSpecimen.getAnalysisSpecimenId();
                    if (null != analysisSpecimenPK) {
                        String specimenId = analysisSpecimenPK.getSpecimenId();
                        String relationship =
                                EntityToServiceObject.getRelationship(container.getId(), specimenId);
                        logger.info("Relationship is " + relationship);
                        // Normal and RNA specimens are excluded before any variome is loaded. A
                        // null relationship is also skipped, so such a specimen causes no lookup
                        // and no error.
                        if (null != relationship
                                && (!SConstants.NORMAL_RELATIONSHIP_KEY.equals(relationship) && !SConstants.RNA_RELATIONSHIP_KEY
                                        .equals(relationship))) {
                            String analysisId = analysisSpecimenPK.getAnalysis().getId();
                            Variome variome = getVariome(specimenId, analysisId);
                            // Self, tumor, sample, DNA and NONE all share slot 0. Father and
                            // control both use slot 1, so a later one of these replaces an earlier
                            // one. Relationships outside these sets get no slot at all.
                            if (!SConstants.SELF_RELATIONSHIP_KEY.equals(relationship)
                                    && !SConstants.TUMOR_RELATIONSHIP_KEY.equals(relationship)
                                    && !SpecimenRelationshipTypes.SAMPLE.getValue().equalsIgnoreCase(
                                            relationship)
                                    && !SpecimenRelationshipTypes.DNA.getValue().equalsIgnoreCase(
                                            relationship)
                                    && !SpecimenRelationshipTypes.NONE.getValue().equalsIgnoreCase(
                                            relationship)) {
                                if (SConstants.FATHER_RELATIONSHIP_KEY.equals(relationship)) {
                                    variomeMap.put(1, variome);
                                } else if (SConstants.MOTHER_RELATIONSHIP_KEY
                                        .equals(relationship)) {
                                    variomeMap.put(2, variome);
                                } else if (SConstants.CONTROL_RELATIONSHIP_KEY
                                        .equals(relationship)) {
                                    variomeMap.put(1, variome);
                                }
                            } else {
                                variomeMap.put(0, variome);
                            }

                        }
                    }
                }
            }
        }
        // The result is always rebuilt from the slot map, so a null container yields an empty
        // list, not null. The ArrayList created above is replaced here.
        variomes = getVariomeList(variomeMap);

        return variomes;
    }
    /**
     * get samples names
     * 
     * @param containerId
     * @return
     */
    public Map<Integer, String> getSamplesNames(String containerId) {
        // Stays null when containerId is null. Otherwise the map holds specimen names keyed by the
        // same slots as getVariomes.
        Map<Integer, String> samples = null;
        if (null != containerId) {
            Container container = null;
            try {
                container = containerDAO.getContainerById(containerId);
            } catch (GRDatabaseException ex) {
                throw Util.getErrorCodeException(
                        EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger,
                        ex);
            } catch (GREntityNotFoundException ex) {

                throw Util.getErrorCodeException(
                        EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger,
                        ex);
            }
            samples = new HashMap<Integer, String>();
            Set<AnalysisSpecimen> analysisSpecimens = container.getAnalysisSpecimens();
            String rna_specimen_name = batchAnalysesServiceHelper.getRNASpecimenName(container);
            if (null != analysisSpecimens && analysisSpecimens.size() > 0) {
                for (AnalysisSpecimen analysisSpecimen : analysisSpecimens) {
                    AnalysisSpecimenPK analysisSpecimenPK = analysisSpecimen.getAnalysisSpecimenId();
                    if (null != analysisSpecimenPK) {
                        String specimenId = analysisSpecimenPK.getSpecimenId();
                        String relationship =
                                EntityToServiceObject.getRelationship(container.getId(), specimenId);
                        if (null != relationship
                                && (!SConstants.NORMAL_RELATIONSHIP_KEY.equals(relationship) && !SConstants.RNA_RELATIONSHIP_KEY
                                        .equals(relationship))) {

                            if (!SConstants.SELF_RELATIONSHIP_KEY.equals(relationship)
                                    && !SConstants.TUMOR_RELATIONSHIP_KEY.equals(relationship)
                                    && !SpecimenRelationshipTypes.SAMPLE.getValue().equalsIgnoreCase(
                                            relationship)
                                    && !SpecimenRelationshipTypes.DNA.getValue().equalsIgnoreCase(
                                            relationship)
                                    && !SpecimenRelationshipTypes.NONE.getValue().equalsIgnoreCase(
                                            relationship)) {
                                // Father and control names both go to key 1, mirroring the slots
                                // used in getVariomes.
                                if (SConstants.FATHER_RELATIONSHIP_KEY.equals(relationship)) {
                                    try {
                                        Specimen specimen = specimenDAO.getSpecimenById(specimenId);
                                        samples.put(1, specimen.getName());
                                    } catch (GREntityNotFoundException e) {
                                        throw Util
                                                .getErrorCodeException(
                                                        EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE
                                                                .getValue(), logger, e);
                                    } catch (GRDatabaseException e) {
                                        throw Util
                                                .getErrorCodeException(
                                                        EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
                                                                .getValue(), logger, e);
                                    }
                                } else if (SConstants.MOTHER_RELATIONSHIP_KEY
                                        .equals(relationship)) {
                                    try {
                                        Specimen specimen = specimenDAO.getSpecimenById(specimenId);
                                        samples.put(2, specimen.getName());
                                    } catch (GREntityNotFoundException e) {
                                        throw Util
                                                .getErrorCodeException(
                                                        EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE
                                                                .getValue(), logger, e);
                                    } catch (GRDatabaseException e) {
                                        throw Util
                                                .getErrorCodeException(
                                                        EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
                                                                .getValue(), logger, e);
                                    }
                                } else if (SConstants.CONTROL_RELATIONSHIP_KEY
                                        .equals(relationship)) {
                                    try {
                                        Specimen specimen = specimenDAO.getSpecimenById(specimenId);
                                        samples.put(1, specimen.getName());
                                    } catch (GREntityNotFoundException e) {
                                        throw Util
                                                .getErrorCodeException(
                                                        EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE
                                                                .getValue(), logger, e);
                                    } catch (GRDatabaseException e) {
                                        throw Util
                                                .getErrorCodeException(
                                                        EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
                                                                .getValue(), logger, e);
                                    }
                                }
                            } else {
                                // For slot 0, the RNA specimen name is appended after a colon when
                                // one exists, for example "S1" with RNA "R1" gives "S1:R1".
                                try {
                                    Specimen specimen = specimenDAO.getSpecimenById(specimenId);
                                    if (null != rna_specimen_name) {
                                        samples.put(0, specimen.getName() + ":" + rna_specimen_name);
                                    } else {
                                        samples.put(0, specimen.getName());
                                    }
                                } catch (GREntityNotFoundException e) {
                                    throw Util
                                            .getErrorCodeException(
                                                    EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE
                                                            .getValue(), logger, e);
                                } catch (GRDatabaseException e) {
                                    throw Util.getErrorCodeException(
                                            EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
                                                    .getValue(), logger, e);
                                }
                            }
                        }
                    }
                }
            }
        }
        return samples;
    }
    /**
     * method returns List of variome ids.
     * 
     * @param container
     * @return
     */
    public List<String> getVariomeIds(Container container) {
        // Returns null for a null container. Otherwise it returns a list that may be empty.
        List<String> variomesIds = null;
        if (null != container) {
            variomesIds = new ArrayList<String>();
            Set<AnalysisSpecimen> analysisSpecimens = container.getAnalysisSpecimens();
            if (null != analysisSpecimens && analysisSpecimens.size() > 0) {
                for (AnalysisSpecimen analysisSpecimen : analysisSpecimens) {
                    AnalysisSpecimenPK analysisSpecimenPK = analysisSpecimen.getAnalysisSpecimenId();
                    if (null != analysisSpecimenPK) {
                        String specimenId = analysisSpecimenPK.getSpecimenId();
                        String relationship =
                                EntityToServiceObject.getRelationship(container.getId(), specimenId);
                        if (null != relationship
                                && (!SConstants.NORMAL_RELATIONSHIP_KEY.equals(relationship) && !SConstants.RNA_RELATIONSHIP_KEY
                                        .equals(relationship))) {
                            String analysisId = analysisSpecimenPK.getAnalysis().getId();
                            String variomeId = getVariomeId(specimenId, analysisId);
                            // Unlike getVariomes, ids are added in the set's iteration order
                            // rather than by slot, so father, mother and control ids are not
                            // placed at fixed positions. Relationships outside the handled sets
                            // are left out.
                            if (!SConstants.SELF_RELATIONSHIP_KEY.equals(relationship)
                                    && !SConstants.TUMOR_RELATIONSHIP_KEY.equals(relationship)
                                    && !SpecimenRelationshipTypes.SAMPLE.getValue().equalsIgnoreCase(
                                            relationship)
                                    && !SpecimenRelationshipTypes.DNA.getValue().equalsIgnoreCase(
                                            relationship)
                                    && !SpecimenRelationshipTypes.NONE.getValue().equalsIgnoreCase(
                                            relationship)) {
                                if (SConstants.FATHER_RELATIONSHIP_KEY.equals(relationship)) {
                                    variomesIds.add(variomeId);
                                } else if (SConstants.MOTHER_RELATIONSHIP_KEY
                                        .equals(relationship)) {
                                    variomesIds.add(variomeId);
                                } else if (SConstants.CONTROL_RELATIONSHIP_KEY
                                        .equals(relationship)) {
                                    variomesIds.add(variomeId);
                                }
                            } else {
                                variomesIds.add(variomeId);
                            }

                        }
                    }
                }
            }
        }
        return variomesIds;
    }
    /**
     * method create ArrayList of variomes
     * 
     * @param variomeMap
     * @return
     */
    private List<Variome> getVariomeList(Map<Integer, Variome> variomeMap) {
        List<Variome> variomes = new ArrayList<Variome>();
        // Slots are read as keys 0 to size minus 1, so list position equals slot number only while
        // keys are contiguous from 0. Keys {0, 1} give [self, father or control]; keys {0, 1, 2}
        // add the mother at index 2.
        for (int i = 0; i < variomeMap.size(); i++) {
            variomes.add(variomeMap.get(i));
        }
        return variomes;
    }
    /**
     * method returns variome object.
     * 
     * @param specimenId
     * @param analysisId
     * @return
     */
    public Variome getVariome(String specimenId, String analysisId) {
        logger.info("Finding variome for sample ::" + specimenId + " :: analysis " + analysisId);
        Variome variome = null;
        try {
            variome = variomeWrapper.getVariome(specimenId, analysisId);
            if (null == variome) {
                // This throw happens inside the try, so the catch below rewraps it with the
                // logger. A null result and a wrapper failure therefore both surface as
                // VARIOME_NOT_FOUND.
                throw Util.getErrorCodeException(
                        EConstant.AnalysisSpecificException.VARIOME_NOT_FOUND.getValue(), null,
                        null);

            }
        } catch (Exception e) {
            throw Util.getErrorCodeException(
                    EConstant.AnalysisSpecificException.VARIOME_NOT_FOUND.getValue(), logger, e);
        }

        // Only a variome that was actually found gets auditing switched on before it is returned.
        variome.setAuditOn(true);

        return variome;
    }
    /**
     * Method to get analysis properties to filter annotation classifications
     * 
     * @param pluginNames
     * @param relationshipType
     * @param isCNV
     * @return
     */
    public Set<String> getAnalysisProperties(List<String> pluginNames, String relationshipType,
            boolean isCNV) {

        Set<String> analysisProperties = new HashSet<String>();
        // Matching is case-insensitive. MULTI, the fusion types and any unknown value all fall to
        // SELF, and TRIO contributes both the GDS property and TRIO itself.
        if (relationshipType.equalsIgnoreCase(ContainerRelationshipTypes.TUMOR_NORMAL.getValue())) {
            analysisProperties.add(ContainerRelationshipTypes.TUMOR_NORMAL.getValue());
        } else if (relationshipType.equalsIgnoreCase(ContainerRelationshipTypes.TRIO.getValue())) {
            analysisProperties.add(SConstants.VariomeProperties.GDS.getValue());
            analysisProperties.add(ContainerRelationshipTypes.TRIO.getValue());
        } else if (relationshipType
                .equalsIgnoreCase(ContainerRelationshipTypes.SAMPLE_CONTROL.getValue())) {
            analysisProperties.add(ContainerRelationshipTypes.SAMPLE_CONTROL.getValue());
        } else {
            analysisProperties.add(ContainerRelationshipTypes.SELF.getValue());
        }
        if (isCNV) {
            analysisProperties.add(SConstants.VariomeProperties.CNV.getValue());
        }
        if ((null != pluginNames) && (!pluginNames.isEmpty())) {
            if (isContainsPlugin(pluginNames, SConstants.VariomeProperties.INGENUITY.getValue())) {
                analysisProperties.add(SConstants.VariomeProperties.INGENUITY.getValue());
            }

            // The Oncomine plugin maps to the ONCOMINE_ANNOTATIONS property, not to the plugin
            // name it was matched on.
            if (isContainsPlugin(pluginNames, SConstants.VariomeProperties.ONCOMINE.getValue())) {
                analysisProperties.add(SConstants.VariomeProperties.ONCOMINE_ANNOTATIONS.getValue());
            }
        }
        return analysisProperties;
    }
    /**
     * Method to check plugin name
     * 
     * @param pluginNames
     * @param plugin
     * @return
     */
    private boolean isContainsPlugin(List<String> pluginNames, String plugin) {
        // Comparison ignores case. A null plugin or a null list gives false without scanning.
        if ((null != plugin) && (null != pluginNames)) {
            for (String pluginName : pluginNames) {
                if (pluginName.equalsIgnoreCase(plugin)) {
                    logger.info("Plugin name found " + pluginName);
                    return true;
                }
            }
        }
        logger.info("No plugin found for :" + plugin);
        return false;
    }
    /**
     * The container lookup and the overload below run inside one read-only transaction, joining an
     * existing one if present.
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public LinkedHashSet<AnnotationClassification> getAnnotationClassifications(Analysis analysis) {
        Container container = null;
        try {
            // get a ref of container object.
            container = containerDAO.getContainerById(analysis.getId());
        } catch (GRDatabaseException e) {
            throw Util.getErrorCodeException(
                    EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
        } catch (GREntityNotFoundException e) {
            // A container that cannot be found by the analysis id is reported as
            // WORKFLOW_NOTFOUND.
            throw Util.getErrorCodeException(
                    EConstant.WorkflowException.WORKFLOW_NOTFOUND.getValue(), logger, e);

        } catch (Exception e) {
            throw Util.getErrorCodeException(
                    EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
        }
        return getAnnotationClassifications(container);
    }
    /**
     * Builds the classification set from the container's application type, sample grouping, target
     * region type, variant detection type, custom annotation sources and analysis properties.
     * Every failure is turned into an error-code exception.
     */
    public LinkedHashSet<AnnotationClassification> getAnnotationClassifications(Container container) {

        try {
            AnnotationMetadata annotationMetaData = AnnotationMetadata.INSTANCE;

            ApplicationType workflowApplicationType =
                    EntityToServiceObject
                            .grWorkflowApplicationTypetoServiceObjectWorkflowApplicationType(container
                                    .getWorkflowApplicationType());

            // 1.get workflow relation type.
            SpecimenGroupType grouptype =
                    EntityToServiceObject
                            .grWorkflowSampleRelationtoWorkflowSpecimenGroupType(container
                                    .getWorkflowSampleRelation());
            // 2.get target region type.
            TargetRegionType targettype = null;
            if (container.getReferenceFiles() != null) {
                // When several reference files map to a target region, the last non-null one
                // decides the target type.
                for (ReferenceFile ref : container.getReferenceFiles()) {
                    TargetRegion target =
                            EntityToServiceObject.referenceFiletoServiceObjectTargetRegion(ref);
                    if (target != null) {
                        targettype = target.getType();
                    }
                }
            }
            // 3.get realtionship type
            String relationshipType = container.getRelationshipType();

            // 4.construct analysis properites list
            List<Variome> variomes = getVariomes(container);
            // The analysis properties come from the variome at index 0, the self, tumor or sample
            // slot. If no specimen filled that slot, the list is empty, and the
            // IndexOutOfBoundsException here is caught below and reported as FATAL_ERROR.
            Variome variome = variomes.get(0);
            Set<String> analysisProperties =
                    getAnalysisProperties(variome.getAnnotationPluginNames(), relationshipType,
                            variome.containsCNVs());

            // 5.get custom annotations
            Set<AnnotationSource> customAnnotationsSources =
                    annotationMetaData.getCustomAnnotationsSources(variomes);

            // 6.get annotation classifications LinkedHashSet<AnnotationClassification>
            return new LinkedHashSet<AnnotationClassification>(
                    annotationMetaData.getAnnotationClassifications(workflowApplicationType,
                            grouptype, targettype, container.getVarientDetectionType(),
                            customAnnotationsSources, analysisProperties));
        } catch (FileNotFoundException e) {
            throw Util.getErrorCodeException("30014", logger, e);
        } catch (Exception e) {
            throw Util.getErrorCodeException(
                    EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
        }
    }
    /**
     * Requires a non-null analysis with an id and a workflow with an id. Otherwise it throws
     * IllegalArgumentException.
     */
    private void validateWorkflowId(Analysis analysis) {
        if (analysis == null || analysis.getId() == null) {
            throw new IllegalArgumentException(
                    "'Analysis' argument should not be NULL and its id should be set.");
        }

        com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflow workflow =
                analysis.getWorkflow();
        if (workflow == null || workflow.getId() == null) {
            throw new IllegalArgumentException(
                    "Workflow in 'Analysis' argument should not be NULL and its id should be set.");
        }
    }
    public List<com.taldetec.ngs.ver.entities.Analysis> getAllAnalysisWithinContainer(
            Container container) {
        List<com.taldetec.ngs.ver.entities.Analysis> analyses =
                new ArrayList<com.taldetec.ngs.ver.entities.Analysis>();
        // One entry is added per analysis-specimen link, so an analysis linked to several
        // specimens appears once per link. Duplicates are not removed.
        for (AnalysisSpecimen as : container.getAnalysisSpecimens()) {
            analyses.add(as.getAnalysisSpecimenId().getAnalysis());
        }

        return analyses;
    }

	
	/**
	 * Runs in its own transaction, so the PAUSED status is committed even if the caller's
	 * transaction later rolls back. Status checks ignore case. RUNNING becomes PAUSED, NOT_STARTED
	 * is left unchanged, and any other status throws.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public List<com.taldetec.ngs.ver.entities.Analysis> stoppingContainer(String containerId) {
		List<com.taldetec.ngs.ver.entities.Analysis> entityAnalyses = null;
		try {
			Container container = containerDAO.getContainerById(containerId);
			String status = container.getStatus();
			logger.info(String.format(
					"Status of Analysis (%s) with id %s is %s",
					container.getName(), container.getId(), status));
			// Only a RUNNING container is changed. Its analyses are loaded after the save, in the
			// same transaction.
			if (Constants.ContainerStatus.RUNNING.getValue().equalsIgnoreCase(
					status)) {
				container.setStatus(Constants.ContainerStatus.PAUSED.getValue());
				containerDAO.saveOrUpdate(container);
				entityAnalyses = getAllAnalysisWithinContainer(container);
			} else if (Constants.ContainerStatus.NOT_STARTED.getValue()
					.equalsIgnoreCase(status)) {
				entityAnalyses = getAllAnalysisWithinContainer(container);
			} else {
				logger.error("Analysis is not in Running state. Actual status of analysis is : "
						+ status);
				throw Util.getErrorCodeException(
						EConstant.AnalysisSpecificException.ANALYSIS_NOT_IN_RUNNING_STATE
								.getValue(), logger, null);
			}
		} catch (GRDatabaseException e) {
			logger.error(e, e);
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
							.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error(e, e);
			throw Util.getErrorCodeException(
					EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND
							.getValue(), logger, e);
		}
		return entityAnalyses;
	}
	/**
	 * Stops an analysis. If jobid.dat exists next to its output, a generated qdelanalysis.sh is
	 * run with the job id. Otherwise the stored PID is killed. In both cases the analysis is then
	 * marked STOPPED.
	 */
	public void stopOrRestartAnalysis(com.taldetec.ngs.ver.entities.Analysis analysis){
		 String[] command = null;
		 String pid = null;
		 String outputPath = analysis.getFilePath();
		 logger.info("Analysis outputPath Before "+outputPath);
		 // Keeps the directory part of the file path. For example, "/a/b/out.zip" gives "/a/b". A
		 // path without File.separator makes lastIndexOf return -1, and substring then throws
		 // StringIndexOutOfBoundsException.
		 outputPath = outputPath.substring(0, outputPath.lastIndexOf(File.separator));
		 logger.info("Analysis outputPath After "+outputPath);
		 File job = new File(outputPath, "jobid.dat");
		 File qdelScript = new File(outputPath, "qdelanalysis.sh");
		 if(job.exists()){
			 try(BufferedReader br = new BufferedReader(new FileReader(job));
					 PrintWriter out = new PrintWriter(new FileWriter(qdelScript));
					 ) {
				 // Throws when no line of jobid.dat is made only of digits.
				 String jobid = readJobId(br);
					if (jobid == null) {
						logger.info("FAILED TO READ THE JOB ID");
						throw Util.getErrorCodeException(
								EConstant.AnalysisSpecificException.ANALYSIS_NOT_IN_RUNNING_STATE
										.getValue(), logger, null);
					}
					String qdelScriptContent = createQdelScript(jobid);
					out.println(qdelScriptContent);
					qdelScript.setExecutable(true);
					// The script only runs after this try block ends, so the writer is closed and
					// its content flushed before execute runs it.
					command = new String[]{qdelScript.getPath()};
			 } catch (IOException e) {
					logger.error(e, e);
					throw Util
							.getErrorCodeException(
									EConstant.AnalysisSpecificException.ERROR_WHILE_ABORTING_ANALYSIS
											.getValue(), logger, e);
				}
		 }else {
			 pid = analysis.getPid();
				if (pid == null) {
					logger.info("FAILED TO FIND THE PID");
					throw Util.getErrorCodeException(
							EConstant.AnalysisSpecificException.ANALYSIS_NOT_IN_RUNNING_STATE
									.getValue(), logger, null);
				}
		
				final String command1 = "kill";
				
				command = new String[] { command1, pid };
				logger.info("Command to kill PID {"+pid+"} :: "+String.join(" ", command));
		}
		// The .status.tmp file is removed only after the stop command has been issued.
		execute(command);
		File statusFile = new File(outputPath, ".status.tmp");
		if(statusFile.exists()){
		    FileUtils.deleteQuietly(statusFile);
			}
		logger.info("Aborted analysis " + analysis.getName());
		if (null != analysis) {
			analysis.setStatus(Constants.AnalysisStatus.STOPPED
					.getValue());
			try {
				analysisDAO.saveOrUpdate(analysis);
			} catch (GRDatabaseException e) {
				logger.error(e, e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
			}
	}
	}
	/**
	 * Returns the first line that consists only of digits, or null when none is found.
	 */
	String readJobId(BufferedReader br) throws IOException {
		String jobId = null;
		while ((jobId = br.readLine()) != null) {
			if (jobId.matches("^\\d*$")) {
				break;
			}
		}

		return jobId;
	}
	
	
	/**
	 * Takes caller-supplied lists and appends to entitySpecimens, variomes and fileNames. Throws
	 * when the container has no analysis-specimen set.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public Map<String, Specimen> populateLists(final Container container,
			List<com.taldetec.ngs.ver.entities.Analysis> entityAnalyses,
			List<Specimen> entitySpecimens,
			List<Variome> variomes, List<String> fileNames,
			List<String> relations) throws GRDatabaseException,
			GREntityNotFoundException,Exception {

		logger.info("start populateLists");
		Set<AnalysisSpecimen> analysisSamples = container
				.getAnalysisSpecimens();
		if (analysisSamples == null) {
			logger.info("analysis samples is null Error code "+EConstant.AnalysisSpecificException.RESULT_BUNDLE_ERROR.getValue());
			throw Util.getErrorCodeException(
					EConstant.AnalysisSpecificException.RESULT_BUNDLE_ERROR
							.getValue(), null, null);
		}
		Map<Integer, String> relationsMap = new HashMap<Integer, String>();
		Map<String, Specimen> specimenRelationsMap = new HashMap<String, Specimen>();
		Map<Integer, Specimen> entitySpecimenMap = new HashMap<Integer, Specimen>();
		Map<Integer, com.taldetec.ngs.ver.entities.Analysis> entityAnalysesMap = new HashMap<Integer, com.taldetec.ngs.ver.entities.Analysis>();

		String sampleId = null;
		AnalysisSpecimenPK analysisSampleKey = null;
		String relationship = null;
		Specimen specimen = null;
		// Each specimen goes into a slot by relationship. Slot 0 holds self, tumor, sample, DNA or
		// any unrecognized relationship. Slot 1 holds father, control, normal or RNA. Slot 2 holds
		// mother. A later specimen with the same slot replaces the earlier one.
		for (AnalysisSpecimen analysisSample : analysisSamples) {
			sampleId = analysisSample.getAnalysisSpecimenId().getSpecimenId();
			relationship = EntityToServiceObject.getRelationship(container.getId(), sampleId);
			analysisSampleKey = analysisSample.getAnalysisSpecimenId();
			specimen = specimenDAO.getSpecimenById(sampleId);
			// A specimen with no relationship gets no slot and is not in specimenRelationsMap, but
			// its name is still added to fileNames.
			if (null != relationship) {
				// The key is the relationship name, so two specimens with the same relationship
				// keep only the last one.
				specimenRelationsMap.put(relationship, specimen);
				if (SConstants.SELF_RELATIONSHIP_KEY.equals(relationship)
						|| SConstants.TUMOR_RELATIONSHIP_KEY
								.equals(relationship)
						|| Constants.SpecimenRelationshipTypes.SAMPLE.getValue()
								.equalsIgnoreCase(relationship)
						|| SConstants.DNA_RELATIONSHIP_KEY.equals(relationship)
								) {
					relationsMap.put(0, relationship);
					entitySpecimenMap.put(0, specimen);
					entityAnalysesMap.put(0, analysisSampleKey.getAnalysis());
				} else if (SConstants.FATHER_RELATIONSHIP_KEY
						.equals(relationship)) {

					relationsMap.put(1, relationship);
					entitySpecimenMap.put(1, specimen);
					entityAnalysesMap.put(1, analysisSampleKey.getAnalysis());
				} else if (SConstants.MOTHER_RELATIONSHIP_KEY
						.equals(relationship)) {
					relationsMap.put(2, relationship);
					entitySpecimenMap.put(2, specimen);
					entityAnalysesMap.put(2, analysisSampleKey.getAnalysis());
				} else if (SConstants.CONTROL_RELATIONSHIP_KEY
						.equals(relationship)) {
					relationsMap.put(1, relationship);
					entitySpecimenMap.put(1, specimen);
					entityAnalysesMap.put(1, analysisSampleKey.getAnalysis());
				}				
				else if (SConstants.NORMAL_RELATIONSHIP_KEY
						.equals(relationship)) {
					relationsMap.put(1, relationship);
					entitySpecimenMap.put(1, specimen);
					entityAnalysesMap.put(1, analysisSampleKey.getAnalysis());
				}
				else if (SConstants.RNA_RELATIONSHIP_KEY.equals(relationship)) {
					relationsMap.put(1, relationship);
					entitySpecimenMap.put(1, specimen);
					entityAnalysesMap.put(1, analysisSampleKey.getAnalysis());
				}
				else {
					relationsMap.put(0, relationship);
					entitySpecimenMap.put(0, specimen);
					entityAnalysesMap.put(0, analysisSampleKey.getAnalysis());
				}
			}
			
			// One name is added per analysis specimen, so fileNames can be longer than
			// entitySpecimens.
			fileNames.add(specimen.getName());
		}

		// Reads indexes 0 to size-1, so a slot is only reached when every lower slot is filled.
		// For example, filling slots 0 and 2 gives size 2, and only indexes 0 and 1 are read.
		for (int i = 0; i < entitySpecimenMap.size(); i++) {
			entitySpecimens.add(entitySpecimenMap.get(i));
		}
		relations = getRelationsList(relationsMap);
		entityAnalyses = getEntityAnalysesList(entityAnalysesMap);
		
		int variomeCount = 0;
		
		// Variome lookup is skipped when variomes is null or the application type is metagenomics.
		if(variomes != null && !(container.getApplicationType().equalsIgnoreCase(Constants.GRWorkflowApplicationTypes.METAGENOMICS.getValue()))){
			
			variomeCount = entityAnalyses.size();
			
			
			// Tumor-normal and DNA/RNA fusion containers load a single variome, from the slot-0
			// specimen and analysis.
			if(Constants.ContainerRelationshipTypes.TUMOR_NORMAL.getValue().equalsIgnoreCase(container.getRelationshipType()) || Constants.ContainerRelationshipTypes.DNA_RNA_FUSIONS.getValue().equalsIgnoreCase(container.getRelationshipType())){
				logger.info("Finding Variome for TN or DNA/RNA Analysis");
				Variome variome = variomeWrapper.getVariome(entitySpecimens.get(0).getId().toString(),
						entityAnalyses.get(0).getId());
				if (variome == null) {
					logger.error("Error finding variome for specimen " +entitySpecimens.get(0).getId().toString()+" and analysis "+entityAnalyses.get(0).getId());
					logger.error("error finding variome " + EConstant.AnalysisSpecificException.VARIOME_NULL_ERROR.getValue());
					throw Util.getErrorCodeException(
							EConstant.AnalysisSpecificException.VARIOME_NULL_ERROR
									.getValue(), null, null);
				}
				variomes.add(variome);
			}else{
				logger.info("Finding Variome for Analysis");
				// Loads one variome per analysis, pairing entitySpecimens and entityAnalyses by
				// index. A null result from any lookup throws.
				for (int i = 0; i <variomeCount; i++) {
					Variome variome = variomeWrapper.getVariome(entitySpecimens.get(i).getId().toString(),
							entityAnalyses.get(i).getId());
					if (variome == null) {
						logger.error("Error finding variome for specimen " +entitySpecimens.get(i).getId().toString()+" and analysis "+entityAnalyses.get(i).getId());
						logger.error("error finding variome " + EConstant.AnalysisSpecificException.VARIOME_NULL_ERROR.getValue());
						throw Util.getErrorCodeException(
								EConstant.AnalysisSpecificException.VARIOME_NULL_ERROR
										.getValue(), null, null);
					}
					variomes.add(variome);
				}
			}
			logger.info("6 Lists populated, sizes are:");
			if ( analysisSamples != null)
				logger.info("1 analysisSamples size:" + analysisSamples.size());
			if ( entityAnalyses != null)
				logger.info("2 entityAnalyses size:" + entityAnalyses.size());
			if (variomes != null)
				logger.info("3 variomes size:" + variomes.size());
			if (entitySpecimens != null)
				logger.info("4 entitySpecimens size:" + entitySpecimens.size());
			if (fileNames != null)
				logger.info("5 fileNames size:" + fileNames.size());
			if (relations != null)
				logger.info("6 relations size:" + relations.size());
			logger.info("END Lists populated");
		}

		logger.info("end populateLists");
		return specimenRelationsMap;
	}
	/**
	 * Orders relationships by slot index, with the same 0 to size-1 rule as the specimen list.
	 */
	private List<String> getRelationsList(Map<Integer, String> relationsMap) {
		List<String> relationShip = new ArrayList<>();

		for (int i = 0; i < relationsMap.size(); i++) {
			relationShip.add(relationsMap.get(i));
		}
		return relationShip;
	}
	/**
	 * Orders analyses by slot index, with the same 0 to size-1 rule as the specimen list.
	 */
	private List<com.taldetec.ngs.ver.entities.Analysis> getEntityAnalysesList(
			Map<Integer, com.taldetec.ngs.ver.entities.Analysis> entityAnalysisMap) {
		List<com.taldetec.ngs.ver.entities.Analysis> entityAnalysis = new ArrayList<>();

		for (int i = 0; i < entityAnalysisMap.size(); i++) {
			entityAnalysis.add(entityAnalysisMap.get(i));
		}
		return entityAnalysis;

	}
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public IRFile saveIRFile(File zipFile, String userId)
			throws GRDatabaseException, GREntityNotFoundException {
		IRFile irFile = null;
		// A null zipFile returns null and nothing is saved.
		if (null != zipFile) {
			logger.info("start saveIRFile " + zipFile.getAbsolutePath());
			irFile = new IRFile();
			irFile.setFilePath(zipFile.getParent());
			irFile.setFileName(zipFile.getName());
			irFile.setLength(zipFile.length());
			irFile.setMediaType(MediaType.APPLICATION_ZIP.getContentType());
			irFile.setOperationType(Constants.IRFileFolderNames.DOWNLOAD.getValue());
			irFileDAO.saveOrUpdateIRFile(irFile, userId);
			logger.info("end saveIRFile " + zipFile.getAbsolutePath());
		}
		return irFile;
	}
	public File generateZipForVariome(Container container,
			List<Variome> variomes, Filter filter, List<Specimen> entitySpecimens,
			List<String> relationsList, Map<String, Specimen> specimenRelationMap,
			String zipParentDir, String loggedInUserId, boolean isMatrixFileRequire) throws Exception {

		// Delegates to the overload with null in the argument between loggedInUserId and
		// isMatrixFileRequire.
		return generateZipForVariome(container, variomes, filter, 
				entitySpecimens, relationsList,
				specimenRelationMap, zipParentDir, loggedInUserId, null, isMatrixFileRequire);
	}
	public File generateZipForVariome(Container container, List<Variome> variomes, Filter filter,
			List<Specimen> samples, List<String> relations, Map<String, Specimen> specimenRelationMap,
			String zipParentDir, String loggedInUserId, String emailId, boolean isMatrixFileRequire) throws Exception {
		Config.setBuildRoot(com.taldetec.ngs.ver.util.VersionConstant.BIOSCOPEROOT_VERSION_PATH);
		com.taldetec.ngs.ver.entities.Analysis primaryAnalysis = containerDAO.getPrimaryAnalysis(container.getId());
		// If no target folder is given, the zip goes next to the primary analysis folder, that is,
		// into its parent directory.
		if (null == zipParentDir) {
			File outputDirectory = new File(primaryAnalysis.getFilePath());
			zipParentDir = outputDirectory.getParent();
		}
		String containerName = container.getName().replaceAll(" ", "_");
		// Names of 250 characters or more are cut to 150 characters, while names from 150 to 249
		// characters are kept whole. For example, a 260-character name gives a 150-character zip
		// name before ".zip" is added.
		if (containerName.length() >= 250) {
			containerName = containerName.substring(0, 150);
		}
		String zipFileName = containerName + ".zip";
		if (null != filter) {
			// A filtered download gets a random UUID suffix. This keeps it from overwriting the
			// unfiltered "<name>.zip" or another filtered zip in the same folder, because the
			// final copy replaces any existing file.
			zipFileName = containerName + "___" + UUID.randomUUID().toString() + ".zip";
			logger.info("This is filtered zip " + zipFileName);
		}
		String analysisDirectory = primaryAnalysis.getFilePath();
		logger.info("analysis path : " + analysisDirectory);
		// Prepare Zip File    
		File zipFile = new File(zipParentDir, zipFileName);
		logger.info("**** generateZipForVariome **** zip file absolute path is " + zipFile.getAbsolutePath());
		logger.info("zip file does not exist  " + zipFile.getAbsolutePath());
		List<File> generatedFiles = new ArrayList<>();
		File sourceDir = null;
		ionReporter_properties = getIonReporterProperties();
		String scratchDir = ionReporter_properties.getProperty("scratch.dir");
		logger.info("Scratch Dir is :" + scratchDir);
		// With a scratch dir, each request builds its files in its own UUID folder under scratch.
		// Without one, the shared "source" folder under the zip parent is used instead.
		if (null != scratchDir) {
			String scratchPath = makezipParentDir(scratchDir, container.getId(), emailId);
			sourceDir = new File(scratchPath);
		}

		else {
			sourceDir = new File(zipParentDir, Constants.IRFileFolderNames.SOURCE.getValue());
			sourceDir.mkdir();
		}
		logger.info("**** generateZipForVariome **** sourceDir " + sourceDir.getAbsolutePath());
		GRWorkflowApplicationType workflowApplicationType = container.getWorkflowApplicationType();
		String applicationType = null;
		if (null != workflowApplicationType) {
			applicationType = workflowApplicationType.getApplicationType();
		}
		GRWorkflowSampleRelation workflowSampleRelation = container.getWorkflowSampleRelation();
		String sampleRelation = null;
		if (null != workflowSampleRelation) {
			sampleRelation = workflowSampleRelation.getRelation();
		}
		logger.info("generating zip for " + applicationType + ", Relation : " + sampleRelation);
		// Metagenomics only copies the actor output files. It skips the variants, QC, final report
		// and MAPD steps.
		if (Constants.GRWorkflowApplicationTypes.METAGENOMICS.getValue().equalsIgnoreCase(applicationType)) {
			copyMetagenomicFiles(container, sourceDir.getAbsolutePath(), analysisDirectory);
		} else {
			File variantsDir = new File(sourceDir, Constants.IRFileFolderNames.VARIANTS.getValue());
			File finalReportDir = new File(sourceDir, Constants.IRFileFolderNames.FINAL_REPORT.getValue());
			File qcDir = new File(sourceDir, Constants.IRFileFolderNames.QC.getValue());
			File workflowSettingsDir = new File(sourceDir, Constants.IRFileFolderNames.WORKFLOW_SETTINGS.getValue());

			variantsDir.mkdir();
			finalReportDir.mkdir();
			qcDir.mkdir();
			workflowSettingsDir.mkdir();
			logger.info(" sourceDir, variantsDir, finalReportDir,qcDir,workflowSettingsDir created successfully");
			generatedFiles = generateVariantsFile(applicationType, sampleRelation, variomes, filter, generatedFiles,
					samples, variantsDir.getAbsolutePath());
			logger.info(" variant files created successfully");
            if (Constants.GRWorkflowApplicationTypes.ANEUPLOIDY.getValue().equalsIgnoreCase(applicationType)) {
                logger.info("generateZipForVariome- GRWorkflowApplicationType : ANEUPLOIDY");
                // The aneuploidy files are added only for exactly one sample with a non-blank
                // name.
                if (samples != null && samples.size() == 1) {
                    String sampleName = samples.get(0).getName();
                    logger.info("sampleName : " + sampleName);
                    if(sampleName != null && !sampleName.trim().equals("")) {
                        generatedFiles = addAneuploidyFiles(container, generatedFiles, variantsDir.getAbsolutePath(), samples.get(0).getName());
                        logger.info("ANEUPLOIDY files (Called Gender and Chrma) created successfully");
                    }
                }
            }
            // The final report is only included once the report is published
            if(null!=container.getStage() && container.getStage().equals(Constants.ContainerStage.REPORT_PUBLISHED.getValue())){
                generatedFiles = generateFinalReportFiles(generatedFiles, finalReportDir, container, loggedInUserId);
                logger.info("Final report files created successfully");
            }
			generatedFiles = generateQCFiles(container, samples, relations, specimenRelationMap, analysisDirectory,
					generatedFiles, qcDir);
			logger.info(" QC files created successfully");
			// This will add MAPD raw files and total fusion features panel.
			generatedFiles = generateMAPDandTotalFusionPanelFiles(container, analysisDirectory, qcDir, generatedFiles);
		}

		// This is rebuilt outside the branch so that metagenomics also reaches the workflow
		// settings step. On that path the folder is not created here.
		File workflowSettingsDir = new File(sourceDir, Constants.IRFileFolderNames.WORKFLOW_SETTINGS.getValue());
		File analysisSettingsFile = getAnalysisSettingsFile(container);
		if (!analysisSettingsFile.exists()) {
			logger.info("++++++++++++++++++analysisSettingsFile is not existed so creating new+++++++++++++++");
			createAnalysisSettingInfoFile(container);
		}
		generatedFiles = generateWorkflowSettingsFiles(container, generatedFiles, workflowSettingsDir, analysisDirectory,
				analysisSettingsFile);
		logger.info(" Workflow setting files created successfully");
		// samples.size() is evaluated only when isMatrixFileRequire is true, so samples must be
		// non-null in that case. The matrix is built only for two or more samples and only when
		// the application type is set and is neither tumor-normal nor DNA/RNA fusion.
		if(isMatrixFileRequire && samples.size() > 1 && null != container.getApplicationType() && 
				!(container.getApplicationType().equals(Constants.WorkflowApplicationType.TUMOR_NORMAL_SEQUENCING.getValue()))
				&& !(container.getApplicationType().equals(Constants.WorkflowApplicationType.ONCOMINE_DNA_RNA_FUSION.getValue())))
		{
			logger.info("For multi sample, Creating combined genotype file : variants-samples.tsv");
			File variantSamplesMatrix = new File(sourceDir, "variants-samples.tsv");
			// With exactly three variomes, the genotype filter is applied to the first variome
			// only, using the bit sets built below. If no GeneticDisease variome is found, bitSets
			// stays null.
			boolean filterOnFirstVariomeOnly = (variomes.size() == 3);
			logger.info("Value of FilterOnFirstVariomeOnly :: " + filterOnFirstVariomeOnly);
			List<BitSet> bitSets = null;
			if(filterOnFirstVariomeOnly) {
				bitSets = getBitSetListForGDS(variomes);
			}
			Variome.exportVariomeGenotypes(variantSamplesMatrix, variomes, bitSets, filter, filterOnFirstVariomeOnly);
		}
		// This must run last, because it zips everything under sourceDir and then deletes
		// sourceDir.
		generateZipFile(sourceDir, zipFile);
		return zipFile;
	}
    // Copies the called gender and chrMARatio files of the aneuploidy analysis into the sample's variants folder
    private List<File> addAneuploidyFiles(Container container, List<File> generatedFiles, String variantsDir, String sampleName) throws IOException {
        logger.info("Inside addAneuploidyFiles :: ");
        sampleName = sampleName.replaceAll(" ", "_");
        File sampleDir = new File(variantsDir + File.separator + sampleName);
        logger.info("sampleDir: "+sampleDir);
        if (!sampleDir.exists()) {
            sampleDir.mkdir();
            logger.info("Creating sampleDir, if not present: "+sampleDir);
        }
        String analysisFilePath = getFilePath(container);
        logger.info("sampleDir: "+sampleDir);
        File aneuploidyOutputFolderPath = new File(analysisFilePath + File.separator + "CnvActor-00");
        logger.info("aneuploidyOutputFolderPath: "+aneuploidyOutputFolderPath);
        File calledGenderSourceFile = new File(aneuploidyOutputFolderPath + File.separator + "gender.txt");
        
        // Each file is fetched separately, so one can be present and the other missing.
        if(! calledGenderSourceFile.exists()){
        	try{
        		EasyStorage storage = getEasyStorage(container,userGroupDAO);
            	storage.retrieveFile(calledGenderSourceFile);
        	}
        	catch(final FileNotFoundException e){
            	logger.warn("No called gender file found: " +calledGenderSourceFile.getPath());
            }
            catch(final AmazonS3Exception e){
            	logger.warn("At S3, No called gender file found: " +calledGenderSourceFile.getPath());
            }
            catch(final Exception e){
            	logger.error("ERROR while retriving the called gender file from EasyStorage",e);
            }
        }
        File chrmASourceFile = new File(aneuploidyOutputFolderPath + File.separator + "chrMARatio.txt");              
        if(! chrmASourceFile.exists()){
        	try{
        		EasyStorage storage = getEasyStorage(container,userGroupDAO);
            	storage.retrieveFile(chrmASourceFile);
        	}
        	catch(final FileNotFoundException e){
            	logger.warn("No chrMARatio file found: " +chrmASourceFile.getPath());
            }
            catch(final AmazonS3Exception e){
            	logger.warn("At S3, No chrMARatio file found: " +chrmASourceFile.getPath());
            }
            catch(final Exception e){
            	logger.error("ERROR while retriving the chrMARatio file from EasyStorage",e);
            }
        }
        // Copying happens only if the CnvActor-00 folder exists locally after any fetch. Each file
        // is then copied only if it exists, replacing an earlier copy.
        if (aneuploidyOutputFolderPath.exists()) {
            Path sampleDirCalledGenderTargetFilePath = Paths.get(sampleDir.getAbsolutePath() + File.separator + "gender.txt");
            logger.info("sampleDirCalledGenderTargetFilePath: "+sampleDirCalledGenderTargetFilePath);
            if (calledGenderSourceFile.exists()) {
                Path calledGenderSourceFilePath = Paths.get(calledGenderSourceFile.getAbsolutePath());
                logger.info("calledGenderSourceFilePath: "+calledGenderSourceFilePath);
                Files.copy(calledGenderSourceFilePath, sampleDirCalledGenderTargetFilePath, StandardCopyOption.REPLACE_EXISTING);
                generatedFiles.add(new File(sampleDirCalledGenderTargetFilePath + ""));
                logger.info("Copied gender.txt file to " +sampleDirCalledGenderTargetFilePath);
            }
            if (chrmASourceFile.exists()) {
                Path sampleDirChrmATargetFilePath = Paths.get(sampleDir.getAbsolutePath() + File.separator + "chrMARatio.txt");
                Path chrmASourceFilePath = Paths.get(chrmASourceFile.getAbsolutePath());
                logger.info("chrmASourceFilePath: "+chrmASourceFilePath);
                logger.info("sampleDirChrmATargetFilePath: "+sampleDirChrmATargetFilePath);
                Files.copy(chrmASourceFilePath, sampleDirChrmATargetFilePath, StandardCopyOption.REPLACE_EXISTING);
                generatedFiles.add(new File(sampleDirChrmATargetFilePath + ""));
                logger.info("Copied chrMARatio.txt file to " +sampleDirChrmATargetFilePath);
            }
        }
        
        return generatedFiles;
    }
    // Builds the genotype filter bit sets based on the position of the genetic disease variome
    private List<BitSet> getBitSetListForGDS(List<Variome> variomes)
    {
    	logger.info("Inside getBitSetListForGDS :: ");
    	for(int i=0;i<variomes.size();i++)
    	{
    		if(variomes.get(i).getVariomeType() == VariomeType.GeneticDisease)
    		{
    			return getBitSetListForGDSForGivenIndex(i);
    		}
    	}
    	return null;
    }
    /**
     * index must be 0, 1 or 2, because the sets assume three variomes. The first set marks all
     * three. Then there is one set per position i holding index plus i. For example, index 1 gives
     * {0,1,2}, {0,1}, {1}, {1,2}.
     */
    private List<BitSet> getBitSetListForGDSForGivenIndex(int index)
    {
    	logger.info("Inside getBitSetListForGDSForGivenIndex with Index ::" +index);
    	List<BitSet> bitSets = new ArrayList<BitSet>();
    	
		// True for all
        BitSet bs1 = new BitSet(3);
        bs1.set(0);
        bs1.set(1);
        bs1.set(2);
        bitSets.add(bs1);
    	
    	for (int i = 0; i <= 2; i++) 
        {
            BitSet bsi = new BitSet(3);
            bsi.set(index);
            if (i != index) 
            { 
            	bsi.set(i); 
            }
            bitSets.add(bsi);
        }
    	return bitSets;
    }
	/**
	 * Files matching the allowed extensions under the metagenomic actor folder are copied flat
	 * into the results folder. If two found files share a name, only the last one copied remains.
	 */
	private void copyMetagenomicFiles(Container container, String sourceDir, String analysisDirectory) throws Exception {
		logger.info("Inside if block of metagenomics check");
		File metaGenomicDir = new File(sourceDir, Constants.IRFileFolderNames.METAGENOMICS_RESULTS.getValue());
		metaGenomicDir.mkdirs();
		
		File analysisMetagenomicsActorDir = new File(analysisDirectory
				+ File.separator +  Constants.IRFileFolderNames.METAGENIMICACTOR_DIRECTORY.getValue());
		logger.info("AnalysisMetagenomicsActorDir path : " + analysisMetagenomicsActorDir.getAbsolutePath());
		// This is a comma-separated list of extensions, defaulting to ".txt" when the property is
		// not set.
		String[] allowedExt = VERSION_PROPERTIES.getProperty("allowedExtensions.analysis.metagenomic.directory",".txt")
				.toString().split(",");
		logger.info("allowedExt ======" + allowedExt.length);
    	// The actor folder is fetched from EasyStorage only when it is absent locally and exists
    	// there. Otherwise nothing is copied, but the empty results folder still remains.
    	if(!analysisMetagenomicsActorDir.exists()){
			EasyStorage storage = getEasyStorage(container,userGroupDAO);
        	if(storage.directoryExists(analysisMetagenomicsActorDir)){
        		storage.retrieveDirectory(analysisMetagenomicsActorDir);
        	}
    	}
    	
		if (analysisMetagenomicsActorDir.exists()) {
			logger.info("Inside analysisMetagenomicsActorDir.exists()");
			MetagenomicsIOFileFilter fileFilter = new MetagenomicsIOFileFilter();
			fileFilter.setDirectory(true);
			fileFilter.setEndsWithStrings(allowedExt);
			List<File> files = new ArrayList<>();
			addFilesWithFilter(fileFilter, files, analysisMetagenomicsActorDir);
			if (files != null) {
				logger.info("Found files with given extensions in " + analysisMetagenomicsActorDir.getAbsolutePath());
				for (File file : files) {
					Path source = Paths.get(file.getAbsolutePath());
					logger.info("source path " + file.getAbsolutePath());
					File targetFile = new File(metaGenomicDir, file.getName());
					Path target = Paths.get(targetFile.getAbsolutePath());
					logger.info("target path " + target.toString());
					Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
					logger.info("File copied successfully");
				}

			}
		}
		logger.info("metaGenomicDir created successfully " + metaGenomicDir.getAbsolutePath());

	}
	/**
	 * The zip is first written inside sourceDir and then copied to its target. Deleting sourceDir
	 * afterwards also removes that temporary zip.
	 */
	private void generateZipFile(File sourceDir, File zipFile) throws IOException {
		logger.info("Inside generateZipFile");
		logger.info("Producing zip file at " + zipFile.getAbsolutePath());
		AppZip appZip = new AppZip(sourceDir.getAbsolutePath());
		// The file list is gathered before the temporary zip is written into the same folder.
		appZip.generateFileList(sourceDir);
		File tempZipFile = new File(sourceDir + File.separator + zipFile.getName());
		appZip.zipIt(tempZipFile.getAbsolutePath());
		logger.info("Zip file creation successful " + tempZipFile.getAbsolutePath());
		// copy the zip file to its target location
		if(null!=zipFile.getParentFile() && !zipFile.getParentFile().exists()){
			logger.info("Creating QC_Bundle directory/file as does not exists:"+zipFile.getParentFile());
			zipFile.getParentFile().mkdirs();
		}
		Path source = Paths.get(tempZipFile.getAbsolutePath());
		Path target = Paths.get(zipFile.getAbsolutePath());
		logger.info("copying " + tempZipFile.getAbsolutePath() + "  to " + zipFile.getAbsolutePath());
		Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
		logger.info("Deleting the source folder");
		delete(sourceDir);
		logger.info("Deleted the source folder");
		logger.info("Finished generateZipFile");
	}
	/* Creates user/org directory under temp dir if emailId for external reference is not present*/
	
	public String makezipParentDir(String parentDirPath, String childDirName,String emailId) throws Exception {
		logger.info("Inside makezipParentDir(String parentDirPath, String childDirName,String emailId)");
		String zipParentDir = "";
		logger.info("building path like..  /mnt/scratch/temp/Org_name/Analysis_Downloads/UUID/");
		List<String> directoryNames = new ArrayList<String>();
		directoryNames.add("temp");
		logger.info("EmailId is "+emailId);

		// Without an emailId, the path includes the requesting user's organization name, with
		// spaces replaced by "_". External requests, which do carry an emailId, skip that level.
		if (null == emailId) {
			logger.info("EmailId is null");
            AuthenticatedUser requestor = Util.getRequestor();
            User user = userDAO.getUserById(requestor.getId());UserGroup organization = userGroupDAO.getById(UserGroup.class, user.getOrganizationId());
            String orgFolderName = organization.getGroupName().replace(" ", "_");
            directoryNames.add(orgFolderName);
		}
		else {
			logger.info("EmailId is not null i.e external download request");
		}
		directoryNames.add(Constants.IRFileFolderNames.ANALYSIS_DOWNLOADS.getValue());
		directoryNames.add(UUID.randomUUID().toString());
		logger.info("Calling makeDirectoriesAndGetAbsolutePath with parent dir "+parentDirPath);
		zipParentDir = Util.makeDirectoriesAndGetAbsolutePath(parentDirPath, directoryNames);
		logger.info("Done makeDirectoriesAndGetAbsolutePath with zip dir "+zipParentDir);
		
		logger.info("Finished makezipParentDirzip, directory created successfully " + zipParentDir);
		return zipParentDir;
	}
	/**
	 * Returns generatedFiles with the VCF and full TSV of every variome added. Files that already
	 * exist are added as they are. Only missing ones are exported with the filter.
	 */
	private List<File> generateVariantsFile(String applicationType, String sampleRelation, List<Variome> variomes,
			Filter filter, List<File> generatedFiles, List<Specimen> samples, String variantsDir) throws Exception {
		logger.info("generateVariantsFile::variomes.size():"+variomes.size());
		logger.info("generateVariantsFile::samples.size():"+samples.size());
		String combinedSampleName = "";
		// For DNA/RNA, or DNA with a paired tumor-normal relation, all sample names are joined
		// with "_" into one folder name. For example, "Tumor A" and "Normal B" give
		// "Tumor_A_Normal_B".
		if (null != applicationType && !applicationType.isEmpty()
				&& (applicationType.equalsIgnoreCase(Constants.GRWorkflowApplicationTypes.DNA_RNA.getValue())
						|| (null != sampleRelation && !sampleRelation.trim().isEmpty()
								&& applicationType.equalsIgnoreCase(Constants.GRWorkflowApplicationTypes.DNA.getValue())
								&& sampleRelation
										.equalsIgnoreCase(Constants.WorkflowSampleRelation.PAIRED_TUMOR_NORMAL.getValue())))) {
			for (int i = 0; i < samples.size(); i++) {
				Specimen sp = samples.get(i);
				combinedSampleName = combinedSampleName + sp.getName();
				if (i != samples.size() - 1) {
					combinedSampleName = combinedSampleName + "_";
				}
			}
			combinedSampleName = combinedSampleName.replaceAll(" ", "_");
		}
		Map<Variome, List> variomeVcfFullTsvListMap = new HashMap<Variome, List>();
		for (int i = 0; i < variomes.size(); i++) {
			List<File> vcfFullTsvFilesList = new ArrayList<File>();
			Variome variome = variomes.get(i);
			// Variome i is paired with sample i, so samples needs at least as many entries as
			// variomes.
			String sampleName = samples.get(i).getName();
			sampleName = sampleName.replaceAll(" ", "_");
			File sampleDir = null;
			if (!combinedSampleName.trim().isEmpty()) {
				sampleDir = new File(variantsDir + File.separator + combinedSampleName);
			} else {
				sampleDir = new File(variantsDir + File.separator + sampleName);
			}
			sampleDir.mkdir();
			// Only DNA/RNA also uses the combined name for the file names. Paired tumor-normal
			// keeps per-sample file names inside the combined folder.
			if (null != applicationType && !applicationType.isEmpty()
					&& applicationType.equalsIgnoreCase(Constants.GRWorkflowApplicationTypes.DNA_RNA.getValue())) {
				sampleName = combinedSampleName;
			}
			File vcfFile = new File(sampleDir + File.separator + sampleName + ".vcf");
			if (!vcfFile.exists()) {
				logger.info("Creating VCF file as it does not exist:"+vcfFile.getAbsolutePath());
				vcfFullTsvFilesList.add(vcfFile);
			} else {
				generatedFiles.add(vcfFile);
			}
			File fullTSVFile = new File(
					sampleDir + File.separator + sampleName + "-full" + ".tsv");
			if (!fullTSVFile.exists()) {
				logger.info("Creating full TSV file as it does not exist:"+fullTSVFile.getAbsolutePath());
				vcfFullTsvFilesList.add(fullTSVFile);
			} else {
				generatedFiles.add(fullTSVFile);
			}
			// The map is keyed by variome, so a variome that equals an earlier one replaces that
			// earlier file list. Export order follows the HashMap, not the list.
			variomeVcfFullTsvListMap.put(variome, vcfFullTsvFilesList);
		}
		if (variomeVcfFullTsvListMap != null && !variomeVcfFullTsvListMap.isEmpty()) {
			List<File> exportedVcfTsvFilesList = new ArrayList<File>();
			for (Variome variome : variomeVcfFullTsvListMap.keySet()) {
				// When both files already exist, the list passed here is empty.
				variome.exportWithFilter(variomeVcfFullTsvListMap.get(variome), filter);
				exportedVcfTsvFilesList.addAll(variomeVcfFullTsvListMap.get(variome));
			}
			generatedFiles.addAll(exportedVcfTsvFilesList);
		}
		logger.info("generateVariantsFile::generatedFiles.size():"+generatedFiles.size());
		return generatedFiles;
	}
/**
 * Copies the final report PDF of the container into the given directory, named after the container.
 */
private List<File> generateFinalReportFiles(List<File> generatedFiles, File finalReportDir, Container container,
		String userId) throws IOException {
	try {
		Set<ConversionOptions> conversionOptions = new HashSet<ConversionOptions>();
		conversionOptions.add(ConversionOptions.IGNORE_ACTIONS_CONVERSION);
		AnalysisReportFile analysisReportFile = getAnalysisReportFile(container, userId, conversionOptions);
		logger.info("Start copying final report...");
		// Only plain spaces are replaced, so "My Run" becomes My_Run.pdf and tabs or other
		// whitespace stay as they are.
		String containerName = container.getName().replaceAll(" ", "_");
		File reportFile = new File(finalReportDir, containerName + ".pdf");
		// The report file's id is used directly as its file system path.
		File analysisReportSourceFile = new File(analysisReportFile.getId());
		// Retrieval failures are only logged. The copy below then decides: if the report is
		// neither local nor retrieved, Files.copy throws NoSuchFileException, which lands in the
		// generic catch as FATAL_ERROR.
		try {
			EasyStorage easyStorage = getEasyStorage(container, userGroupDAO);
			easyStorage.retrieveFile(analysisReportSourceFile);
		} catch (FileNotFoundException e) {
			logger.warn("No final report file found: " + analysisReportSourceFile.getPath());
		} catch (AmazonS3Exception e) {
			logger.warn("At S3, No final report file found: " + analysisReportSourceFile.getPath());
		} catch (Exception e) {
			logger.error("ERROR while retriving the final report file from EasyStorage", e);
		}
		Path finalReportSourceFilePath = Paths.get(analysisReportSourceFile.getAbsolutePath());
		Path finalReportTargetFilePath = Paths.get(reportFile.getAbsolutePath());
		logger.info("finalReportSourceFilePath: " + finalReportSourceFilePath + " \nfinalReportTargetFilePath: "
				+ finalReportTargetFilePath);
		Files.copy(finalReportSourceFilePath, finalReportTargetFilePath, StandardCopyOption.REPLACE_EXISTING);
		logger.info("End copying final report...");
		// Reached only after a successful copy, so a failed step leaves the list unchanged. The
		// entry added is the source path, not the copy in finalReportDir.
		generatedFiles.add(new File(analysisReportFile.getId()));
	} catch (GRDatabaseException e) {
		logger.error(e, e);
		Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
	} catch (GREntityNotFoundException e) {
		logger.error(e, e);
		Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
	} catch (Exception e) {
		logger.error(e, e);
		Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
	}
	return generatedFiles;
}
/**
 * Builds the QC bundle zip file for the primary analysis of the given container.
 * 
 * @param container
 * @param samples
 * @param relations
 * @param specimenRelationMap
 * @return the QC bundle zip file
 * @throws IOException
 * @throws GRDatabaseException
 * @throws GREntityNotFoundException
 * @throws Exception
 */
public File generateZipFolderForQC(Container container, List<Specimen> samples, List<String> relations,
		Map<String, Specimen> specimenRelationMap) throws IOException, GRDatabaseException,
		GREntityNotFoundException, Exception {
	logger.info("Inside generateZipFolderForQC");

	// 1. Resolve the output directory and the zip file location
	com.taldetec.ngs.ver.entities.Analysis primaryAnalysis = containerDAO
			.getPrimaryAnalysis(container.getId());

	File outputDirectory = new File(primaryAnalysis.getFilePath());

	outputDirectory.getParentFile();
	// The zip goes next to the analysis folder, under <parent of analysis
	// path>/ANALYSIS_DOWNLOADS/QC_BUNDLE. A container named "Run 7" yields Run_7_ followed by the
	// QC_BUNDLE value and .zip.
	String zipParentDir = outputDirectory.getParent() + File.separator
			+ Constants.IRFileFolderNames.ANALYSIS_DOWNLOADS.getValue()
			+ File.separator + Constants.IRFileFolderNames.QC_BUNDLE.getValue();

	String containerName = container.getName();
	String zipFileName = containerName.replaceAll(" ", "_") + "_"
			+ Constants.IRFileFolderNames.QC_BUNDLE.getValue() + ".zip";

	// Create the zip file
	File targetZipFile = new File(zipParentDir, zipFileName);
	// Creates the QC_BUNDLE folder so the zip can be written into it later.
	targetZipFile.getParentFile().mkdirs();
	logger.info("zip file absolute path is "+targetZipFile.getAbsolutePath());

	if (null != primaryAnalysis) {
		String analysisDirectory = primaryAnalysis.getFilePath();

		File sourceDir = null;
		ionReporter_properties = getIonReporterProperties();
		String scratchDir = ionReporter_properties.getProperty("scratch.dir");
		logger.info("Scratch Dir is :"+scratchDir);
		// With scratch.dir configured, the bundle is staged under the path from makezipParentDir
		// for this container id. Otherwise it is staged in a SOURCE folder beside the zip.
		if (null != scratchDir) {
			String scratchPath = makezipParentDir(scratchDir,
					container.getId(), null);
			sourceDir = new File(scratchPath);
		} else {
			sourceDir = new File(zipParentDir,
					Constants.IRFileFolderNames.SOURCE.getValue());
			sourceDir.mkdirs();
		}
		

		File qcDir = new File(sourceDir, Constants.IRFileFolderNames.QC.getValue());

		sourceDir.mkdirs();
		qcDir.mkdirs();
		logger.info("Source Dir : "+sourceDir.getAbsolutePath());
		logger.info("QC Dir : "+qcDir.getAbsolutePath());
		
		// A fresh list is passed and its result is dropped. The zip is built from whatever sits
		// under sourceDir, so every file must be written inside qcDir to be bundled.
		generateQCFiles(container, samples, relations, specimenRelationMap,
				analysisDirectory, new ArrayList<File>(), qcDir);
		generateZipFile(sourceDir, targetZipFile);
	}
	logger.info("Finished generateZipFolderForQC");
	return targetZipFile;
}

public File getMAPDSourceFile(Container container, String analysisDirectory){
	File mapdSourceFile = null;
	Properties serverProperties = VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME);
	String mapdFilePath = serverProperties.getProperty("mapd.filepath");

	// Path of the mapd file inside the analysis directory
	String fullMapdFilePath = analysisDirectory + File.separator + mapdFilePath;

	mapdSourceFile = new File(fullMapdFilePath);

	// If the file is not present locally, retrieve it from EasyStorage
	if (!mapdSourceFile.exists()) {
		try {
			EasyStorage easyStorage = getEasyStorage(container, userGroupDAO);
			easyStorage.retrieveFile(mapdSourceFile);
		} catch (FileNotFoundException e) {
			logger.warn("No MAPD source file found: " + mapdSourceFile.getPath());
		} catch (AmazonS3Exception e) {
			logger.warn("At S3, No MAPD source file found: " + mapdSourceFile.getPath());
		} catch (Exception e) {
			logger.error("ERROR while retriving the MAPD file from EasyStorage", e);
		} 
	}
	logger.info("mapdSourceFile absolute filepath :"+mapdSourceFile.getAbsolutePath());
	return mapdSourceFile;
}



public File getTotalMappedFusionPanelReadsFile(Container container, String analysisDirectory) {
	File fusionPanelReadsFile = null;
	
	Properties serverProperties = VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME);
	String fusionPanelReadsFilePath = serverProperties.getProperty("totalMappedFusionPanelReads.filepath");
	
	// Path of the fusion panel reads file inside the analysis directory
	String completeFusionPanelReadsFilePath = analysisDirectory + File.separator + fusionPanelReadsFilePath;

	fusionPanelReadsFile = new File(completeFusionPanelReadsFilePath);

	// If the file is not present locally, retrieve it from EasyStorage
	if (!fusionPanelReadsFile.exists()) {
		try {
			EasyStorage easyStorage = getEasyStorage(container, userGroupDAO);
			easyStorage.retrieveFile(fusionPanelReadsFile);
		} catch (FileNotFoundException e) {
			logger.warn("No fusion panel reads file found: " + fusionPanelReadsFile.getPath());
		} catch (AmazonS3Exception e) {
			logger.warn("At S3, No fusion panel reads file found: " + fusionPanelReadsFile.getPath());
		} catch (Exception e) {
			logger.error("ERROR while retriving the fusionPanelReadsFile file from EasyStorage", e);
		} 
	}
	logger.info("fusionPanelReadsFile absolute filepath :"+fusionPanelReadsFile.getAbsolutePath());
	return fusionPanelReadsFile;
}

private List<File> generateMAPDandTotalFusionPanelFiles(Container container,
		String analysisDirectory, File targetQCDir, List<File> generatedFiles) throws IOException {
	
	File mapdSourceFile = getMAPDSourceFile(container, analysisDirectory);
	
	File fusionPanelReadsFile = getTotalMappedFusionPanelReadsFile(container, analysisDirectory);
	
	// Each file is copied only if it exists, keeping its own name inside the target QC folder.
	// REPLACE_EXISTING lets a rerun overwrite an earlier copy.
	if(mapdSourceFile.exists()){
		Path targetQCDirPath = Paths.get(targetQCDir.getAbsolutePath() + File.separator
				+ mapdSourceFile.getName());
		
		Path MAPDFilePath = Paths.get(mapdSourceFile.getAbsolutePath());
		logger.info("MAPDFilePath: " + MAPDFilePath);
		logger.info("targetQCDirPath: " + targetQCDirPath);
		Files.copy(MAPDFilePath, targetQCDirPath, StandardCopyOption.REPLACE_EXISTING);
		generatedFiles.add(new File(targetQCDirPath + ""));
		logger.info("Copied "+mapdSourceFile.getName()+" file to " + targetQCDirPath);
	}
	
	if(fusionPanelReadsFile.exists()){
		Path targetQCDirPath = Paths.get(targetQCDir.getAbsolutePath() + File.separator
				+ fusionPanelReadsFile.getName());
		
		Path fusionPanelReadsFilePath = Paths.get(fusionPanelReadsFile.getAbsolutePath());
		logger.info("fusionPanelReadsFilePath: " + fusionPanelReadsFilePath);
		logger.info("targetQCDirPath: " + targetQCDirPath);
		Files.copy(fusionPanelReadsFilePath, targetQCDirPath, StandardCopyOption.REPLACE_EXISTING);
		generatedFiles.add(new File(targetQCDirPath + ""));
		logger.info("Copied "+fusionPanelReadsFile.getName()+" file to " + targetQCDirPath);
	}
	  
	return generatedFiles;
}



private List<File> generateQCFiles(Container conatiner, List<Specimen> samples, 
		List<String> relations, Map<String, Specimen> specimenRelationMap, String analysisDirectory,
		List<File> generatedFiles, File targetQCDir) throws IOException {
	logger.info("Inside generateQCFiles");
	
	File ouputDir = new File(analysisDirectory);
	// The analysis QC folder is a sibling of the analysis directory, named by the lowercase QC
	// value.
	File qcDirectory = new File(ouputDir.getParent() + File.separator
			+ Constants.IRFileFolderNames.QC.getValue().toLowerCase());

	logger.info("Analysis QC directory path is :: " + qcDirectory.getAbsolutePath());
	logger.info("target QC directory path :: " + targetQCDir.getAbsolutePath());
	File[] listFiles = null;
	CustomIOFileFilter fileFilter = new CustomIOFileFilter();
	fileFilter.setFindDirectories(true);


	// Variome stats
	fileFilter.setContainsString(Constants.IRFileFolderNames.ANNOTATOR_ACTOR.getValue());

	File sampleDir = null;
	
	// A missing QC folder is fetched from EasyStorage. Errors are only logged, because the
	// exists() check below decides whether any QC files are added.
	if(!qcDirectory.exists()){
		try {
			EasyStorage easyStorage = getEasyStorage(conatiner, userGroupDAO);
			easyStorage.retrieveDirectory(qcDirectory);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	// Everything below, including the report PDF and instrument QC files, is added only when the
	// QC folder exists locally or was retrieved.
	if (qcDirectory.exists()) {
		Set<String> relationsSet = specimenRelationMap.keySet();
		
		// The filter is set to directories whose names relate to the ANNOTATOR_ACTOR value. It is
		// reused with STATS_ACTOR further down, so the order of these two passes matters.
		listFiles = qcDirectory.listFiles(fileFilter);
		// Get all variome stats files
		if (null != listFiles && listFiles.length > 0) {
			int i = 0;
			for (File file : listFiles) {
				logger.info("Folder name is:"+file.getName());
				Specimen specimen = null;
				// Matching is a case-insensitive substring test and the first hit in the key set's
				// iteration order wins. If one relation name contains another, which specimen is
				// chosen depends on that order.
				for(String relation: relationsSet){
					logger.info("Relation is:"+relation);
					if(file.getName().toLowerCase().contains(relation.toLowerCase())){
						logger.info("Found folder "+file.getName()+" for relation name :"+relation);
						specimen = specimenRelationMap.get(relation);
						break;
					}
				}
				
				File qcVariomeStats = new File(file.getAbsoluteFile(),
						Constants.IRFileFolderNames.VARIOME_STATS.getValue());
				
				// Folders without a variome stats file create no sample folder and do not advance
				// i.
				if (qcVariomeStats.exists()) {
					String sampleName = "";
					if(null != specimen){
						sampleName = specimen.getName();
					}else{
						// When no relation key matches the folder name, the sample is taken by
						// position: i counts only earlier folders that had a variome stats file,
						// so samples must hold an entry at that index.
						sampleName = samples.get(i).getName();
					}
					// Spaces become underscores for the folder name, so two samples whose names
					// differ only by space versus underscore share one folder. Their files then
					// overwrite each other.
					String sampleNameWithoutSpaces = sampleName.replaceAll(" ", "_");
					logger.info("sampleNameWithoutSpaces " + sampleNameWithoutSpaces);
					sampleDir = new File(targetQCDir, sampleNameWithoutSpaces);
					sampleDir.mkdirs();
					logger.info("sample directory created at :: " + sampleDir.getAbsolutePath());
					File annotatorActorDir = new File(sampleDir + File.separator
							+ Constants.IRFileFolderNames.ANNOTATOR_ACTOR.getValue());
					annotatorActorDir.mkdirs();
					File qcFile = new File(annotatorActorDir, qcVariomeStats.getName());
					logger.info("created annotatorActorDir for qc package " + annotatorActorDir.getAbsolutePath());
					Path source = Paths.get(qcVariomeStats.getAbsolutePath());
					Path target = Paths.get(qcFile.getAbsolutePath());
					logger.info("copying " + qcVariomeStats.getAbsolutePath() + "  to " + qcFile.getAbsolutePath());
					Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
					generatedFiles.add(qcFile);
					i++;
				}
				
			}
		}

		// Stats actor files
		fileFilter.setContainsString(Constants.IRFileFolderNames.STATS_ACTOR.getValue());
		// Rescans the same QC folder for stats actor directories.
		listFiles = qcDirectory.listFiles(fileFilter);
		if (null != listFiles && listFiles.length > 0) {
			int i = 0;
			File statsActorDir = null;
			for (File file : listFiles) {
				Specimen specimen = null;
				for(String relation: relationsSet){
					logger.info("Relation is:"+relation);
					if(file.getName().toLowerCase().contains(relation.toLowerCase())){
						logger.info("Found folder "+file.getName()+" for relation name :"+relation);
						specimen = specimenRelationMap.get(relation);
						break;
					}
				}
				
				String sampleName = "";
				if(null != specimen){
					sampleName = specimen.getName();
				}else{
					// Here i advances for every stats actor folder, matched or not, so the
					// positional fallback lines up with folder order rather than with the variome
					// loop above.
					sampleName = samples.get(i).getName();
				}
				String sampleNameWithoutSpaces = sampleName.replaceAll(" ", "_");
				logger.info("sampleNameWithoutSpaces " + sampleNameWithoutSpaces);
				sampleDir = new File(targetQCDir, sampleNameWithoutSpaces);
				sampleDir.mkdirs();
				logger.info("sample directory created at :: " + sampleDir.getAbsolutePath());
				
				statsActorDir = new File(sampleDir + File.separator
						+ Constants.IRFileFolderNames.STATS_ACTOR.getValue());
				statsActorDir.mkdirs();
				logger.info("created statsActorDir for qc package " + statsActorDir.getAbsolutePath());

				// Targeted Coverage files.
				File analysisStatisticsFile = new File(file.getAbsoluteFile(),
						Constants.IRFileFolderNames.ANALYSIS_LOW_NO_COVERAGE_STATISTICS
								.getValue());
				// Each of the four coverage statistics files is copied only if present, so a
				// sample folder can hold any subset of them.
				if (analysisStatisticsFile.exists()) {
					File statisticsFile = new File(statsActorDir, analysisStatisticsFile.getName());
					logger.info("created statsActorDir for qc package " + statisticsFile.getAbsolutePath());
					Path source = Paths.get(analysisStatisticsFile.getAbsolutePath());
					Path target = Paths.get(statisticsFile.getAbsolutePath());
					logger.info("copying analysisStatisticsFile" + analysisStatisticsFile.getAbsolutePath() + "  to "
							+ statisticsFile.getAbsolutePath());
					Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
					generatedFiles.add(statisticsFile);
				}

				// Hotspot Coverage files.
				File hospotStatisticsFile = new File(file.getAbsoluteFile(),
						Constants.IRFileFolderNames.HOTSPOT_LOW_NO_COVERAGE_STATISTICS
								.getValue());
				if (hospotStatisticsFile.exists()) {
					File statisticsFile = new File(statsActorDir, hospotStatisticsFile.getName());
					logger.info("created statsActorDir for qc package hospotStatisticsFile "
							+ statisticsFile.getAbsolutePath());
					Path source = Paths.get(hospotStatisticsFile.getAbsolutePath());
					Path target = Paths.get(statisticsFile.getAbsolutePath());
					logger.info("copying hospotStatisticsFile" + hospotStatisticsFile.getAbsolutePath() + "  to "
							+ statisticsFile.getAbsolutePath());
					Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
					generatedFiles.add(statisticsFile);
				}
				
				// Amplicon level coverage files.
				File genesStatisticsFile = new File(file.getAbsoluteFile(),
						Constants.IRFileFolderNames.AMPLICON_LOW_NO_COVERAGE_STATISTICS.getValue());
				if (genesStatisticsFile.exists()) {
					File statisticsFile = new File(statsActorDir, genesStatisticsFile.getName());
					logger.info("created statsActorDir for qc package hospotStatisticsFile "
							+ statisticsFile.getAbsolutePath());
					Path source = Paths.get(genesStatisticsFile.getAbsolutePath());
					Path target = Paths.get(statisticsFile.getAbsolutePath());
					logger.info("copying genesStatisticsFile" + genesStatisticsFile.getAbsolutePath() + "  to "
							+ statisticsFile.getAbsolutePath());
					Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
					generatedFiles.add(statisticsFile);
				}

				// Gene level coverage files.
				File ampliconStatisticsFile = new File(file.getAbsoluteFile(),
						Constants.IRFileFolderNames.GENES_LOW_NO_COVERAGE_STATISTICS.getValue());
				if (ampliconStatisticsFile.exists()) {
					File statisticsFile = new File(statsActorDir, ampliconStatisticsFile.getName());
					logger.info("created statsActorDir for qc package ampliconStatisticsFile "
							+ statisticsFile.getAbsolutePath());
					Path source = Paths.get(ampliconStatisticsFile.getAbsolutePath());
					Path target = Paths.get(statisticsFile.getAbsolutePath());
					logger.info("copying ampliconStatisticsFile" + ampliconStatisticsFile.getAbsolutePath() + "  to "
							+ statisticsFile.getAbsolutePath());
					Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
					generatedFiles.add(statisticsFile);
				}

				i++;
			}
		}

		/* Report PDF file - Start */
		logger.info("Adding qc files as qc folder for analysis exists");

		includeQCReportPDF(conatiner,generatedFiles, targetQCDir);
		/* Report PDF file - End */

		
		includeDiffCoverageSegFile(ouputDir,conatiner,generatedFiles,targetQCDir);

		/* Copy the instrument QC files into the TS run reports folder - Start */
		for(int i=0; i< samples.size(); i++){
			File tsRunReportDir = new File(sampleDir, Constants.IRFileFolderNames.TS_RUN_REPORTS.getValue());
			tsRunReportDir.mkdirs();
			logger.info("tsRunReportDir directory created "+tsRunReportDir.getAbsolutePath());
	
			Set<SpecimenReadset>  readSets =  samples.get(i).getReadsetLI();
			if(readSets != null && readSets.size() > 0){
				// Where each instrument QC file has already been copied, so it is copied only once
				Map<String,String> locationMap = new HashMap<String,String>();
				for(SpecimenReadset readSet : readSets){
					String instrumentQCFilePath = readSet.getInstrumentQCFilePath();
					if(instrumentQCFilePath != null){
						logger.info("InstrumentQCFilePath:"+instrumentQCFilePath);
						File originalQCFile = new File(instrumentQCFilePath);
						
						// A recorded path that no longer exists on disk is skipped with a warning
						// rather than failing the bundle.
						if(originalQCFile.exists()){
							// Each read set gets its own folder named by its file name under the
							// TS run reports folder.
							File readSetDir = new File(tsRunReportDir, readSet.getFileName());
							readSetDir.mkdirs();
							if(locationMap.get(instrumentQCFilePath) != null){
								File readmeFile = new File(readSetDir,"Readme.txt");
								// FileWriter truncates, so an existing Readme.txt in this read set
								// folder is replaced, not appended to.
								BufferedWriter bw = new BufferedWriter(new FileWriter(readmeFile));
								bw.write("Instrument QC file is located at "+locationMap.get(instrumentQCFilePath));
								bw.close();
								generatedFiles.add(readmeFile);
							}else{	
								File targetInstrumentQCFile = new File(readSetDir, originalQCFile.getName());
								Path source = Paths.get(instrumentQCFilePath);
								Path target = Paths.get(targetInstrumentQCFile.getAbsolutePath());
								logger.info("copying " + instrumentQCFilePath + "  to "
										+ targetInstrumentQCFile.getAbsolutePath());
								Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
								generatedFiles.add(targetInstrumentQCFile);
								locationMap.put(instrumentQCFilePath, targetInstrumentQCFile.getAbsolutePath());
							}
						}else{
							logger.warn("Instrument QC File does not exist at :"+instrumentQCFilePath);
						}
					}else{
						logger.info("null InstrumentQCFilePath for readSet : "+readSet.getId());
					}
				}
			}
		}
	}else{
		logger.info("Could not add qc files as qc folder does not exist for this analysis at analysisDir  :"+analysisDirectory);
	}
	logger.info("Finished generateQCFiles");
	return generatedFiles;
}
    /**
     * Copies CnvActor-00/diffCoverage.seg from the analysis output into targetQCDir and appends
     * the copy to generatedFiles. Each missing piece is fetched from storage, and every retrieval
     * error is only logged, so an absent file leaves generatedFiles unchanged and nothing is
     * thrown. Only the final copy can raise IOException.
     */
    private void includeDiffCoverageSegFile(File analysisOuteputDir, Container container, List<File> generatedFiles, File targetQCDir) throws IOException {
        logger.info("Adding the diffCoverageSegFile in QC folder");
        File cnvActorDirectory = new File(analysisOuteputDir + File.separator + "CnvActor-00");
        // The directory is fetched before the file inside it. If it is still absent after the
        // attempt, the file lookup below is skipped entirely.
        if (!cnvActorDirectory.exists()) {
            try {
                EasyStorage storage = getEasyStorage(container, userGroupDAO);
                storage.retrieveFile(cnvActorDirectory);
            } catch (FileNotFoundException e) {
                logger.error("No cnvActorDirectory found: " + cnvActorDirectory.getPath());
        	} catch (AmazonS3Exception e) {
                logger.error("At S3, cnvActorDirectory found: " + cnvActorDirectory.getPath());
            } catch (Exception e) {
                logger.error("ERROR while retriving the cnvActorDirectory from EasyStorage", e);
            }
        }
        if (cnvActorDirectory.exists()) {
            File diffCoverageSegFile = new File(cnvActorDirectory,"diffCoverage.seg");
            if (!diffCoverageSegFile.exists()) {
                try {
                    EasyStorage storage = getEasyStorage(container, userGroupDAO);
                    storage.retrieveFile(diffCoverageSegFile);
                } catch (FileNotFoundException e) {
                    logger.error("No diffCoverageSegFile found: " + diffCoverageSegFile.getPath());
            	} catch (AmazonS3Exception e) {
                    logger.error("At S3, diffCoverageSegFile found: " + diffCoverageSegFile.getPath());
                } catch (Exception e) {
                    logger.error("ERROR while retriving the diffCoverageSegFile from EasyStorage", e);
                }
            }
            // Re-checking exists() is what decides the outcome, because a failed retrieval above
            // does not stop the flow.
            if (diffCoverageSegFile.exists()) {
                File copydiffCoverageSegFile = new File(targetQCDir,"diffCoverage.seg");
                Path source = Paths.get(diffCoverageSegFile.getAbsolutePath());
                Path target = Paths.get(copydiffCoverageSegFile.getAbsolutePath());
                Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
                generatedFiles.add(copydiffCoverageSegFile);
            }
        }
    }
    /**
     * Storage is opened as the container's creator within the container's organization, not as the
     * caller. This throws if the organization id has no matching group.
     */
    public EasyStorage getEasyStorage(Container container, UserGroupDAO userGroupDAO) throws GRDatabaseException,GREntityNotFoundException {
        String organizationId = container.getOrganizationId();
        UserGroup organization = userGroupDAO.getById(UserGroup.class, organizationId);
        String userName = container.getCreatedBy();
        return ezStorageWrapper.getEasyStorage(userName, organization.getGroupName());  
    }
    /**
     * The QC PDF is generated per call and copied into the bundle. The original is where
     * getQCReportFile keeps the analysis's QC report: only its local copy of a file in the store is
     * deleted afterwards (a pass-through store keeps it). A null result is logged and the bundle
     * goes without the PDF.
     */
    private void includeQCReportPDF(Container container, List<File> generatedFiles, File targetQCDir) throws IOException {
        logger.info("Start - Including QCReport.pdf in bundle");
        File originalpdfFile = qcReportHelper.populateQCReportPDF(container);
        if(null != originalpdfFile ) {
	        File copyOfPDF = new File(targetQCDir, originalpdfFile.getName());
	        Path source = Paths.get(originalpdfFile.getAbsolutePath());
	        Path target = Paths.get(copyOfPDF.getAbsolutePath());
	        Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
	        generatedFiles.add(copyOfPDF);
	        try {
	        	getEasyStorage(container, userGroupDAO).deleteDownloadedFiles(new File[] {originalpdfFile});
	        } catch (GRDatabaseException | GREntityNotFoundException e) {
	        	throw new IOException(e);
	        }
        } else {
        	logger.error("QCReport.pdf is null. Failed to include QCReport pdf in analyis results bundle");
        }
        logger.info("Finish - Including QCReport.pdf in bundle");
	}
    @SuppressWarnings("unused")
	private List<File> generateWorkflowSettingsFiles(Container container, List<File> generatedFiles, File workflowSettingsDir, String analysisDirPath, File analysisSettingsFile) throws Exception {
        File moduleConfigurationDir = new File(workflowSettingsDir, Constants.IRFileFolderNames.MODULE_CONFIGURATION_FILES.getValue());
        moduleConfigurationDir.mkdir();

        File targetSeconadaryDir = new File(moduleConfigurationDir, Constants.IRFileFolderNames.SECONDARY.getValue());
        targetSeconadaryDir.mkdirs();

        File targetTertiaryDir = new File(moduleConfigurationDir, Constants.IRFileFolderNames.TERTIARY.getValue());
        targetTertiaryDir.mkdirs();

        File analysisOutPutDir = new File(analysisDirPath);
        // The secondary and tertiary folders are siblings of the analysis output directory, not
        // children of it.
        File secondaryDir = new File(analysisOutPutDir.getParent() + File.separator + Constants.IRFileFolderNames.SECONDARY.getValue());
        // Records whether the folder came from storage, so that only a retrieved copy is deleted
        // afterwards and a folder that was already local is left in place.
        boolean secondaryDirFromS3 = false;
        if(!secondaryDir.exists()) {
        	logger.info("start generateWorkflowSettingsFiles Secondary from S3");
        	// Retrieve the secondary directory from storage when it is not present locally.
        	EasyStorage storage = getEasyStorage(container, userGroupDAO);
        	if(storage.directoryExists(secondaryDir)) {
        		storage.retrieveDirectory(secondaryDir);
        		secondaryDirFromS3 = true;
        		logger.info("retrieved generateWorkflowSettingsFiles Secondary folder from S3");
        	}
        	logger.info("end generateWorkflowSettingsFiles Secondary from S3");
        }
        if(secondaryDir.exists()) {
	        String[] files = secondaryDir.list();
	
	        if (null != files && files.length > 0) {
	            for (String fileName : files) {
	                File sourceINIFile = new File(secondaryDir, fileName);
	                File targetINIFile = new File(targetSeconadaryDir, fileName);
	                Path source = Paths.get(sourceINIFile.getAbsolutePath());
	                Path target = Paths.get(targetINIFile.getAbsolutePath());
	                // Secondary files overwrite any file of the same name already in the target.
	                Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
	                generatedFiles.add(targetINIFile);
	            }
	
	        }
	    } else {
        	logger.info("secondary directory is not present in the analysis folder");
        }
        if(secondaryDir.exists() && secondaryDirFromS3)
        	secondaryDir.delete(); // deleting the retrieved secondary directory.
        File tertiaryDir = new File(analysisOutPutDir.getParent() + File.separator + Constants.IRFileFolderNames.TERTIARY.getValue());
        boolean tertiaryDirFromS3 = false;
        if(!tertiaryDir.exists()) {
        	logger.info("start generateWorkflowSettingsFiles Tertiary from S3");
        	// Retrieve the tertiary directory from storage when it is not present locally.
        	EasyStorage storage = getEasyStorage(container, userGroupDAO);
        	if(storage.directoryExists(tertiaryDir)) {
        		storage.retrieveDirectory(tertiaryDir);
        		tertiaryDirFromS3 = true;
        		logger.info("retrieved generateWorkflowSettingsFiles Tertiary folder from S3");
        	}
        	logger.info("end generateWorkflowSettingsFiles Tertiary from S3");
        }
        if(tertiaryDir.exists()) {
	        String[] files = tertiaryDir.list();
	
	        if (null != files && files.length > 0) {
	            for (String fileName : files) {
	                File sourceINIFile = new File(tertiaryDir, fileName);
	                File targetINIFile = new File(targetTertiaryDir, fileName);
	                // Unlike secondary, a tertiary file already present in the target is kept and
	                // not added to generatedFiles a second time.
	                if (!targetINIFile.exists()) {
	                    Path source = Paths.get(sourceINIFile.getAbsolutePath());
	                    Path target = Paths.get(targetINIFile.getAbsolutePath());
	
	                    Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
	                    generatedFiles.add(targetINIFile);
	                }
	            }
	        }
	    }
        if(tertiaryDir.exists() && tertiaryDirFromS3) {
        	tertiaryDir.delete();
        }

        File presetSettingsDir = new File(workflowSettingsDir, Constants.IRFileFolderNames.ANALYSIS_SETTINGS.getValue());
        presetSettingsDir.mkdir();

        if (presetSettingsDir.exists()) {
            File infotext = new File(com.taldetec.ngs.mgc.util.VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH + File.separator);
            logger.info("name of dir :" + infotext.getName());
            // analysis_settings.txt is written only when the version path exists. Otherwise the
            // settings folder stays empty.
            if (infotext.exists()) {
                File sourcetextFile = analysisSettingsFile;
                logger.info("sourcetextFile" + sourcetextFile);

                File targettextFile = new File(presetSettingsDir, "analysis_settings.txt");

                logger.info("targettextFile" + targettextFile);
                Path source = Paths.get(sourcetextFile.getAbsolutePath());
                Path target = Paths.get(targettextFile.getAbsolutePath());

                logger.info("before copy files....");
                Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
                generatedFiles.add(targettextFile);

            }
        } else {
        	logger.info("preset setting directory is not present in the analysis folder");
        }
        return generatedFiles;
    }
    /**
     * Deletes depth-first: children first, then the directory, and only if it has become empty. A
     * child that could not be removed therefore leaves its parent in place without any error.
     */
    private void delete(File file)
            throws IOException {

        if (file.isDirectory()) {

            // directory is empty, then delete it
            if (file.list().length == 0) {

                file.delete();

            } else {

                // list all the directory contents
                String files[] = file.list();

                for (String temp : files) {
                    // construct the file structure
                    File fileDelete = new File(file, temp);

                    // recursive delete
                    delete(fileDelete);
                }

                // check the directory again, if empty then delete it
                if (file.list().length == 0) {
                    file.delete();
                }
            }

        } else {
            // if file, then delete it
            file.delete();
        }
    }
    /**
     * Soft-deletes one container. Its status is saved as DELETED before its analysis directories
     * are removed and its space credited back. If any of those steps fails, the exception is
     * rethrown after logging.
     */
    public void deleteContainer(Container container, String... participatingUserId) throws GREntityNotFoundException, GRDatabaseException, IOException, Exception {
        try {
            logger.info("Deleting container with id " + container.getId());
        	// Variome removal is best effort. A failure here is only logged, so the status change
        	// still goes through.
        	try {
        		deleteVariomesFromMongo(container);
        	} catch (Exception e) {
        		logger.error("Error finding the variome when deleting the analysis.");
        	}
            container.setStatus(Constants.ContainerStatus.DELETED.getValue());
            containerDAO.saveOrUpdate(container);
            logger.info("Soft deletion of the container with id " + container.getName() + " completed");
            // The optional participatingUserId picks whose storage and quota are used.
            freeDeletedAnalysisSpace(container, participatingUserId);
            logger.info("Space used by " + container.getId() + " is now free");
            //Have to delete shared meta data if the analysis is copied analysis
            if(container.getParentContainerId()!=null){
                logger.info("Deleting shareMetaData for id " + container.getId() );
                sharedMetaDataDAO.deleteSharedEntity(Container.class, container.getId());
            }
        } catch (GRDatabaseException e) {
            logger.error("**** deleteContainer **** GRDatabaseException Occured " + e.getMessage(), e);
            throw e;

        } catch (Exception e) {
            logger.error("**** deleteContainer **** variome delete exception Occured " + e.getMessage(), e);
            throw e;
        }

    }
    private void deleteVariomesFromMongo(Container container) {
        List<Variome> variomes = getVariomes(container);
        for(Variome variome : variomes) {
        	variome.delete();
        }
	}
    /**
     * Deletes a batch in one transaction. Each container gets either a success item or a failed
     * item. Failures other than a unique-constraint violation do not stop the remaining
     * containers.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    @LogExecutionTime
    public List<BatchResult.ItemResult<Analysis>> deleteContainers(Set<Container> containers, Set<Analysis> analyses, EasyStorage storage, User user) {
        logger.info("Start deleteContainers(Set<Container> containers) ");
        String LOGGER_ERROR_PREFACE = "Error deleteContainers(Set<Container> containers)::: ";
        List<BatchResult.ItemResult<Analysis>> items = new ArrayList<BatchResult.ItemResult<Analysis>>();
        List<BatchResult.ItemSuccessfulResult<Analysis>> succeedItems = new ArrayList<BatchResult.ItemSuccessfulResult<Analysis>>();
        List<BatchResult.ItemFailedResult<Analysis>> failedItems = new ArrayList<BatchResult.ItemFailedResult<Analysis>>();
        // Bytes that stayed on storage after an IOException. They are handed back to the
        // organization's usage once the loop has finished.
        long unDeletedUsage = 0l;
        if (null != containers && !containers.isEmpty()) {

            logger.info("incoming containers to be deleted ::: " + containers.size());
            for (Container container : containers) {
                Set<com.taldetec.ngs.ver.entities.Analysis> allAnalyses = containerDAO.getAllAnalysis(container);
                // This can be null when no entry in analyses has the container's id. The null is
                // then carried into the result item.
                Analysis analysis = getAnalysisObject(analyses, container.getId());
                try {
                    try{
                        	deleteVariomesFromMongo(container);
                        } catch (Exception e) {
                                logger.error("Error finding the variome when deleting the batch analysis,hence ignoring the exception");
                        }
                for (com.taldetec.ngs.ver.entities.Analysis entity : allAnalyses) {
                    logger.info("deleting directory for analysis " + entity.getName());
                    deleteAnalysisDirectory(entity, storage);
                }

                // The status is saved only after every analysis directory is deleted. A failed
                // directory delete therefore leaves the container not deleted.
                container.setStatus(Constants.ContainerStatus.DELETED.getValue());
                containerDAO.saveContainer(container, user);
                if(container.getParentContainerId()!=null){
                    logger.info("Deleting shareMetaData for id " + container.getId() );
                    sharedMetaDataDAO.deleteSharedEntity(Container.class, container.getId());
                }
                BatchResult.ItemSuccessfulResult<Analysis> succeedItem = new BatchResult.ItemSuccessfulResult<Analysis>(analysis);
                succeedItems.add(succeedItem);
                } catch (IOException e) {
                    String errorMessage = Util.getMessage(EConstant.GenericCodeExcpetion.IOEXCEPTION.getValue(), null, null);
                    logger.error(LOGGER_ERROR_PREFACE + errorMessage);
                    buildFailedItem(errorMessage, analysis, failedItems);
                    logger.error("IOexception occurred while deleting file " + e.getMessage());
                    // Size is measured after a partial delete, so it counts only what is still
                    // there. Containers with status FAILED are excluded from the count.
                    if (!container.getStatus().equals(Constants.AnalysisStatus.FAILED.getValue())) {
                        long usage = getAnalysisDirectorySize(allAnalyses, storage);
                        logger.info("system was unable to delete file  file size is :: " + usage);
                        unDeletedUsage += usage;
                    }
                } catch (GRUniqueConstraintViolationException e) {
                    logger.error("GRUniqueConstraintViolationException occured " + e.getMessage(), e);
                    throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION.getValue(), logger, e);
                } catch (GRDatabaseException e) {
                    String errorMessage = Util.getMessage(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), null, null);
                    logger.error(LOGGER_ERROR_PREFACE + errorMessage);
                    buildFailedItem(errorMessage, analysis, failedItems);
                } catch (GREntityNotFoundException e) {
                    String errorMessage = Util.getMessage(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), null, null);
                    logger.error(LOGGER_ERROR_PREFACE + errorMessage);
                    buildFailedItem(errorMessage, analysis, failedItems);
                } catch (Exception e) {
                    String errorMessage = Util.getMessage(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), null, null);
                    logger.error(LOGGER_ERROR_PREFACE + errorMessage);
                    buildFailedItem(errorMessage, analysis, failedItems);
                }
            }

        }
        if (unDeletedUsage != 0) {
            try {
                logger.info("undeleted usage which needs to be reverted back from system is  :: " + unDeletedUsage);
                // The false flag sends the undeleted bytes back to the organization's usage. A
                // failure here is logged and does not affect the returned items.
                organizationServiceHelper.setOrganizationDataUsage(user, unDeletedUsage, false);
                logger.info("undeleted usage reverted back from system is  :: " + unDeletedUsage);
            } catch (GREntityNotFoundException | GRDatabaseException e) {
                logger.error("Error while reverting organization usage for undeleted usage " + unDeletedUsage);
            }
        }

        logger.info("succeedItems size " + succeedItems.size());
        logger.info("failedItems size " + failedItems.size());
        // Successful items come first, then failed ones. The input order is not preserved.
        items.addAll(succeedItems);
        items.addAll(failedItems);
        logger.info("end deleteContainers(Set<Container> containers) ");
        return items;
    }
    /**
     * Linear search by id. Returns null when nothing matches.
     */
    private Analysis getAnalysisObject(Set<Analysis> analyses, String analysisId) {
        for (Analysis analysis : analyses) {
            if (analysis.getId().equals(analysisId)) {
                return analysis;
            }
        }
        return null;
    }
    /**
     * Wraps the message in a BatchResult error and appends the failure to failedItems.
     */
    public void buildFailedItem(String errorMessage, Analysis analysis, List<BatchResult.ItemFailedResult<Analysis>> failedItems) {
        BatchResult.ItemFailedResult<Analysis> failedItem;
        BatchResult.Error error = BatchResult.Error.build(errorMessage);
        failedItem = new BatchResult.ItemFailedResult<Analysis>(analysis, error);
        failedItems.add(failedItem);
    }
    /**
     * Stops or restarts every analysis in the container. An empty or null list does nothing.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public void killAnalysisJobId(Container container) {
        logger.info("started killAnalysisJobId API");
        List<com.taldetec.ngs.ver.entities.Analysis> entityAnalyses = null;
        entityAnalyses = getAllAnalysisWithinContainer(container);
        if (entityAnalyses != null && !entityAnalyses.isEmpty()) {                    
            for (com.taldetec.ngs.ver.entities.Analysis ana : entityAnalyses) {
                stopOrRestartAnalysis(ana);
            }              
        }
        logger.info("ended killAnalysisJobId API");
    }
    /**
     * Deletes the container's analysis directories and credits their size back to the owning
     * organization's usage. Status FAILED skips the credit.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    public void freeDeletedAnalysisSpace(Container container, String... participatingUserId) throws GREntityNotFoundException, GRDatabaseException, IOException, Exception {
        try {
            User createdBy = null;
            // The quota owner is chosen in this order: the first participating user, then the
            // current requestor for a copied container, then the creator.
            if (null != participatingUserId && participatingUserId.length > 0) {
                createdBy = userDAO.getUserById(participatingUserId[0]);
            } else if (EntityToServiceObject.isCopiedContainer(container)) {
            	createdBy = userDAO.getUserById(Util.getRequestor().getId());
            } else {
                createdBy = userDAO.getUserById(container.getCreatedBy());
            }
            UserGroup organization = userGroupDAO.getGroupById(createdBy.getOrganizationId());
            EasyStorage easyStorage = Util.getEasyStorage(createdBy.getUserName(), organization.getGroupName());

            Set<com.taldetec.ngs.ver.entities.Analysis> analyses = containerDAO.getAllAnalysis(container);
            if (null != analyses && !analyses.isEmpty()) {
                // Size is measured before deletion, because deletion removes what is measured.
                Long usage = getAnalysisDirectorySize(analyses, easyStorage);

                for (com.taldetec.ngs.ver.entities.Analysis entity : analyses) {
                    logger.info("deleting directory for analysis " + entity.getName());
                    deleteAnalysisDirectory(entity, easyStorage);
                }
                logger.info("Analysis directory deleted");
                if (!container.getStatus().equals(Constants.AnalysisStatus.FAILED.getValue())) {
                    // The true flag releases usage, the opposite of the false revert in
                    // deleteContainers.
                    setOrganizationDataUsage(createdBy, usage, true);
                }
            }
        } catch (GRDatabaseException e) {
            logger.error("**** freeDeletedAnalysisSpace *** GRDatabaseException Occured " + e.getMessage(), e);
            throw e;
        } catch (GREntityNotFoundException e) {
            logger.error("**** freeDeletedAnalysisSpace *** GREntityNotFoundException Occured " + e.getMessage(), e);
            throw e;
        } catch (IOException e) {
            logger.error("**** freeDeletedAnalysisSpace *** IOException Occured " + e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            logger.error("**** freeDeletedAnalysisSpace ***  Exception Occured " + e.getMessage(), e);
            throw e;
        }

    }
    /**
     * Returns null when the container has no custom filter chain.
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public Filter getFilter(Container container) {
        Filter filter = null;
        com.taldetec.ngs.ver.entities.FilterChain filterChain = container.getCustomFilterChain();
        if (filterChain != null) {
            filter = getFilter(filterChain);
        }
        return filter;
    }

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public Filter getFilter(com.taldetec.ngs.ver.entities.FilterChain filterChain) {
        if (filterChain != null) {
            com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain modelFilterChain =
                EntityToServiceObject.analysisFilterToServiceObjectFilterChain(filterChain);
            com.taldetec.ngs.decisionsupport.FilterChain dseFilterChain =
                ServiceObjectToDSE.serviceObjectToDSEFilterChainWithParentDSEFilters(modelFilterChain);
            if (dseFilterChain.getFilters() != null) {
                return ServiceObjectToDSE.getCombinedFilter(dseFilterChain);
            }
        }
        return null;
    }
    /**
     * This api fetch for Specimen matching relation type
     * 
     * @param container
     * @param relationType
     * @param ignoreSpecimenConversion
     * @return
     * @throws GREntityNotFoundException
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public com.taldetec.ionreporter.mgc.services.model.Specimen getSpecimen(Container container, String relationType, boolean ignoreSpecimenConversion)
            throws GREntityNotFoundException, GRDatabaseException {

        // Returns null when the container is null, the relation type is null or empty, or no
        // relation matches; when several relations match, only the first one returned is used.
        if (null != container && null != relationType
            && !relationType.isEmpty()) {
            logger.info("fetching specimen with given relationship in provided container " + container.getId()
                + "  relationship " + relationType);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("relationType", relationType);
            params.put("container.id", container.getId());
            List<SpecimenRelation> list = specimenRelationDAO.getList(SpecimenRelation.class, params, new Criterion[0]);
            // These options apply only to the full conversion at the end of this branch.
            Set<ConversionOptions> conversionOptions = new HashSet<ConversionOptions>();
            conversionOptions.add(ConversionOptions.IGNORE_FLAGS_CONVERSION);
            conversionOptions.add(ConversionOptions.IGNORE_ACTIONS_CONVERSION);
            conversionOptions.add(ConversionOptions.IGNORE_ANALYSIS_RUNNING_CHECK);
            if (null != list && !list.isEmpty()) {
                SpecimenRelation specimenRelation = list.get(0);
                logger.info("converting specimen to model " + specimenRelation.getSpecimenId());
                Specimen specimen = specimenDAO.getSpecimenById(specimenRelation.getSpecimenId());
                // With conversion skipped, the returned model carries only the id and name of the
                // stored specimen, and the conversion options above are not used.
                if(ignoreSpecimenConversion){
                	com.taldetec.ionreporter.mgc.services.model.Specimen modelSpecimen 
                		= new com.taldetec.ionreporter.mgc.services.model.Specimen();
                	modelSpecimen.setId(specimen.getId());
                	modelSpecimen.setName(specimen.getName());
                	return modelSpecimen;
                }
                return com.taldetec.ionreporter.services.util.EntityToServiceObject.specimenToServiceObjectSpecimen(specimen, conversionOptions);
            }
        }
        logger.info("end getSpecimen ");
        return null;
    }
    /**
     * A wrapper API to set Sections data required by AnalysisReport object.
     * 
     * @param analysisReport
     * @param defaultFinalReportTemplate
     * @param analysis
     * @param container
     * @param selectedVariants
     * @param variomes
     * @param dseVariantModelVariantMap
     * @throws Exception
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public void setSectionData(AnalysisReport analysisReport, DefaultFinalReportTemplate defaultFinalReportTemplate,
        Analysis analysis, Container container, List<Variant> selectedVariants, List<Variome> variomes, Map<com.taldetec.ngs.decisionsupport.Variant, Variant> dseVariantModelVariantMap)
        throws GRDatabaseException, GREntityNotFoundException, Exception{
        logger.info("start setSectionData ");
        if (null != analysisReport && null != defaultFinalReportTemplate) 
        {
            List<FinalReportSection> finalReportSections = defaultFinalReportTemplate.getFinalReportSections();
            boolean hasCNV = false;
            // Only the first variome counts as the primary one; any later variomes do not affect
            // the CNV flag.
            if(null != variomes && !variomes.isEmpty() && null != variomes.get(0)){
            	logger.info("Checking for CNV in primary variome");
            	hasCNV = variomes.get(0).containsCNVs();
            	logger.info("hasCNV boolean value is  ::: "+ hasCNV);
            }
            // When there is no usable primary variome, no section is filled at all, including the
            // sections that do not depend on variants, and the method returns without an error.
            if(null != variomes && !variomes.isEmpty() && null != variomes.get(0))
            {	
            	// The annotation map is built once and shared by the ReportedVariants and
            	// VariantDetails sections, so both sections list the same set of variants.
            	Map<com.taldetec.ngs.decisionsupport.Variant, VariantAnnotations> dseVariantVariantDetailMap = getDSEVariantVariantAnnotationMap(analysis, dseVariantModelVariantMap, container, variomes.get(0));
            	 if (null != finalReportSections)
                 {
                     // Each section type fills exactly one field of the report, so a template that
                     // lists the same type twice keeps only the data built for the later entry.
                     for (FinalReportSection template : finalReportSections)
                     {
                         if (template instanceof BackgroundSection)
                         {
                             logger.info("setting BackgroundSectionData from template");
                             BackgroundSectionData data = new BackgroundSectionData();
                             if(null != template){
                                 logger.info("summary " +((BackgroundSection) template).getSummary());
                                 data.setDescription(((BackgroundSection) template).getSummary());
                             }
                             data.setTemplate((BackgroundSection) template);

                             analysisReport.setBackgroundSection(data);
                             logger.info("setting BackgroundSectionData from template DONE");
                         }
                         else if (template instanceof HeaderSection)
                         {
                             logger.info("setting HeaderSectionData from template");
                             HeaderSectionData data = new HeaderSectionData();
                             data.setTemplate((HeaderSection) template);
                             analysisReport.setHeaderSection(data);
                             logger.info("setting HeaderSectionData from template DONE");
                         }
                         else if (template instanceof AnalysisInformationSection)
                         {
                             logger.info("setting AnalysisInformationSectionData from template");
                             AnalysisInformationSectionData data = new AnalysisInformationSectionData();
                             data.setTemplate((AnalysisInformationSection) template);
                             // The displayed version comes from the container's application
                             // version, converted into its display form.
                             String versionName = container.getAppVersion().getVersionName();
                             String versionNumber = com.taldetec.ionreporter.services.util.EntityToServiceObject.convertToDisplayableVersion(versionName);
                             data.setIonReporterVersion(versionNumber);
                             data.setAnalysis(analysis);
                             analysisReport.setAnalysisInformationSection(data);
                             logger.info("setting AnalysisInformationSectionData from template DONE");
                         }
                         else if (template instanceof CommentsSection)
                         {
                             logger.info("setting CommentsSectionData from template");
                             CommentsSectionData data = new CommentsSectionData();
                             data.setTemplate((CommentsSection) template);
                             analysisReport.setCommentsSection(data);
                             logger.info("setting CommentsSectionData from template DONE");
                         }
                         else if (template instanceof DisclaimerSection)
                         {
                             logger.info("setting DisclaimerSectionData from template");
                             DisclaimerSectionData data = new DisclaimerSectionData();
                             data.setTemplate((DisclaimerSection) template);
                             analysisReport.setDisclaimerSection(data);
                             logger.info("setting DisclaimerSectionData from template DONE");
                         }
                         else if (template instanceof ReportedVariantsSection)
                         {
                             logger.info("setting ReportedVariantsSectionData from template");
                             ReportedVariantsSectionData data = new ReportedVariantsSectionData();
                             data.setTemplate((ReportedVariantsSection) template);
                             data.setReportedVariants(getReportedVariants(dseVariantVariantDetailMap, hasCNV));
                             analysisReport.setReportedVariantsSection(data);
                             logger.info("setting ReportedVariantsSectionData from template DONE");
                         }
                         else if (template instanceof SamplesOverviewSection)
                         {
                             logger.info("setting SamplesOverviewSectionData from template");
                             SamplesOverviewSectionData data = new SamplesOverviewSectionData();
                             data.setTemplate((SamplesOverviewSection) template);
                             if (analysis.getSpecimenGroup() != null)
                             {
                                 logger.info("setSpecimenGroup in SamplesOverviewSectionData");
                             }
                             analysisReport.setSamplesOverviewSection(data);
                             logger.info("setting SamplesOverviewSectionData from template DONE");
                         }
                         else if (template instanceof VariantDetailsSection)
                         {
                             logger.info("setting VariantDetailsSectionData from template");
                             VariantDetailsSectionData data = new VariantDetailsSectionData();
                             data.setTemplate((VariantDetailsSection) template);
                             data.setReportedVariants(getReportedVariantDetails(analysis, container, dseVariantVariantDetailMap,variomes,analysisReport, hasCNV));
                             analysisReport.setVariantDetailsSection(data);
                             logger.info("setting VariantDetailsSectionData from template DONE");
                         }
                         else if (template instanceof SignOffSection)
                         {
                             logger.info("setting SignOffSectionData from template");
                             SignOffSectionData data = new SignOffSectionData();
                             data.setTemplate((SignOffSection) template);
                             analysisReport.setSignOffSection(data);
                             logger.info("setting SignOffSectionData from template DONE");
                         }
                     }
                 }
                 logger.info("end setSectionData ");
            }
            else {
				logger.info("No variome found");
			}
        }
        else
        {
            // A null report or a null template is the only case that fails here; it is raised as
            // an error code exception carrying the fatal error code.
            logger.error("report object or default template object is null throwing " + EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue());
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), null, null);
         }
    }
    /**
     * Wrapper API to set section details on deserialized object.
     * @param analysis
     * @param container
     * @param dseVariantVariantDetailMap
     * @param variomes
     * @param deSerializedObject
     * @param conversionOptions
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public void setVariantSections(Analysis analysis, Container container, Map<com.taldetec.ngs.decisionsupport.Variant, VariantAnnotations> dseVariantVariantDetailMap, List<Variome> variomes, AnalysisReport deSerializedObject, Set<ConversionOptions>... conversionOptions)
    		throws GRDatabaseException, GREntityNotFoundException, Exception
    {
    	boolean hasCNV = false;
    	// As in setSectionData, only the first variome decides whether CNV coding is used.
    	if(null != variomes && !variomes.isEmpty() && null != variomes.get(0))
    	{
    		hasCNV = variomes.get(0).containsCNVs();
    		logger.info(" setVariantSections API hasCNV boolean value ::: "+ hasCNV);
    	}
    	// Only sections that already exist on the deserialized report are refilled; a missing
    	// section is not created and stays absent.
    	if(null != deSerializedObject && null != deSerializedObject.getReportedVariantsSection())
        {
    		logger.info("set ReportedVariantsSection infromation");
        	deSerializedObject.getReportedVariantsSection().setReportedVariants(getReportedVariants(dseVariantVariantDetailMap, hasCNV));
        }

        if(null != deSerializedObject && null != deSerializedObject.getVariantDetailsSection())
        {
        	logger.info("set ReportedVariantDetailSection infromation");
        	// The optional conversion options are passed straight through to the variant detail
        	// lookup; the reported variants list does not use them.
        	deSerializedObject.getVariantDetailsSection().setReportedVariants(getReportedVariantDetails(analysis, container, dseVariantVariantDetailMap, variomes, deSerializedObject, hasCNV, conversionOptions));
        }
    }
    /**
     * Maps each decision-support variant to its fetched annotations for the given analysis,
     * container and variome.
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public Map<com.taldetec.ngs.decisionsupport.Variant, VariantAnnotations> getDSEVariantVariantAnnotationMap(Analysis analysis ,Map<com.taldetec.ngs.decisionsupport.Variant, Variant> dseVariantModelVariantMap, Container container, Variome variome, Set<ConversionOptions>... conversionOptions)
    {
        logger.info("start getdseVariantVariantDetailMap for selectedVariants");
        Map<com.taldetec.ngs.decisionsupport.Variant, VariantAnnotations> dseVariantVariantDetailMap = new HashMap<com.taldetec.ngs.decisionsupport.Variant, VariantAnnotations>();
        Variant modelVariant = null;
        // A null or empty input still yields an empty map, never null, so callers can iterate the
        // result without a check.
        if (null != dseVariantModelVariantMap && !dseVariantModelVariantMap.isEmpty())
        {
            logger.info("processing dseVariantModelVariantMap with size " + dseVariantModelVariantMap.size());

            for (com.taldetec.ngs.decisionsupport.Variant dseVariant : dseVariantModelVariantMap.keySet())
            {
            	modelVariant = dseVariantModelVariantMap.get(dseVariant);

                Variant variant = new Variant();

                dseVariant.getValueOf("t");

                logger.info("variant ID:"+dseVariant.getIDAsString());

                // The lookup id joins the analysis id and the decision-support variant id with a
                // "$", so analysis "A1" and variant "42" give "A1$42"; the annotation lookup below
                // depends on this exact form.
                variant.setId(analysis.getId()+"$"+dseVariant.getIDAsString());

                // The varargs conversion options are handed on unchanged, so an empty array
                // behaves the same as passing none.
                VariantAnnotations variantDetailDto = variantServiceHelper.getVariantAnnotations(analysis, container, variome, variant, conversionOptions);
                if (null != variantDetailDto)
                {
                    logger.info("adding variantAnnotations to dseVariantModelVariantMap ");
                    // Variants without annotations are left out here, so the returned map can be
                    // smaller than the input map and later sections never see those variants.
                    dseVariantVariantDetailMap.put(dseVariant, variantDetailDto);
                }
            }
            logger.info(" dseVariantModelVariantMap  size " + dseVariantVariantDetailMap.size());
        }
        else
        {
            logger.error("dseVariantModelVariantMap is null or empty while processing getdseVariantVariantDetailMap");
        }
        logger.info("end getdseVariantVariantDetailMap size" + dseVariantVariantDetailMap.size());
        return dseVariantVariantDetailMap;
    }
    /**
     * Builds one reported variant for each variant that has annotations; the CNV flag is passed in
     * by callers but the coding choice below is made per variant.
     */
    private List<ReportedVariant> getReportedVariants(Map<com.taldetec.ngs.decisionsupport.Variant, VariantAnnotations> variantDetailList, boolean hasCNV)
    {
        logger.info("start getReportedVariants ");
        List<ReportedVariant> reportedVariants = new ArrayList<ReportedVariant>();
        if (variantDetailList != null && !variantDetailList.isEmpty())
        {
            logger.info("processing list VariantDetails for selectedVariants " + variantDetailList.size());
            ReportedVariant reportedVariant = null;
            VariantAnnotations variantAnnotations = null;
            for (com.taldetec.ngs.decisionsupport.Variant dseVariant : variantDetailList.keySet())
            {
                logger.info("Creating new ReportedVariant");
                reportedVariant = new ReportedVariant();

                variantAnnotations = variantDetailList.get(dseVariant);

                if (null != variantAnnotations)
                {
                    logger.info("Receieved variantAnnotations from variantServiceHelper");
                    reportedVariant.setLocus(getAnnotation(variantAnnotations.getAnnotations(), "locus"));
                    reportedVariant.setGene(getAnnotation(variantAnnotations.getAnnotations(), "a.gene.combined"));
                    // CNV variants take their coding text from the "iscn" annotation and all other
                    // variants take it from "gene.hgvscDNA", so a variome can mix both forms.
                    if(dseVariant.isCNV())
                    {
                    	logger.info("variant is CNV type variome so setting a different coding value");
                    	reportedVariant.setCoding(getAnnotation(variantAnnotations.getAnnotations(), "iscn"));
                    }
                    else 
                    {
                    	logger.info("variant is NOT a CNV type so setting a normal coding value");
                    	reportedVariant.setCoding(getAnnotation(variantAnnotations.getAnnotations(), "gene.hgvscDNA"));
                    }
                    // Exon and transcript come from the worst affected transcript of the
                    // decision-support variant, not from the fetched annotations, and either may
                    // be null when no such transcript exists.
                    reportedVariant.setExon(getAnnotationForDSEExon(dseVariant));
                    reportedVariant.setTranscript(getAnnotationForDSETranscript(dseVariant));
                    // Classification is read from the variant held inside the annotations, not
                    // from the decision-support variant.
                    reportedVariant.setClassification(variantAnnotations.getVariant().getClassification());
                    reportedVariants.add(reportedVariant);
                }
                else
                {
                    logger.error("NULL VariantDetail from variantServiceHelper");
                }
            }
        }
        logger.info("sorting varints ");
        // The input map is a HashMap keyed by variant object, so its iteration order is not fixed;
        // this sort is what gives the reported variants a repeatable order, and it also runs on an
        // empty list.
        com.taldetec.ionreporter.ir.services.util.Util.sortReportedVariants(reportedVariants);
        logger.info("varinats sorted");
        logger.info("Size of reportedVariants " + reportedVariants.size());
        logger.info("end getReportedVariants ");
        return reportedVariants;
    }
	/**
	 * Builds an annotation that holds the worst affected transcript id; it returns null when the
	 * variant is null or has no worst affected transcript.
	 */
	private Annotation getAnnotationForDSETranscript(com.taldetec.ngs.decisionsupport.Variant dseVariant) {

		Annotation annotation = null;
		if(null != dseVariant)
		{
			TranscriptAnnotation transcript = TranscriptAnnotation.getWorstAffectedTranscript(dseVariant);
			logger.info("fetching transcript for variant "+ dseVariant.getIDAsString());
			if(null != transcript)
			{
				logger.info("creating model annotation for transcript  "+ transcript.getTranscriptId());
				annotation = new Annotation();
				List<AnnotationValue> list = new ArrayList<AnnotationValue>();
				AnnotationValue annotationValue = new SingleAnnotationValueImpl(transcript.getTranscriptId(),
                        null);
				list.add(annotationValue);
				annotation.setValues(list);

				// Both the key name and its second value are the transcript id.
				AnnotationKey annoAnnotationKey = new AnnotationKeyImpl(transcript.getTranscriptId(),transcript.getTranscriptId());

				annotation.setKey(annoAnnotationKey);
			}
		}
		return annotation;
	}
	/**
	 * Builds an annotation that holds the exon number of the worst affected transcript, or null
	 * when there is no variant or no such transcript.
	 */
	private Annotation getAnnotationForDSEExon(com.taldetec.ngs.decisionsupport.Variant dseVariant) {

		Annotation annotation = null;
		if(null != dseVariant)
		{
			TranscriptAnnotation transcript = TranscriptAnnotation.getWorstAffectedTranscript(dseVariant);
			logger.info("fetching exon for variant "+ dseVariant.getIDAsString());
			if(null != transcript)
			{
				logger.info("creating model annotation for exon  "+ transcript.getExon());
				// an exon number of -1 is shown as empty
				String exonValue = (transcript.getExon() == -1)?"":transcript.getExon()+"";

				annotation = new Annotation();
				List<AnnotationValue> list = new ArrayList<AnnotationValue>();
				AnnotationValue annotationValue = new SingleAnnotationValueImpl(exonValue,
                        null);
				list.add(annotationValue);
				annotation.setValues(list);

				// The key uses the same text as the value, for example "5" for exon 5, or "" for
				// exon -1.
				AnnotationKey annoAnnotationKey = new AnnotationKeyImpl(exonValue,
                        null);

				annotation.setKey(annoAnnotationKey);
			}
		}
		return annotation;
	}
    /**
     * This builds one detail per map entry whose annotations and service variant are non-null;
     * other entries are skipped with an error log. A null analysis or a null or empty map gives an
     * empty list. The list is always sorted before it is returned.
     */
    private List<ReportedVariantDetail> getReportedVariantDetails(Analysis analysis,
            Container container,
            Map<com.taldetec.ngs.decisionsupport.Variant, VariantAnnotations> variantDetailList,
            List<Variome> variomes,
            AnalysisReport analysisReport,
            boolean hasCNV, Set<ConversionOptions>... conversionOptions) throws GRDatabaseException, GREntityNotFoundException, Exception {
        logger.info("start getReportedVariantDetails ");
        List<ReportedVariantDetail> reportedVariantDetails = new ArrayList<ReportedVariantDetail>();
        // One rule engine is loaded per call and shared by every variant in the loop.
        SemanticAnnotationEngine semanticAnnotationEngine = loadDefaultRules();
        if (null != analysis && variantDetailList != null && !variantDetailList.isEmpty()) {
            logger.info("processing list selectedVariants " + variantDetailList.size());
            ReportedVariantDetail reportedVariantDetail = null;
            for (com.taldetec.ngs.decisionsupport.Variant dseVariant : variantDetailList.keySet()) {
                logger.info("Creating new ReportedVariantDetail");
                reportedVariantDetail = new ReportedVariantDetail();
                VariantAnnotations variantAnnotations = variantDetailList.get(dseVariant);
                if (null != variantAnnotations && null != variantAnnotations.getVariant()) {
                    logger.info("Receieved variantAnnotations from variantServiceHelper");
                    reportedVariantDetail.setLocus(this.getAnnotation(variantAnnotations.getAnnotations(), "locus"));
                    reportedVariantDetail.setGene(this.getAnnotation(variantAnnotations.getAnnotations(), "a.gene.combined"));
                    reportedVariantDetail.setExon(this.getAnnotationForDSEExon(dseVariant));
                    reportedVariantDetail.setTranscript(this.getAnnotationForDSETranscript(dseVariant));
                    reportedVariantDetail.setClassification(variantAnnotations.getVariant().getClassification());
                    // The CNV flag passed on comes from each variant, not from the hasCNV
                    // parameter.
                    reportedVariantDetail.setVariantsBySample(getVariantBySampleList(analysis, container, variomes, variantAnnotations.getVariant(), dseVariant.isCNV(), conversionOptions));
                    dseVariant.getValueOf("t");
                    Map<String, Object> variantMap = dseVariant.getIDAsMap();
                    String variantIdString = DSEToServiceObject.getVariantIdString(variantMap);
                    logger.info("Receieved variantAnnotations from variantServiceHelper" + variantIdString);
                    // The detail id comes from the variant found by id string in the variomes, not
                    // from the map key. That same variant is the source of the comments and
                    // annotations below.
                    com.taldetec.ngs.decisionsupport.Variant variant = this.getVariant(variantIdString, variomes);
                    reportedVariantDetail.setId(variant.getIDAsString());

                    // The container is dereferenced here without a null check. It must be non-null
                    // whenever analysis is non-null and the map is non-empty. Published reports
                    // take their comments and annotations from the saved report; any other stage
                    // builds them from the live variant.
                    if (Constants.ContainerStage.REPORT_PUBLISHED.getValue().equalsIgnoreCase(container.getStage())) {
                        logger.info("fetching selected comments from deserialized report");
                        reportedVariantDetail.setComments(this.getReportedVariantDetailComments(analysisReport, variant));
                        logger.info("fetching selected DescriptiveAnnotations from deserialized report");
                        reportedVariantDetail.setAnnotations(this.getDescriptiveAnnotation(analysisReport, variant));
                    } else {
                        logger.info("creating comments to show on UI for preview report");
                        reportedVariantDetail.setComments(this.getReportedVariantDetailComments(variant));
                        logger.info("creating DescriptiveAnnotations to show on UI for preview report");
                        reportedVariantDetail.setAnnotations(this.getDescriptiveAnnotation(variant, variantAnnotations.getAnnotations(), semanticAnnotationEngine, variomes));
                    }

                    reportedVariantDetails.add(reportedVariantDetail);
                } else {
                    logger.error("NULL VariantDetail from variantServiceHelper");
                }
            }
            logger.info("Size of reportedVariantDetails " + reportedVariantDetails.size());
        }
        logger.info("sort reportedVariantDetails");
        com.taldetec.ionreporter.ir.services.util.Util.sortReportedVariantDetail(reportedVariantDetails);
        logger.info("sorted successfully reportedVariantDetails");
        logger.info("end getReportedVariants " + reportedVariantDetails.size());
        return reportedVariantDetails;
    }
    private List<ReportedVariantBySample> getVariantBySampleList(Analysis analysis, Container container, List<Variome> variomes, Variant selectedVariant, boolean hasCNV, Set<ConversionOptions>... conversionOptions) {
        logger.info("start getVariantBySampleList ");
        List<ReportedVariantBySample> variantBySampleList = new ArrayList<ReportedVariantBySample>();
        if (null != analysis && null != container && null != variomes && !variomes.isEmpty() && null != selectedVariant) {
            logger.info("fetching variantAnnotations for primary variome from variantServiceHelper ");
            // Annotations are fetched once, from the first variome, which is treated as the
            // primary one. Every sample reuses this same set. Per-sample values are then told
            // apart only by the relationship suffix on the key.
            VariantAnnotations variantAnnotations = this.variantServiceHelper.getVariantAnnotations(analysis, container, variomes.get(0), selectedVariant, conversionOptions);
            for (Variome variome : variomes) {
                // The member is null when no specimen in the group has this variome's sample id.
                // An empty ReportedVariantBySample is still added in that case, so the list always
                // has one entry per variome.
                SpecimenGroupRelationship member = getSpecimenGroupRelationShip(analysis, variome.getSampleID());
                variantBySampleList.add(getReportedVariantBySample(variantAnnotations, member, hasCNV));
            }
        }
        logger.info("variantBySampleList size " + variantBySampleList.size());
        logger.info("end getVariantBySampleList ");
        return variantBySampleList;
    }
    /**
     * For CNVs the amino acid is a placeholder annotation holding the "pdf.default.string"
     * property, and the genotype is read from the "iscn" key. Otherwise the "gene.hgvsProt" and
     * "gene.hgvscDNA" keys are used. All keys get the role suffix first, so for a MOTHER member
     * the amino acid key becomes "gene.hgvsProt.mother". If member or variantAnnotations is null,
     * an empty object is returned.
     */
    private ReportedVariantBySample getReportedVariantBySample(VariantAnnotations variantAnnotations, SpecimenGroupRelationship member, boolean hasCNV) {
        ReportedVariantBySample variantBySample = new ReportedVariantBySample();
        if (null != variantAnnotations && null != member) {
            logger.info("found variantAnnotations from variantServiceHelper  ");
            String aminoAcidKey = "gene.hgvsProt";
            aminoAcidKey = getDSEAnnotationKeyName(member.getRole(), aminoAcidKey);
            if (hasCNV) {
                String genotypeKey = "iscn";
                genotypeKey = getDSEAnnotationKeyName(member.getRole(), genotypeKey);
                logger.info("variant is CNV type so setting amino acid to NA and genotype to ISCN string");
                Annotation aminoAcidAnnotation = new Annotation();
                // A fresh random id is made on every call, so the same placeholder never keeps its
                // id across calls.
                aminoAcidAnnotation.setId(String.valueOf(UUID.randomUUID()));
                List<AnnotationValue> list = new ArrayList<AnnotationValue>();
                // If the property is missing, the placeholder value is null.
                String value = VERSION_PROPERTIES.getProperty("pdf.default.string");
                AnnotationValue annotationValue = new SingleAnnotationValueImpl(value, null);
                list.add(annotationValue);
                aminoAcidAnnotation.setValues(list);
                AnnotationKey annoAnnotationKey = new AnnotationKeyImpl(aminoAcidKey, aminoAcidKey);
                aminoAcidAnnotation.setKey(annoAnnotationKey);
                variantBySample.setAminoAcid(aminoAcidAnnotation);
                variantBySample.setGenotype(getAnnotation(variantAnnotations.getAnnotations(), genotypeKey));
            } else {
                String genotypeKey = "gene.hgvscDNA";
                genotypeKey = getDSEAnnotationKeyName(member.getRole(), genotypeKey);
                logger.info("variant is NOT CNV type so setting amino acid and genotype  to normal value");
                variantBySample.setAminoAcid(getAnnotation(variantAnnotations.getAnnotations(), aminoAcidKey));
                variantBySample.setGenotype(getAnnotation(variantAnnotations.getAnnotations(), genotypeKey));
            }
            // The specimen is non-null here, because getSpecimenGroupRelationShip only matches
            // members that have one.
            logger.info("setting SpecimenGroupRelationship properties " + member.getRole() + " " + member.getSpecimen().getName());
            variantBySample.setRelationship(member.getRole());
            variantBySample.setSampleName(member.getSpecimen().getName());
        }
        return variantBySample;
    }
    // Appends the relationship suffix that the DSE uses for annotation keys of family members.
    private String getDSEAnnotationKeyName(SpecimenGroupType.SpecimenRelationship role, String keyName) {
        if (role != null && null != keyName && !keyName.isEmpty()) {
            logger.info("Incoming relation is " + role.toString() + " ::::   incoming keyName is " + keyName);
            // Only MOTHER, FATHER and CONTROL add a suffix. Every other role returns the key
            // unchanged, and so do a null role and a null or empty key. Example: FATHER with
            // "iscn" gives "iscn.father".
            switch (role) {

                case MOTHER:
                    keyName = keyName + ".mother";
                    break;
                case FATHER:
                    keyName = keyName + ".father";
                    break;
                case CONTROL:
                    keyName = keyName + ".control";
                    break;
                default:
                    break;
            }
        }
        logger.info("DSE Annotation Key Name " + keyName);
        return keyName;
    }
    /**
     * This returns the first member whose specimen id equals specimenId, or null if none does. The
     * analysis must have a specimen group. Members with a null specimen are skipped, but a matched
     * specimen must have a non-null id.
     */
    private SpecimenGroupRelationship getSpecimenGroupRelationShip(Analysis analysis, String specimenId) {
        SpecimenGroup specimenGroup = analysis.getSpecimenGroup();
        Set<SpecimenGroupRelationship> members = specimenGroup.getMembers();
        if (null != members) {
            for (SpecimenGroupRelationship member : members) {
                com.taldetec.ionreporter.mgc.services.model.Specimen specimen = member.getSpecimen();
                if (null != specimen && specimen.getId().equals(specimenId)) {
                    return member;
                }
            }
        }
        return null;
    }
    /**
     * This never returns null. The first annotation whose key name equals the key exactly is
     * returned. When none matches, a new annotation is built with a random id, one value holding
     * nulls, and the key used as both key name and display name.
     */
    private Annotation getAnnotation(Set<Annotation> annotations, String key) {
        logger.info("Finding Annotation for " + key);
        if (null != annotations) {
            for (Annotation annotation : annotations) {
                if (null != annotation.getKey() && null != annotation.getKey().getKeyName() && annotation.getKey().getKeyName().equals(key)) {
                    logger.info("found Annotation for DSE key " + key + " UI key " + annotation.getKey().getKeyName());
                    if (null != annotation.getValues()) {
                        logger.info("found Annotation Values for DSE key " + key + " UI key " + annotation.getKey().getKeyName() + " values list size " + annotation.getValues().size());
                        // This value is used only for the log line below. The returned annotation
                        // is not changed.
                        String values = this.variantServiceHelper.getAnnotationValue(annotation);
                        logger.info("Annotation Values for DSE key " + key + " UI key " + annotation.getKey().getKeyName() + " values " + values);
                    }
                    return annotation;
                }
            }
        }
        logger.info(" we reached at this point that means annoation with key :: " + key + " not found in set let's create new object here ");
        Annotation annotation = new Annotation();
        // Only a key equal to the ONCOMINE source name, ignoring case, gets a source. Other
        // placeholders are left without one.
        if (null != key && key.toUpperCase().equalsIgnoreCase(AnnotationSourceType.ONCOMINE.toString())) {
            annotation.setSource(VariantAnnotationSourceType.ONCOMINE);
        }
        annotation.setId(String.valueOf(UUID.randomUUID()));
        List<AnnotationValue> list = new ArrayList<AnnotationValue>();
        AnnotationValue annotationValue = new SingleAnnotationValueImpl(null, null);
        list.add(annotationValue);
        annotation.setValues(list);
        AnnotationKey annoAnnotationKey = new AnnotationKeyImpl(key, key);
        annotation.setKey(annoAnnotationKey);
        return annotation;
    }
    private List<DescriptiveAnnotation> getDescriptiveAnnotation(com.taldetec.ngs.decisionsupport.Variant variant, Set<Annotation> annotations,
            SemanticAnnotationEngine semanticAnnotationEngine, List<Variome> variomes) throws Exception {
        List<DescriptiveAnnotation> descriptiveAnnotations = new ArrayList<DescriptiveAnnotation>();
        logger.info("start getDescriptiveAnnotation");
        if (null != variant && null != semanticAnnotationEngine && null != variomes) {
            logger.info("Processing getDescriptiveAnnotation for " + variant.getIDAsString());
            Map<String, String> semanticAnnotations = variant.getSemanticAnnotationsBySource();
            if (null == semanticAnnotations) {
                logger.info("semanticAnnotations map is NULL or empty generating the same ");
                // Generation runs only when the map is null, not when it is empty, so an empty map
                // yields no descriptive annotations. The generated map is also saved into the
                // primary variome, so this preview path writes to storage.
                this.generateAnnotationsBySource(semanticAnnotationEngine, variant, variomes.get(0));
            }
            logger.info("fetch semanticAnnotations from variant ");
            // Read again because generateAnnotationsBySource stores the generated map on the
            // variant itself. The local variable is still null after that call.
            semanticAnnotations = variant.getSemanticAnnotationsBySource();
            if (null != semanticAnnotations) {
                logger.info("semanticAnnotations size " + semanticAnnotations.size());
                for (String source : semanticAnnotations.keySet()) {
                    DescriptiveAnnotation descriptiveAnnotation = new DescriptiveAnnotation();
                    logger.info("source.toUpperCase() " + source.toUpperCase());
                    // The source type is resolved in this order. First comes the fixed mapping.
                    // Then comes a lookup by name in the primary variome's annotation sources.
                    // Last, the checks below for ONCOMINE and the configured ingenuity source name
                    // take priority over both.
                    com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType annotationSourceType = EntityToServiceObject.getAnnotationSourceType(source);
                    if (null == annotationSourceType) {
                        logger.info("annotationSourceType is NULL and not in (DRUGBANK/FIVETHOUSANDEXOMES/PHYLOP/CLINVAR)");
                        annotationSourceType = getModelAnnotationSourceType(source, variomes.get(0));
                    }
                    logger.info("Value of annotationSourceType " + annotationSourceType);
                    descriptiveAnnotation.setSource(VariantAnnotationSourceType.valueOf(annotationSourceType));

                    if (source.equalsIgnoreCase(VariantAnnotationSourceType.ONCOMINE.toString())) {
                        descriptiveAnnotation.setSource(VariantAnnotationSourceType.ONCOMINE);
                    } else if (source.equalsIgnoreCase(VERSION_PROPERTIES.getProperty("ingenuityAnnotationSource", ""))) {
                        descriptiveAnnotation.setSource(VariantAnnotationSourceType.INGENUITY_VA);
                    }
                    // Because getAnnotation always returns an annotation, key and values are
                    // always set here, even when the sample has no annotation for this source.
                    Annotation annotation = this.getAnnotation(annotations, source);
                    descriptiveAnnotation.setKey(annotation.getKey());
                    descriptiveAnnotation.setValues(annotation.getValues());
                    descriptiveAnnotation.setClassifications(annotation.getClassifications());
                    descriptiveAnnotation.setId(annotation.getId());
                    String comments = semanticAnnotations.get(source);
                    logger.info("semanticAnnotations comments " + comments + " for source" + " " + source);
                    descriptiveAnnotation.setDescription(comments);
                    // Descriptive annotations and comments always start out not included.
                    descriptiveAnnotation.setIncluded(false);
                    descriptiveAnnotations.add(descriptiveAnnotation);
                }

            }
        }
        logger.info("end getDescriptiveAnnotation");
        logger.info("descriptiveAnnotations size " + descriptiveAnnotations.size());
        return descriptiveAnnotations;
    }
    /**
     * Each call builds a new engine and loads the default rules again.
     */
    private SemanticAnnotationEngine loadDefaultRules() throws Exception {
        logger.info("start loadDefaultRules");
        SemanticAnnotationEngine semanticAnnotationEngine = new SemanticAnnotationEngine();
        semanticAnnotationEngine.loadDefaultRules();
        logger.info("Default Rules loaded in DSE engine");
        logger.info("end loadDefaultRules");
        return semanticAnnotationEngine;
    }
    /**
     * Nothing is saved when any argument is null or when the engine returns no map.
     */
    private void generateAnnotationsBySource(SemanticAnnotationEngine semanticAnnotationEngine, com.taldetec.ngs.decisionsupport.Variant variant, Variome primaryVariome) {
        if (null != semanticAnnotationEngine && null != variant && null != primaryVariome) {
            logger.info("generate semanticAnnotations for variant " + variant.getIDAsString() + " variome :: s" + primaryVariome.getSampleID() + "_" + primaryVariome.getAnalysisID());
            Map<String, String> semanticAnnotations = semanticAnnotationEngine.generateAnnotationsBySource(variant);
            if (null != semanticAnnotations) {
                logger.info(" generated semanticAnnotations map size is :: " + semanticAnnotations.size());
                variant.setSemanticAnnotationsBySource(semanticAnnotations);
                logger.info("saving variant in primary variome ");
                primaryVariome.save(variant);
                logger.info("variant saved successfully with semantic annotations");
            }
        }
    }
    /**
     * The result is null when the name is null or empty, when the variome is null, or when no
     * source matches. The loop does not stop at a match, so if several sources share the name
     * ignoring case, the last one wins. Failures reading the sources are logged and rethrown.
     */
    public static com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType getModelAnnotationSourceType(String sourceName, Variome primaryVariome) throws Exception {
        com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType modelType = null;
        if (null != primaryVariome && null != sourceName && !sourceName.isEmpty()) {
            logger.info("start getAnnotationSourceDescriptiveName " + sourceName + " variome :: s" + primaryVariome.getSampleID() + "_" + primaryVariome.getAnalysisID());
            List<AnnotationSource> dseAnnotationSources = null;
            try {
                dseAnnotationSources = primaryVariome.getAnnotationSources();
            } catch (Exception e) {
                logger.error("ERROR getting annotation sources from DSE ");
                throw e;
            }
            if (null != dseAnnotationSources) {
                logger.info("found dseAnnotationSources :: " + dseAnnotationSources.size());
                for (AnnotationSource annotationSource : dseAnnotationSources) {
                    if (sourceName.equalsIgnoreCase(annotationSource.getName())) {
                        logger.info("Found DSE annotation Source for " + sourceName);
                        AnnotationSourceType type = annotationSource.getType();
                        logger.info("fetching model AnnotationSourceType for DSE AnnotationSourceType :: " + type);
                        modelType = com.taldetec.ionreporter.ir.services.util.Util.convertDesisionSupportSourceTypeToModel(type);
                        logger.info("equivalent model annotationsource type is :: " + modelType);
                    }
                }
            }
        }
        return modelType;
    }
    /**
     * Each comment string is parsed into a VariantNote. The creator and updater users are looked
     * up only when their ids are non-empty. A failed lookup is logged and rethrown, so one bad
     * user id aborts the whole list. The dates are converted even when the ids are absent.
     */
    private List<ReportedVariantDetailComment> getReportedVariantDetailComments(com.taldetec.ngs.decisionsupport.Variant variant) throws GREntityNotFoundException, GRDatabaseException {
        List<ReportedVariantDetailComment> reportedVariantDetailComments = new ArrayList<ReportedVariantDetailComment>();
        logger.info("start getReportedVariantDetailComment");
        if (null != variant) {
            List<String> commentArray = variant.getCommentArray();
            if (null != commentArray && !commentArray.isEmpty()) {
                logger.info("commentArray size " + commentArray.size());
                for (String comment : commentArray) {
                    logger.info("Processing " + comment);
                    ReportedVariantDetailCommentImpl reportedVariantDetailCommentImpl = new ReportedVariantDetailCommentImpl();
                    VariantNote variantNote = new VariantNote(comment);
                    reportedVariantDetailCommentImpl.setId(variantNote.getId());
                    reportedVariantDetailCommentImpl.setMessage(variantNote.getMessage());
                    if (null != variantNote.getCreatedByUserId() && !variantNote.getCreatedByUserId().isEmpty()) {
                        logger.info("setting created by " + variantNote.getCreatedByUserId());
                        try {
                            User user = this.userDAO.getUserById(variantNote.getCreatedByUserId());
                            reportedVariantDetailCommentImpl.setCreatedBy(com.taldetec.ionreporter.services.util.EntityToServiceObject.UserToServiceObjectUser(user));
                        } catch (GREntityNotFoundException e) {
                            logger.error("GREntityNotFoundException error while setting created by for getReportedVariantDetailComments " + variantNote.getCreatedByUserId());
                            throw e;
                        } catch (GRDatabaseException e) {
                            logger.error("GRDatabaseException error while setting created by for getReportedVariantDetailComments " + variantNote.getCreatedByUserId());
                            throw e;
                        }
                    }
                    reportedVariantDetailCommentImpl.setCreatedOn(Util.getJodaDateTimeFromUtilDate(variantNote.getCreatedOn()));
                    if (null != variantNote.getUpdatedByUserId() && !variantNote.getUpdatedByUserId().isEmpty()) {
                        logger.info("setting updated by " + variantNote.getUpdatedByUserId());
                        try {
                            User user = this.userDAO.getUserById(variantNote.getUpdatedByUserId());
                            reportedVariantDetailCommentImpl.setLastModifiedBy(com.taldetec.ionreporter.services.util.EntityToServiceObject.UserToServiceObjectUser(user));
                        } catch (GREntityNotFoundException e) {
                            logger.error("GREntityNotFoundException error while setting updated by for getReportedVariantDetailComments " + variantNote.getUpdatedByUserId());
                            throw e;
                        } catch (GRDatabaseException e) {
                            logger.error("GRDatabaseException error while setting updated by for getReportedVariantDetailComments " + variantNote.getUpdatedByUserId());
                            throw e;
                        }
                    }
                    reportedVariantDetailCommentImpl.setLastModifiedOn(Util.getJodaDateTimeFromUtilDate(variantNote.getUpdatedOn()));
                    reportedVariantDetailCommentImpl.setIncluded(false);
                    reportedVariantDetailComments.add(reportedVariantDetailCommentImpl);
                }
            }
        }
        logger.info("end getReportedVariantDetailComment");
        logger.info("reportedVariantDetailComment size " + reportedVariantDetailComments.size());
        return reportedVariantDetailComments;
    }
	
	/**
	 * Matches the reported variant id against the variant's id case-insensitively and returns the
	 * first match's comments, which may be null. Returns null when the report, its variant details
	 * section or its reported variants are missing, or nothing matches.
	 */
	private List<ReportedVariantDetailComment> getReportedVariantDetailComments(AnalysisReport analysisReport,
			com.taldetec.ngs.decisionsupport.Variant variant) {
		logger.info("start getReportedVariantDetailComments during VIEW ANALYSIS REPORT");
		if (null != analysisReport && null != analysisReport.getVariantDetailsSection()
				&& null != analysisReport.getVariantDetailsSection().getReportedVariants()) {
			List<ReportedVariantDetail> reportedVariants = analysisReport.getVariantDetailsSection()
					.getReportedVariants();
			for (ReportedVariantDetail reportedVariantDetail : reportedVariants) {
				if (reportedVariantDetail.getId().equalsIgnoreCase(variant.getIDAsString())) {
					List<ReportedVariantDetailComment> comments = reportedVariantDetail.getComments();
					logger.info("reportedVariantDetail ID is " + reportedVariantDetail.getId());
					logger.info(
							"returning Comments list which was stored in DB during VIEW ANALYSIS REPORT :: " + (null != comments ? comments.size() : 0));
					return comments;
				}
			}
		}
		logger.info("end getReportedVariantDetailComments during VIEW ANALYSIS REPORT");
		return null;
	}
	/**
	 * Same lookup as getReportedVariantDetailComments, returning the matched variant's
	 * annotations.
	 */
	private List<DescriptiveAnnotation> getDescriptiveAnnotation(AnalysisReport analysisReport, com.taldetec.ngs.decisionsupport.Variant variant) {
		logger.info("start getDescriptiveAnnotation during VIEW ANALYSIS REPORT");
		if (null != analysisReport && null != analysisReport.getVariantDetailsSection() && null != analysisReport.getVariantDetailsSection().getReportedVariants()) {
			List<ReportedVariantDetail> reportedVariants = analysisReport.getVariantDetailsSection().getReportedVariants();
			for (ReportedVariantDetail reportedVariantDetail : reportedVariants) {
				if (reportedVariantDetail.getId().equalsIgnoreCase(variant.getIDAsString())) {
					List<DescriptiveAnnotation> annotations = reportedVariantDetail.getAnnotations();					
					logger.info("reportedVariantDetail ID is " + reportedVariantDetail.getId());
					logger.info("returning DescriptiveAnnotation list which was stored in DB during VIEW ANALYSIS REPORT :: " + (null != annotations ? annotations.size() : 0));
					return annotations;
				}
			}
		}
		logger.info("end getReportedVariantDetailComments during VIEW ANALYSIS REPORT");
		return null;
	}
	
	
	/**
	 * Returns the first match, searching variomes in list order. Null or empty inputs, or no
	 * match, return null.
	 */
	private com.taldetec.ngs.decisionsupport.Variant getVariant(String variantId,
			List<Variome> variomes) {
		if (null != variomes && !variomes.isEmpty()) {
			if (null != variantId && !variantId.isEmpty()) {
				for (Variome variome : variomes) {
					VariantIdGenerator varGen1 = new VariantIdGenerator(variantId);
					com.taldetec.ngs.decisionsupport.Variant variantTosearch = new com.taldetec.ngs.decisionsupport.Variant(
							varGen1.getVariantIdMap());
					Iterator<com.taldetec.ngs.decisionsupport.Variant> varIterator = variome.find(variantTosearch);
					if (null != varIterator && varIterator.hasNext()) {
						return varIterator.next();
					}
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Ids already containing "$" are taken as prefixed and kept. Otherwise the analysis id is
	 * prefixed, e.g. analysis "A1" and id "chr1:100" give "A1$chr1:100". A null or empty id
	 * returns a variant with no id set.
	 */
	private Variant getModelVariant(Variant inVariant, String analysisId) {
		logger.info("Checking if inVariant has pattern analysisId$locus");
		Variant outVariant = new Variant();
		String inVariantId = inVariant.getId();
		if (null != inVariantId && !inVariantId.isEmpty()) {
			logger.info("inVariantId id " + inVariantId);
			if (inVariantId.contains("$")) {
				outVariant.setId(inVariantId);
			} else {
				String outVariantId = analysisId + "$" + inVariantId;
				logger.info("outVariantId :: " + outVariantId);
				outVariant.setId(outVariantId);
			}
		}
		return outVariant;
	}
	

	/**
	 * Returns an empty map when variomes or selectedVariants is null or empty. The container id
	 * serves both as the analysis id prefix and as the key into the analysis-variant details.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public Map<com.taldetec.ngs.decisionsupport.Variant, Variant> getDSEVariantModelVariantMap(Container container,
			List<Variant> selectedVariants, List<Variome> variomes) {
		logger.info("start getdseVariantModelVariantMap");
		
		Map<com.taldetec.ngs.decisionsupport.Variant, Variant> dseVariantModelVariantMap = new HashMap<>();
		if (null != variomes && null != selectedVariants && !selectedVariants.isEmpty()) {
			logger.info("Variomes size " + variomes.size());
			for (Variant variant : selectedVariants) {
				// Only the id is carried over from the selected variant; other fields are not
				// used.
				Variant outVariant = getModelVariant(variant, container.getId());
				Map<String,String> analysisVariantMap =  variantServiceHelper.getAnalysisVariantDetails(outVariant.getId());
				if(null !=analysisVariantMap)
				{
					logger.info("Creating deep object for model variant " + analysisVariantMap.get(container.getId()));
					String locusId=analysisVariantMap.get(container.getId());
						Map<com.taldetec.ngs.decisionsupport.Variant, Variome> dssVariantMap = variantServiceHelper.getDssVariantForReport(locusId,
								variomes);
						
						// Every decision-support variant found for the locus gets a fresh model
						// variant whose id is generated from that variant's id map. If two
						// selections resolve to the same variant, the later entry replaces the
						// earlier one.
						if (null != dssVariantMap) {
							for (com.taldetec.ngs.decisionsupport.Variant dssVariant : dssVariantMap.keySet()) {
								logger.info("DSEToServiceObject.dseVariantToServiceObjectVariant ");
								Variant modelVariant = new Variant();
								VariantIdGenerator valGen = new VariantIdGenerator(dssVariant.getIDAsMap());
								String variantId = valGen.toString();
								logger.info("DSEToServiceObject.dseVariantToServiceObjectVariant " + variantId);
								modelVariant.setId(variantId);
								modelVariant
										.setClassification(
												DSEToServiceObject
														.dseVariantClassificationToServiceObjectVariantClassification(
																dssVariant.getClassification()));
								dseVariantModelVariantMap.put(dssVariant, modelVariant);
							}
						}
					
				
				}
			}
		}
		logger.info("getdseVariantModelVariantMap size is " + dseVariantModelVariantMap.size());
		return dseVariantModelVariantMap;
	}
	/**
	 * Method to get the analyses from csv data.
	 * 
	 * @param csvData
	 *            - CSV data.
	 * @param isWithHeader
	 *            - whether the first row holds the column headers.
	 * @return BatchAnalysesResult - object containing launchable and unlaunchable analyses. 
	 */
	public BatchAnalysesResult getAnalysesFromCSVData(List<String[]> csvData, boolean isWithHeader) {

		logger.info("getAnalysesFromCSVData started");
		BatchAnalysesResult batchAnalysesResult = new BatchAnalysesResult();
		List<BatchResult.ItemResult<Analysis>> items = new ArrayList<BatchResult.ItemResult<Analysis>>();
		List<BatchResult.ItemSuccessfulResult<Analysis>> launchables = new ArrayList<BatchResult.ItemSuccessfulResult<Analysis>>();
		List<BatchResult.ItemFailedResult<Analysis>> unlaunchables = new ArrayList<BatchResult.ItemFailedResult<Analysis>>();

		// Counts data rows from 0 after the header is removed, so with a header the first data row
		// is reported as line 0.
		int lineNumber = 0;
		List<String> lineErrors = null;
		if (csvData != null && !csvData.isEmpty()) {
			String work_app_type, work_name, version_name, sample_name, plugin_names;
			String[] headers = null;
			if (isWithHeader) {
				headers = csvData.get(0);
				// Removes the header row from the caller's list, so the list must be mutable, and
				// the caller sees it one row shorter afterwards.
				csvData.remove(0);
			}
			for (String[] analysisData : csvData) {
				// check errors for each analysis..

				StringBuffer lineContents = new StringBuffer();
				lineErrors = new ArrayList<String>();
				String ionDefaultWorkflow = null;
				work_app_type = null;
				work_name = null;
				version_name = null;
				sample_name = null;
				plugin_names = null;
				if (headers != null) {
					// have headers proceed accordingly.
					for (int i = 0; i < headers.length; i++) {
						String header = headers[i];
						if (Constants.BatchLaunchExpectedHeaders.WORKFLOW_APPLICATION_TYPE.getValue()
								.equalsIgnoreCase(header)) {
							work_app_type = analysisData[i];
						} else if (Constants.BatchLaunchExpectedHeaders.WORKFLOW_NAME.getValue()
								.equalsIgnoreCase(header)) {
							work_name = analysisData[i];
						} else if (Constants.BatchLaunchExpectedHeaders.WORKFLOW_VERSION.getValue()
								.equalsIgnoreCase(header)) {
							version_name = analysisData[i];
						} else if (Constants.BatchLaunchExpectedHeaders.WORKFLOW_ION_DEFAULT_CHECK.getValue()
								.equalsIgnoreCase(header)) {
							ionDefaultWorkflow = analysisData[i];
						} else if (Constants.BatchLaunchExpectedHeaders.SAMPLES.getValue().equalsIgnoreCase(header)) {
							sample_name = analysisData[i];
						} else if (Constants.BatchLaunchExpectedHeaders.PLUGINS.getValue().equalsIgnoreCase(header)) {
							plugin_names = analysisData[i];
						}
					}
				} else {
					// assumption values are in the csv based on the header
					// contents order.
					ionDefaultWorkflow = null;
					// Without headers the row must have at least five cells in this fixed order.
					// The Ion default column cannot be given, so both workflow kinds are searched.
					work_app_type = analysisData[0];
					work_name = analysisData[1];
					version_name = analysisData[2];
					sample_name = analysisData[3];
					plugin_names = analysisData[4];
				}
				// Missing values appear as the text "null" in the line content reported back for
				// failed rows.
				lineContents.append(work_app_type).append(",").append(work_name).append(",").append(version_name)
						.append(",").append(sample_name).append(",").append(plugin_names);
				logger.info("Processsing information " + lineContents.toString());

				// The requestor is read for every row; both workflow and specimen lookups are
				// scoped to this user.
				String userId = Util.getRequestor().getId();

				if (null == work_name || work_name.isEmpty()) {
					String error = Util.getMessage(EConstant.WorkflowException.WORKFLOW_NAME_INVALID.getValue(), null, null);
					logger.error("null workflowName: " + error);
					if (null != error) {
						lineErrors.add(error);
					}
				}

				Version version = null;
				if (null != version_name && !version_name.isEmpty()) {
					try {
						// version_name now holds the database form. Both the version lookup and
						// the plugin install path below use this converted value, not the
						// displayed one.
						version_name = com.taldetec.ionreporter.services.util.EntityToServiceObject
								.convertDisplayableVersionToDbVersionstring(version_name);

						if (version_name != null && !version_name.trim().isEmpty()) {
							version = versionDAO.getVersionByName(version_name);
						} else {
							String error = Util.getMessage("30023", null, null);
							lineErrors.add(error);
						}
					} catch (GREntityNotFoundException | GRDatabaseException e) {
						String error = Util.getMessage("30023", null, null);
						logger.error("version does not exist adding error " + error);
						if (null != error) {
							lineErrors.add(error);
						}
					}
				} else {
					String error = Util.getMessage("30024", null, null);
					logger.error("null versionName: " + error);
					if (null != error) {
						lineErrors.add(error);
					}
				}

				Boolean isIonDefaultWorkflow = null;
				// Only yes or no, in any case, pins the workflow kind. Any other text is treated
				// like an empty cell and both kinds are searched.
				if (ionDefaultWorkflow != null && !ionDefaultWorkflow.trim().isEmpty()) {
					if (Constants.ConfirmationOption.YES.getValue().equalsIgnoreCase(ionDefaultWorkflow)) {
						isIonDefaultWorkflow = true;
					} else if (Constants.ConfirmationOption.NO.getValue().equalsIgnoreCase(ionDefaultWorkflow)) {
						isIonDefaultWorkflow = false;
					}
				}

				GRWorkflow grWorkflow = null;
				// The workflow is looked up only when both name and version resolved, so a bad
				// version leaves grWorkflow null without adding a workflow error.
				if (null != work_name && !work_name.isEmpty() && null != version) {
					try {
						grWorkflow = getWorkflow(work_name.trim(), userId, version, isIonDefaultWorkflow);
					} catch (GRDatabaseException | GREntityNotFoundException e) {
						String error = Util.getMessage(EConstant.WorkflowException.WORKFLOW_NOTFOUND.getValue(), null, null);
						logger.error("Workflow does not exist adding error  " + error);
						if (null != error) {
							lineErrors.add(error);
						}
					}
				}
				if (null == sample_name || sample_name.isEmpty()) {
					String error = Util.getMessage(EConstant.SpecimenServiceExceptions.SPECIMEN_NAME_INVALID.getValue(), null,
							null);
					logger.error("null sampleInfo: " + error);
					if (null != error) {
						lineErrors.add(error);
					}
				}

				Set<Plugin> plugins = null;
				if (plugin_names != null && !plugin_names.isEmpty()
						&& (version_name != null && !version_name.isEmpty())) {
					// Plugins are checked against the apps folder of the converted version's
					// install path, lower-cased.
					String versionInstallPath = VersionConstant.getVersionPath(version_name.toLowerCase());
					File ir40VersionAppPath = new File(versionInstallPath + File.separator + "apps");
					plugins = getPlugins(plugin_names);

					for (Plugin plugin : plugins) {
						AppMeta appMeta = null;
						boolean isErrorLogged = false;
						// A throwing lookup and a null result each add the same single not-found
						// error for the plugin. After an exception appMeta stays null, so the
						// checks below are skipped.
						try {
							appMeta = AppMeta.getAppMeta(ir40VersionAppPath, plugin.getId());
						} catch (Exception e) {
							String error = Util.getMessage(
									EConstant.AnalysisSpecificException.PLUGIN_NOT_FOUND_FOR_BATCH_ANALYSIS.getValue(), null,
									null);
							logger.error("Adding " + error);
							lineErrors.add(error);
							isErrorLogged = true;
						}

						if (!isErrorLogged) {
							if (appMeta == null) {
								String error = Util.getMessage(
										EConstant.AnalysisSpecificException.PLUGIN_NOT_FOUND_FOR_BATCH_ANALYSIS.getValue(), null,
										null);
								logger.error("Adding " + error);
								lineErrors.add(error);
								continue;
							}
						}

						if (appMeta != null) {

							if (!appMeta.getInWorkflow()) {
								// Plugin runs only post analysis, not within the workflow.
								String error = Util.getMessage(
										EConstant.AnalysisSpecificException.PLUGIN_IS_POST_ANALYSIS_EXCEPTION.getValue(), null,
										null);
								logger.error("Adding " + error);
								lineErrors.add(error);
								continue;
							}

							// Compatibility is checked only when the workflow and its application
							// type are known; otherwise a plugin that runs in-workflow passes.
							if (null != grWorkflow && null != grWorkflow.getWorkflowApplicationType()
									&& null != grWorkflow.getWorkflowApplicationType().getApplicationType()) {
								if (!pluginHelper.checkPluginCompatibilityWithGivenType(appMeta,
										grWorkflow.getWorkflowApplicationType().getApplicationType())) {
									String error = Util.getMessage(
											EConstant.AnalysisSpecificException.INCOMPATIBLE_PLUGIN.getValue(), null, null);
									logger.error("Adding " + error);
									lineErrors.add(error);
								}
							}
						}
					}
				}

				// Runs even when earlier checks failed. An ErrorCodeException is reported by its
				// own code, and any other failure as the generic fatal error.
				try {
					validateSpecimenGroupType(work_app_type, grWorkflow);
				} catch (ErrorCodeException e) {
					logger.error("processing ErrorCodeException");
					String error = Util.getMessage(e.getErrorCode().getErrorCode(), null, null);
					if (error != null) {
						logger.error("Adding " + error);
						lineErrors.add(error);
					}
				} catch (Exception e) {
					logger.error("processing Exception");
					String error = Util.getMessage(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), null, null);
					if (error != null) {
						logger.error("Adding " + error);
						lineErrors.add(error);
					}
				}

				// Analyses are built only when the row has no errors so far. Each "|"-separated
				// sample group becomes its own analysis sharing the row's workflow and plugin set.
				if (null != grWorkflow && null != sample_name && (lineErrors == null || lineErrors.isEmpty())) {
					String[] specimenGroupsInfo = sample_name.split("\\|");
					// split drops trailing empty strings, so a value made only of "|" gives no
					// groups. Such a row is then neither launched nor reported as failed.
					if (specimenGroupsInfo != null && specimenGroupsInfo.length > 0) {
						// process specimen group wise..
						logger.info("SpecimenGroups found : " + specimenGroupsInfo.length);
						for (String specimenGroupInfo : specimenGroupsInfo) {
							// A failing group adds to lineErrors without stopping the other
							// groups. A row can therefore yield some launchable analyses and also
							// one failed entry.
							try {
								Analysis analysis = populateSpecimenInfo(specimenGroupInfo, grWorkflow, userId);
								logger.info("Setting workflow info");
								com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflow workflow = EntityToServiceObject
										.workflowtoServiceObjectWorklow(grWorkflow);
								analysis.setWorkflow(workflow);
								analysis.setPlugins(plugins);
								analysis.setGroupingType(workflow.getGroupingType());
								analysis.setApplicationType(workflow.getApplicationType());
								isValid(analysis);
								BatchResult.ItemSuccessfulResult<Analysis> launchable = new BatchResult.ItemSuccessfulResult<Analysis>(
										analysis);
								launchables.add(launchable);
							} catch (ErrorCodeException e) {
								logger.error("processing ErrorCodeException");
								String error = Util.getMessage(e.getErrorCode().getErrorCode(), null, null);
								if (error != null) {
									logger.error("Adding " + error);
									lineErrors.add(error);
								}
							} catch (ValidationException e) {
								logger.error("processing ValidationException");
								Errors ers = e.getErrors();
								// Errors without a code are skipped.
								for (ObjectError err : ers.getAllErrors()) {
									if (err.getCode() != null) {
										logger.info("Obtaining message for error code " + err.getCode());
										String error = Util.getMessage(err.getCode(), null, null);
										lineErrors.add(error);
									}
								}
							} catch (Exception e) {
								logger.error("processing Exception");
								logger.error(e, e);
								String error = Util.getMessage(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), null, null);
								if (error != null) {
									logger.error("Adding " + error);
									lineErrors.add(error);
								}
							}
						}

					}

				}
				if (lineErrors != null && !lineErrors.isEmpty()) {
					logger.info("lineErrors size " + lineErrors.size());
					logger.info("line number " + lineNumber);
					logger.info("line content " + lineContents.toString());
					BatchResult.Error error = BatchResult.Error.build(lineNumber, lineContents.toString(), lineErrors);
					BatchResult.ItemFailedResult<Analysis> unlaunchable = new BatchResult.ItemFailedResult<Analysis>(error);
					unlaunchables.add(unlaunchable);
				}
				lineNumber++;
			}
			logger.info("launchables size " + launchables.size());
			logger.info("unlaunchables size " + unlaunchables.size());
			// Launchable items come first and failed ones after, so item order does not follow row
			// order.
			items.addAll(launchables);
			items.addAll(unlaunchables);
			batchAnalysesResult.setResults(items);
		} else {
			logger.error("CSV  data is null or empty");
			throw Util.getErrorCodeException(EConstant.csvFileExceptions.INVALID_CSV_FILE.getValue(), null, null);
		}

		return batchAnalysesResult;
	}
	/**
	 * Looks up a workflow by name for the user and version. A null flag tries the factory-shipped
	 * workflow first and then a custom one. Only the second lookup's not-found exception reaches
	 * the caller. A non-null flag does one lookup of that kind only.
	 */
	private GRWorkflow getWorkflow(String workflowName, String userId, Version version, Boolean isIonDefaultWorkflow)
			throws GREntityNotFoundException, GRDatabaseException {

		GRWorkflow grWorkflow = null;
		if (isIonDefaultWorkflow == null) {
			try {
				grWorkflow = workflowDAO.getWorkflowByName(workflowName.trim(), userId, version, true);
			} catch (GREntityNotFoundException e) {
				logger.warn(String.format(
						"Workflow with name %s is not found for factory shipped workflow. now looking for custom created.",
						workflowName));
				grWorkflow = workflowDAO.getWorkflowByName(workflowName.trim(), userId, version, false);
			}
		} else {
			grWorkflow = workflowDAO.getWorkflowByName(workflowName.trim(), userId, version, isIonDefaultWorkflow);
		}

		return grWorkflow;
	}
	/**
	 * Same fallback order as getWorkflow: an Ion default sample first, then a custom one, unless
	 * the flag pins the kind.
	 */
	private Specimen getSpecimen(String sampleName, String userId, Boolean isIonDefaultSample)
			throws GREntityNotFoundException, GRDatabaseException {
		Specimen specimen = null;
		if (isIonDefaultSample == null) {
			// look for an Ion default sample first, then for a custom created one
			try {
				specimen = specimenDAO.getSpecimenByName(sampleName.trim(), userId, true);
			} catch (GREntityNotFoundException e) {
				logger.warn(String.format(
						"Specimen with name %s is not found for Ion Default Sample. now looking for custom created.",
						sampleName));
				specimen = specimenDAO.getSpecimenByName(sampleName.trim(), userId, false);
			}
		} else {
			specimen = specimenDAO.getSpecimenByName(sampleName.trim(), userId, isIonDefaultSample);
		}
		return specimen;
	}
	/**
	 * Splits on ";" and uses each raw token as both name and id, untrimmed. "a;;b" yields an
	 * empty-named plugin, while a trailing ";" adds nothing because split drops trailing empty
	 * tokens. Returns null for null or empty input, never an empty set.
	 */
	private Set<Plugin> getPlugins(String plugin_names) {
		Set<Plugin> plugins = null;
		if (plugin_names != null && !plugin_names.isEmpty()) {
			logger.info("Processing pluginInfo " + plugin_names);
			String[] pluginArray = plugin_names.split(";");
			plugins = new HashSet<Plugin>();
			for (String pluginName : pluginArray) {
				Plugin plugin = new Plugin();
				plugin.setName(pluginName);
				plugin.setId(pluginName);
				plugins.add(plugin);
			}
			logger.info("plugins size " + plugins.size());
		} else {
			logger.info("No Plugins found");
		}

		return plugins;
	}

    /**
     * A null grWorkflow only checks that groupType names a SpecimenGroupType, ignoring case.
     * Otherwise the workflow relation must map to the same type.
     */
    private void validateSpecimenGroupType(String groupType, GRWorkflow grWorkflow) {
        logger.info("start validateSpecimenGroupType "+groupType);
        if(null == groupType || groupType.isEmpty()) {
            logger.error("Null or empty grouptype ");
            logger.error(Util.getMessage(EConstant.WorkflowException.WORKFLOW_GROUPINGTYPE_INVALID.getValue(), null, null));
            throw Util.getErrorCodeException(EConstant.WorkflowException.WORKFLOW_GROUPINGTYPE_INVALID.getValue(), null, null);
        }
        SpecimenGroupType specimenGroupTypeFromCSV = null;
        try {
            // An unknown name makes valueOf throw, which is reported as NOTFOUND, distinct from
            // INVALID for null, empty or mismatching values.
            specimenGroupTypeFromCSV = SpecimenGroupType.valueOf(groupType.toUpperCase());
        }catch(Exception e) {
            logger.error(e.getMessage());
            logger.error(Util.getMessage(EConstant.WorkflowException.WORKFLOW_GROUPINGTYPE_NOTFOUND.getValue(), null, null));
            throw Util.getErrorCodeException(EConstant.WorkflowException.WORKFLOW_GROUPINGTYPE_NOTFOUND.getValue(), null, null);
        }

        String specimenGroupType = null;
        if(null != grWorkflow) {
            specimenGroupType = grWorkflow.getWorkflowSampleRelation().getRelation();
            logger.info("specimenGroupType from grWorkflow is "+specimenGroupType+" and group type from CSV is = "+groupType+"for given grWorkflow = "+grWorkflow);
            SpecimenGroupType specimenGroupTypeFromGRWorkflow = EntityToServiceObject.getSpecimenGroupType(specimenGroupType);
            logger.info("specimenGroupTypeFromCSV from CSV is : "+specimenGroupTypeFromCSV + " : specimenGroupTypeFromGRWorkflow : "+specimenGroupTypeFromGRWorkflow);
            if(specimenGroupType == null || specimenGroupTypeFromGRWorkflow == null || !specimenGroupTypeFromGRWorkflow.equals(specimenGroupTypeFromCSV)) {
                logger.error("Null specimenGroupType from grWorkflow object or specimenGroupType not matching provided grouptype "+specimenGroupType);
                logger.error(Util.getMessage(EConstant.WorkflowException.WORKFLOW_GROUPINGTYPE_INVALID.getValue(), null, null));
                throw Util.getErrorCodeException(EConstant.WorkflowException.WORKFLOW_GROUPINGTYPE_INVALID.getValue(), null, null);
            }
        }
        logger.info("end validateSpecimenGroupType ");
    }
     /**
      * Builds an unsaved Analysis from "name[:flag][:relation]" entries separated by ';'. Null or
      * empty input fails with WORKFLOW_GROUPINGTYPE_INVALID, as does a workflow relation that maps
      * to no group type.
      */
     private Analysis populateSpecimenInfo(String specimenGroupInfo, GRWorkflow grWorkflow, String userId) {
         logger.info("creating specimenGroup for "+specimenGroupInfo);
        if(null == specimenGroupInfo || specimenGroupInfo.isEmpty()) {
            logger.error("Null or empty specimenGroupInfo  "+specimenGroupInfo);
            throw Util.getErrorCodeException(EConstant.WorkflowException.WORKFLOW_GROUPINGTYPE_INVALID.getValue(), null, null);
        }
        Analysis analysis = new Analysis();
        SpecimenGroup specimenGroup = new SpecimenGroup();

        String relation = grWorkflow.getWorkflowSampleRelation().getRelation();

        // A blank workflow relation is allowed and leaves the group type unset. A non-blank one
        // that fails to map is an error.
        if(relation == null || relation.trim().isEmpty()) { // no relation found with workflow, group type stays unset
            logger.info("SpecimenGroupType not found for workflow : "+grWorkflow.getName());
        }else {
            logger.info("getting specimenGroupType from EntityToServiceObject.getSpecimenGroupType :: "+relation);
            SpecimenGroupType specimenGroupType = EntityToServiceObject.getSpecimenGroupType(relation);
            if(specimenGroupType == null) {
                logger.error("Null specimenGroupType from grWorkflow object...");
                throw Util.getErrorCodeException(EConstant.WorkflowException.WORKFLOW_GROUPINGTYPE_INVALID.getValue(), logger, null);
            }
            logger.info("setting relation in specimenGroup :: "+specimenGroupType);
            specimenGroup.setGroupType(specimenGroupType);
        }

        // split drops trailing empty strings, so "S1;" gives one entry, but ";" alone gives an
        // empty array; the group then has no members and the name becomes "_" plus the time.
        String[] sampleRelationInfo = specimenGroupInfo.split(";");

        Set<SpecimenGroupRelationship> specimenGroupRelationships = new HashSet<SpecimenGroupRelationship>();
        String primarySpecimenName = "";
        if(null != sampleRelationInfo && sampleRelationInfo.length > 0) {
            for(String sampleRelationship : sampleRelationInfo) {
                // each entry is sampleName, sampleName:relation or sampleName:defaultSample:relation
                if (null != sampleRelationship && !sampleRelationship.isEmpty()) {
                    // Fields are split the same way, so "S1:" yields only the name. With four or
                    // more fields the relation is still read from index 1.
                    String[] sampleAndRelationArray = sampleRelationship.split(":");
                    String sampleName = sampleAndRelationArray[0];
                    // The emptiness check runs before trimming, so a blank name such as " " passes
                    // here and is looked up as "".
                    if(null != sampleName && !sampleName.isEmpty()) {
                        // check if we have optional parameter default sample, look for it to be yes or no
                        Boolean isIonDefaultSample = null;
                        if (sampleAndRelationArray.length > 1) {
                            String ionDefaultSample = sampleAndRelationArray[1];
                            if(ionDefaultSample != null && !ionDefaultSample.trim().isEmpty()) {
                                // Any value other than yes or no (case-insensitive) leaves the
                                // flag null, and getSpecimen receives it as is.
                                if(Constants.ConfirmationOption.YES.getValue().equalsIgnoreCase(ionDefaultSample)) {
                                    isIonDefaultSample = true;
                                }else if(Constants.ConfirmationOption.NO.getValue().equalsIgnoreCase(ionDefaultSample)) {
                                    isIonDefaultSample = false;
                                }
                            }
                        }
                        // using sample name search for it in the database
                        Specimen entitySpecimen = null;
                        sampleName = sampleName.trim();
                        try {
                            logger.info("fetching specimen from DB with name "+sampleName);
                            entitySpecimen =  getSpecimen(sampleName, userId, isIonDefaultSample);
                        }catch(GREntityNotFoundException | GRDatabaseException e) {
                            logger.error("SPECIMENNOTFOUND_ERROR_CODE : "+EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE.getValue());
                            throw Util.getErrorCodeException(EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE.getValue(), null, null);
                        }
                        // A null result from getSpecimen skips the entry silently. Lookup
                        // exceptions instead fail the whole call with SPECIMENNOTFOUND.
                        if(entitySpecimen != null) {
                            com.taldetec.ionreporter.mgc.services.model.Specimen specimen = com.taldetec.ionreporter.services.util.EntityToServiceObject.specimenToServiceObjectSpecimen(entitySpecimen);

                            SpecimenGroupRelationship specimenGroupRelationship = new SpecimenGroupRelationship();
                            specimenGroupRelationship.setSpecimen(specimen);

                            SpecimenGroupType.SpecimenRelationship relationship = null;

                            // With two fields, index 1 is read both as the yes/no default-sample
                            // flag and as the relation. So "S1:yes" sets the flag and then fails
                            // the relation lookup unless "YES" is a relation name.
                            if(sampleAndRelationArray.length > 1) {
                                int relationIndex = 1;
                                try {
                                    // Only exactly three fields move the relation to index 2, as
                                    // in "S1:no:tumor".
                                    if(sampleAndRelationArray.length == 3) {
                                        relationIndex = 2; // index for relation
                                    }
                                    logger.info("Relation : "+sampleAndRelationArray[relationIndex]);
                                    relationship = SpecimenGroupType.SpecimenRelationship.valueOf(sampleAndRelationArray[relationIndex].toUpperCase());
                                    // Each entry with one of these five roles overwrites the name,
                                    // so the last such entry in input order names the analysis.
                                    // Other roles never change it.
                                    if(relationship.equals(SpecimenGroupType.SpecimenRelationship.PROBAND) || relationship.equals(SpecimenGroupType.SpecimenRelationship.TUMOR) || relationship.equals(SpecimenGroupType.SpecimenRelationship.CONTROL) || relationship.equals(SpecimenGroupType.SpecimenRelationship.DNA_FUSION) || relationship.equals(SpecimenGroupType.SpecimenRelationship.NONE)) {
                                        primarySpecimenName = entitySpecimen.getName();
                                    }
                                } catch(Exception e) { // any invalid relation in CSV will throw this exception
                                    logger.error("relationship is invalid "+EConstant.AnalysisSpecificException.INVALID_SAMPLE_RELATIONS.getValue());
                                    throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.INVALID_SAMPLE_RELATIONS.getValue(), null, null);
                                }

                            }else {
                                // no relation given, relation will be Proband, or None for metagenomics
                                relationship = SpecimenGroupType.SpecimenRelationship.PROBAND;
                                // Metagenomics workflows default to NONE instead of PROBAND. NONE
                                // still makes the sample primary.
                                if(Constants.WorkflowApplicationType.METAGENOMICS.getValue().equalsIgnoreCase(grWorkflow.getApplicationType())) {
                                    relationship = SpecimenGroupType.SpecimenRelationship.NONE;
                                }
                                // An entry without a relation always counts as primary, so a later
                                // bare name overrides an earlier primary relation.
                                primarySpecimenName = entitySpecimen.getName();
                            }
                            specimenGroupRelationship.setRole(relationship);
                            specimenGroupRelationship.setGroup(specimenGroup);
                            specimenGroupRelationships.add(specimenGroupRelationship);
                        }
                    } else {  // if sample name is not valid or null or empty
                        logger.info("null sampleName: "+EConstant.SpecimenServiceExceptions.SPECIMEN_NAME_NULL.getValue());
                        throw Util.getErrorCodeException(EConstant.SpecimenServiceExceptions.SPECIMEN_NAME_NULL.getValue(), null, null);
                    }
                } else { // if sampleRelation is not valid or null or empty
                    logger.info("null sampleRelationship: "+EConstant.AnalysisSpecificException.INVALID_SAMPLE_RELATIONS.getValue());
                    throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.INVALID_SAMPLE_RELATIONS.getValue(), null, null);
                }
            }
        }
        specimenGroup.setMembers(specimenGroupRelationships);
        analysis.setSpecimenGroup(specimenGroup);
        // For example, primary sample "S1" at time 1234567890123 gives "S1_1234567890123".
        analysis.setName(primarySpecimenName+"_"+Calendar.getInstance().getTimeInMillis());
        return analysis;
    }
    /**
     * Never returns false. It either returns true or throws.
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public boolean isValid(Analysis analysis) {
        try{
            BeanPropertyBindingResult errors = new BeanPropertyBindingResult(analysis, "analysis");
            analysisValidator.validate(analysis, errors);
            if(errors.hasErrors()) {
                throw new ValidationException(analysis, errors);
            }
            return true;
        }catch(ServiceException e) {
            throw e;
        }catch(Exception e) {
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
        }
    }
    /**
    * @Desc This method is used to check whether a particular filter chain is being used in processing some analysis
    * @param filterChainId
    * @return true if an analysis using the filter chain is running, false otherwise or on a database error
    */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public boolean isAnalysisRunningForFilterChain(String filterChainId) {
		boolean isAnalysisRunningForFilterChain = false;
      	try {
			// Property path workflowFilterChain.id on the container is matched against the given
			// id.
			String columnName = "workflowFilterChain";
			String columnKey = "id";
			isAnalysisRunningForFilterChain = containerDAO.isAnalysisRunningOnEntity(filterChainId, columnName, columnKey);
        } catch (GRDatabaseException e) {
        	logger.info("error while retriveing the container for filterchain");
        	logger.warn(e.getMessage());
        }
        return isAnalysisRunningForFilterChain;
	}
	 /**
    * @Desc This method is used to check whether a particular CNV baseline is being used in processing some analysis
    * @param CNVInformaticsId
    * @return true if an analysis using the CNV baseline is running, false otherwise or on a database error
    */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public boolean isAnalysisRunningForCNVInformatics(String CNVInformaticsId) {
		boolean isAnalysisRunningForCNVInformatics = false;
        try {

			// Same lookup as for filter chains, on the path cnvBaseline.id.
			String columnName = "cnvBaseline";
			String columnKey = "id";
			isAnalysisRunningForCNVInformatics = containerDAO.isAnalysisRunningOnEntity(CNVInformaticsId, columnName, columnKey);
        } catch (GRDatabaseException e) {
        	logger.info("error while retriveing the container for CVNInformatics");
        	logger.warn(e.getMessage());
        }
        return isAnalysisRunningForCNVInformatics;
	}
    // searches non-deleted analysis containers, restricted by the user's screen
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public List<Container> getSearchResult(String searchText, String[] searchFields, Map<String, Object> params,
                                            User user, IRSortField... irSortFields) throws Exception {
        Criteria searchCriteria = containerDAO.getCurrentSession().createCriteria(Container.class);
        // Restrictions from params are added first. The fixed ones below are ANDed on, so params
        // cannot bring back deleted or non-analysis containers.
        searchCriteria = containerDAO.getCriteriaFromMap(params, searchCriteria, null);
        searchCriteria.add(Restrictions.ne("status", Constants.ContainerStatus.DELETED.getValue()));
        searchCriteria.add(Restrictions.eq("analysisType", Constants.ContainerAnalysisType.ANALYSIS.getValue()));
        String screenName = "";
        // A user with MED_GEN who also has the lab director or lab technician role gets the
        // unrestricted Analysis screen, even if the next branch would also match.
        if (containsRole(user, Constants.User_Roles.MED_GEN.getValue()) && (containsRole(user, Constants.User_Roles.LAB_DIR.getValue()) || containsRole(user, Constants.User_Roles.LAB_TECH.getValue()))) {
            screenName = "Analysis";
        } else if (containsRole(user, "MEDICAL GENETICIST")) {
            screenName = "Interpret Results";
        } else {
            screenName = "Analysis";
        }
        this.setCriteria(screenName, user, searchCriteria);
        return searchUtil.getSearchResults(Container.class, searchText, null, null, searchCriteria,
                                        searchFields, user.getId(), irSortFields);
    }
    /**
     * Role names match ignoring case. A user with an empty role set has no role.
     */
    private boolean containsRole(User user, String roleString) {
        boolean contains = false;
        Set<com.taldetec.ngs.mgc.entities.Role> roleSet = user.getRoleSet();
        for (com.taldetec.ngs.mgc.entities.Role role : roleSet) {
            if (role.getRoleName().equalsIgnoreCase(roleString)) {
                contains = true;
                break;
            }
        }
        return contains;
    }
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public void setCriteria(String screenName, User user, Criteria crit) {
        // Any other screen name, including null, adds no restriction.
        if (screenName != null && screenName.equalsIgnoreCase("Interpret Results")){
                crit.add(Restrictions.or(Restrictions
                                .eq("primaryReportRoleUser",
                                        user.getId()), Restrictions.eq("secondaryReportRoleUser", user.getId())));
        }
    }
    /**
     * Not read-only because saveIRFile writes a record. Everything thrown from here is unchecked,
     * so the transaction rolls back on failure.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public AnalysisResultsBundle getResultsBundle(Analysis analysis, String authenticatedUserId, boolean isMatrixFileRequire) {
        final String LOGGER_ERROR_PREFACE = "++++++++++++ Error in getResultsBundle ++++++++++ ";
        logger.info("start getResultsBundle ");
        try {
            // set the build root used when generating the result bundle
            Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
            List<Variome> variomes = new ArrayList<Variome>();
            List<com.taldetec.ngs.ver.entities.Analysis> analyses = new ArrayList<com.taldetec.ngs.ver.entities.Analysis>();
            List<String> fileNames = new ArrayList<String>();
            List<Specimen> samples = new ArrayList<Specimen>();
            List<String> relations = new ArrayList<String>();

            // The passed analysis is used only for its id and is replaced by the one loaded from
            // the container.
            Container container = containerDAO.getContainerById(analysis.getId());
            analysis = EntityToServiceObject.containerToAnalysisObject(container);

            // Check user access to analysis
            if (authenticatedUserId != null && !hasAccess(authenticatedUserId, analysis.getId())) {
                logger.info(LOGGER_ERROR_PREFACE + EConstant.AnalysisSpecificException.ANALYSIS_ACCESS_DENIED_ERROR.getValue());
                throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_ACCESS_DENIED_ERROR.getValue(), null, null);
            }

            //candidate Variome list put into list passed
            logger.info("Populating lists for result bundle ");
            Map<String, Specimen> specimenRelationMap = populateLists(container, analyses, samples, variomes, fileNames, relations);
            // Generate result bundle
            File zipFile = generateZipForVariome(container, variomes, null, samples, relations, specimenRelationMap, null, authenticatedUserId, isMatrixFileRequire);
            logger.info(null != zipFile ? "Zip file created : "+zipFile.getAbsoluteFile() : "Zip file creation failed ");
            //save irfile
            IRFile irFile = saveIRFile(zipFile, authenticatedUserId);
            EasyStorage storage = getEasyStorage(container, userGroupDAO);
            //move file to EasyStorage
            storage.moveFileToEZS(zipFile);
            AnalysisResultsBundle analysisResultBundle = EntityToServiceObject
                .irFileToServiceObjectAnalysisResultsBundle(irFile, analysis);
            logger.info(" id:" + analysisResultBundle.getId());
            logger.info("end getResultsBundle ");
            return analysisResultBundle;
        } catch (ErrorCodeException e) {
            logger.error(LOGGER_ERROR_PREFACE + e.getErrorCode().getErrorCode());
            throw e;
        } catch (Exception e) {
            logger.error(LOGGER_ERROR_PREFACE + EConstant.AnalysisSpecificException.RESULT_BUNDLE_ERROR.getValue());
            throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.RESULT_BUNDLE_ERROR.getValue(), logger, e);
        }
    }
    private Properties getIonReporterProperties() {
        // Loaded on first use and kept. A null result is fetched again on the next call.
        if (ionReporter_properties == null) {
            ionReporter_properties = VersionConstant
                    .fetchConfig(VersionConstant.IONREPORTER_PROPERTY_PATH);
        }
        return ionReporter_properties;
    }
	/**
	 * Runs in a read-only transaction and joins the caller's transaction if one exists. Any
	 * failure reaches the caller as an ErrorCodeException.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public AnalysisResultsBundle getFilteredResultsBundle(Analysis analysis, String authenticatedUserId, boolean isMatrixFileRequire) {
		String LOGGER_ERROR_PREFACE = "++++++++++++ Error in getFilteredResultsBundle ++++++++++ ";
		logger.info("start getFilteredResultsBundle ");
		try {
			List<Variome> variomes = new ArrayList<Variome>();
			List<com.taldetec.ngs.ver.entities.Analysis> analyses = new ArrayList<com.taldetec.ngs.ver.entities.Analysis>();
			List<String> fileNames = new ArrayList<String>();
			List<Specimen> samples = new ArrayList<Specimen>();
			List<String> relations = new ArrayList<String>();
			Container container = containerDAO.getContainerById(analysis.getId());
			logger.info("getting filtered result bundle for " +container.getName());
			if (!accessControlManager.hasAccess(Container.class, authenticatedUserId, analysis.getId())) {
				logger.info(LOGGER_ERROR_PREFACE + EConstant.AnalysisSpecificException.ANALYSIS_ACCESS_DENIED_ERROR.getValue());
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_ACCESS_DENIED_ERROR.getValue(), null, null);
			}
			// Access is checked before status. A user without access therefore gets the
			// access-denied code even for an analysis that is not completed.
			if (!Constants.ContainerStatus.COMPLETED.getValue().equalsIgnoreCase(container.getStatus())) {
				logger.info(LOGGER_ERROR_PREFACE + EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue());
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue(), null, null);
			}
			logger.info("getFilteredResultsBundle Populating lists for result bundle ");
			// populateLists fills the empty lists created above in place and returns the specimen
			// relation map. Those lists are then read when building the zip.
			Map<String, Specimen> specimenRelationMap = this.populateLists(container, analyses, samples, variomes, fileNames, relations);
			logger.info(" getFilteredResultsBundle Creating zip file " +samples.size());
			logger.info(" getFilteredResultsBundle Creating zip file ");
			Filter filter = this.getFilter(container);
			logger.info(null != filter?"Filtered obtained with name " +filter.getName():" No filter for given container " );
			File zipFile = this.generateZipForVariome(container, variomes, filter, samples, relations, specimenRelationMap, null,authenticatedUserId,isMatrixFileRequire);
			logger.info(null != zipFile?"getFilteredResultsBundle Zip file created : "+ zipFile.getAbsoluteFile():"getFilteredResultsBundle Zip file creation failed ");
			// The IRFile record is saved from the zip before the zip is moved to easy storage.
			IRFile irFile = this.saveIRFile(zipFile,authenticatedUserId);

			// The incoming analysis supplies only its id. From here on it is replaced by the one
			// built from the container, and that object is what goes into the returned bundle.
			analysis = EntityToServiceObject.containerToAnalysisObject(container);
			
			EasyStorage storage = this.getEasyStorage(container, userGroupDAO);
			storage.moveFileToEZS(zipFile);

			AnalysisResultsBundle analysisResultBundle = EntityToServiceObject.irFileToServiceObjectAnalysisResultsBundle(irFile, analysis);
			logger.info(" IRfile ID :" +analysisResultBundle.getId());
			logger.info(" end getFilteredResultsBundle ");
			return analysisResultBundle;
		} catch (ErrorCodeException e) {
			logger.error(LOGGER_ERROR_PREFACE + e.getErrorCode().getErrorCode());
			throw e;
		} catch (Exception e) {
			logger.error(LOGGER_ERROR_PREFACE + EConstant.AnalysisSpecificException.RESULT_BUNDLE_ERROR.getValue());
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.RESULT_BUNDLE_ERROR.getValue(), logger, e);
		}
	}
	/**
	 * Builds the QC report PDF for the analysis, moves it to easy storage and
	 * returns its file description.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public QCReportFile getQCReportFile(Analysis analysis) {
		logger.info("Inside getQCReportFile");
		QCReportFileImpl qcReportFile = null;
		// A null analysis, a null id or an empty id returns null without throwing. So does a PDF
		// that could not be produced.
		if (analysis != null && analysis.getId() != null && !analysis.getId().isEmpty()) {
			try {
				Container container = containerDAO.getContainerById(analysis.getId());
				com.taldetec.ngs.ver.entities.Analysis primaryAnalysis = containerDAO.getPrimaryAnalysis(container.getId());
				// This is the parent directory of the primary analysis file. It is handed to
				// deleteDownloadedFiles once the PDF has been moved.
				File analysisDir =  new File(primaryAnalysis.getFilePath()).getParentFile();
				File file = qcReportHelper.populateQCReportPDF(container);
				if (file != null) {
					qcReportFile = new QCReportFileImpl();
					// The id, length and name are all read from the local file before it is moved
					// to easy storage.
					qcReportFile.setId(file.getPath());
					qcReportFile.setLength(file.length());
					qcReportFile.setName(file.getName());
					qcReportFile.setMediaType(MediaType.APPLICATION_PDF);
					EZSConfig config = EZSConfig.fromFile();
					EasyStorage storage = Util.getEasyStorage(config, file.getPath());
					storage.moveFileToEZS(file);
					storage.deleteDownloadedFiles(new File[] {analysisDir});
				} else {
					logger.error("Failed to get QCReportFile, QCReport path is null");
				}
			} catch (GRDatabaseException e) {
				logger.error("GRDatabaseException", e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
			} catch (GREntityNotFoundException e) {
				logger.error("GREntityNotFoundException", e);
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
			} catch (Exception e) {
				logger.error(e.getClass().getName(), e);
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.EASY_STORAGE_EXCEPTION.getValue(), logger, e);
			}
		} else {
			logger.error("Analysis object or ID is null");
		}
		logger.info("Finished getQCReportFile");
		return qcReportFile;
	}
	/**
	 * conversionOptions is a varargs array and may be empty. It is passed on unchanged to the
	 * annotation and section builders.
	 */
	public AnalysisReport view(String analysisId, String userId, Set<ConversionOptions>... conversionOptions) {
		AnalysisReport analysisReport = null;
		String LOGGER_ERROR_PREFACE = "++++++++++++ Error in AnalysisReport View API ++++++++++ ";
		logger.info("start view AnalysisReport ");
		try {
			Container container = containerDAO.getContainerById(analysisId);
			// A null userId skips the access check entirely. Only the status, stage and
			// mapped-report checks then apply.
			if (userId != null) {
				boolean hasAccess = accessControlManager.hasAccess(Container.class, userId, container.getId());
				if (!hasAccess) {
					logger.error(LOGGER_ERROR_PREFACE + EConstant.GenericCodeExcpetion.ACCESS_DENIED.getValue() + " container " +container.getName());
					throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.ACCESS_DENIED.getValue(), null, null);
				}
			}
			// The checks run in a fixed order: access, COMPLETED status, REPORT_PUBLISHED stage,
			// then at least one mapped report. The first one that fails decides the error code.
			if (!Constants.ContainerStatus.COMPLETED.getValue().equalsIgnoreCase(container.getStatus())) {
				logger.error(LOGGER_ERROR_PREFACE + EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue()+ " container " +container.getName());
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue(), null, null);
			}
			if (!Constants.ContainerStage.REPORT_PUBLISHED.getValue().equalsIgnoreCase(container.getStage())) {
				logger.error(LOGGER_ERROR_PREFACE + EConstant.AnalysisSpecificException.INVALID_STAGE.getValue() + " container " +container.getName()+ " stage " + container.getStage());
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.INVALID_STAGE.getValue(), null, null);
			}
			Set<com.taldetec.ngs.ver.entities.AnalysisReport> mappedReports = container.getMappedReports();
			if (null == mappedReports || mappedReports.isEmpty()) {
				logger.error(LOGGER_ERROR_PREFACE + EConstant.AnalysisSpecificException.NO_REPORT_FOUND.getValue() + " container " +container.getName());
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.NO_REPORT_FOUND.getValue(), null, null);
			}
			// only the first mapped report is used
			com.taldetec.ngs.ver.entities.AnalysisReport entityReport = mappedReports.iterator().next();
			analysisReport = EntityToServiceObject.analysisReportToServiceObject(entityReport);
			ReportTemplate reportTemplate = container.getReportTemplate();
			logger.info("Setting finalReportTemplate in analysis report in memory object");
			FinalReportTemplate finalReportTemplate = 
					EntityToServiceObject.reportTemplatetoServiceObjectFinalReportTemplate(reportTemplate);
			analysisReport.setTemplate(finalReportTemplate);
			Analysis analysis = null;
			logger.info("Setting analysis object in memory object ");
			// The analysis from the report's information section takes precedence. The container
			// is converted only when that section or its analysis is null.
			if (null != analysisReport.getAnalysisInformationSection() && null != analysisReport.getAnalysisInformationSection().getAnalysis()) {
				logger.info("setting analysis object from getAnalysisInformationSection to report object");
				analysis = analysisReport.getAnalysisInformationSection().getAnalysis();
			} else {
				analysis = EntityToServiceObject.containerToAnalysisObject(container);
			}
			analysisReport.setAnalysis(analysis);
			logger.info("fetching list of variomes ");
			List<Variome> variomes = getVariomes(container);
			logger.info("fetching dseVariantModelVariantMap for selected model variant list ");
			// Variant sections are rebuilt only when at least one variome exists. Otherwise the
			// report keeps the sections produced by the entity conversion. Only the first variome
			// is used for the annotation map.
			if(variomes != null && variomes.size() > 0) {
				Map<com.taldetec.ngs.decisionsupport.Variant, Variant> dseVariantModelVariantMap = getDSEVariantModelVariantMap(container, analysisReport.getVariants(), variomes);
				logger.info("fetching dseVariantVariantDetailMap for selected model variant list ");
				Map<com.taldetec.ngs.decisionsupport.Variant, VariantAnnotations> dseVariantVariantDetailMap = getDSEVariantVariantAnnotationMap(analysis, dseVariantModelVariantMap,
				container, variomes.get(0), conversionOptions);
				logger.info("setting ReportedVariantsSection infromation and VariantDetailsSection information in analysis report object");
				setVariantSections(analysis, container, dseVariantVariantDetailMap, variomes, analysisReport, conversionOptions);
			}
			logger.info("ANALYSIS VIEW API lets print what we are sending to UI");
			ReportedVariantsSectionData reportedVariantsSection = analysisReport.getReportedVariantsSection();
			if(null != reportedVariantsSection) {
				logger.info("ANALYSIS VIEW API sending following as reportedVariantsSection.getReportedVariants() to UI");
				printInputsFromUI(reportedVariantsSection.getReportedVariants());
			}
			VariantDetailsSectionData variantDetailsSection = analysisReport.getVariantDetailsSection();
			if(null != variantDetailsSection) {
				logger.info("ANALYSIS VIEW API sending following variantDetailsSection.getReportedVariants() to UI");
				printInputsFromUI(variantDetailsSection.getReportedVariants());
			}
		} catch (GREntityNotFoundException e) {
			logger.error(LOGGER_ERROR_PREFACE + EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue());
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
		} catch (GRDatabaseException e) {
			logger.error(LOGGER_ERROR_PREFACE + EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue());
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch (ClassNotFoundException e) {
			logger.error(LOGGER_ERROR_PREFACE + EConstant.GenericCodeExcpetion.CLASS_NOT_FOUND.getValue());
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.CLASS_NOT_FOUND.getValue(), logger, e);
		} catch (IOException e) {
			logger.error(LOGGER_ERROR_PREFACE + EConstant.GenericCodeExcpetion.IOEXCEPTION.getValue());
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.IOEXCEPTION.getValue(), logger, e);
		} catch(Exception e) {
			logger.error(LOGGER_ERROR_PREFACE + EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue() + " Most probably came while loading default rules for semantic annotations");
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		}
		logger.info("end view AnalysisReport ");
		return analysisReport;
	}
	/**
	 * Writes the object as JSON at info level. A null object is written as the text null.
	 */
	private void printInputsFromUI(Object object) {
		Gson gson = new Gson();
		String json = gson.toJson(object);
		logger.info(json);
	}
	/**
	 * Converts the analysis report into the final report model used for the PDF.
	 * 
	 * @param analysisReport
	 * @return
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public IonFinalReport convertAnalysisReportToIonFinalReport(AnalysisReport analysisReport) {
		IonFinalReport ionReport = new IonFinalReport();
		logger.info("start convertAnalysisReportToIonFinalReport");
		Analysis analysis = null;
		String version = null;

		// analysisReport must not be null, because it is dereferenced here. Analysis info
		// properties are added only when the information section exists.
		if (null != analysisReport.getAnalysisInformationSection()) {
			logger.info("setting values for analysis and version from analysisReport.getAnalysisInformationSection() ");
			analysis = analysisReport.getAnalysisInformationSection().getAnalysis();
			version = analysisReport.getAnalysisInformationSection().getIonReporterVersion();
			ionReport.setAnalysisInfoPropertiesList(EntityToServiceObject.getAnalysisInfoPropertiesList(analysis, version));
		}

		ionReport.setSampleLabelList(getSampleInfoList(analysisReport.getSamplesOverviewSection()));
		ionReport.setReportedVariantList(getReportedVariantList(analysisReport.getReportedVariantsSection()));
		ionReport.setVariantDetailsList(getVariantDetailsList(analysisReport.getVariantDetailsSection()));
		ionReport.setSignOffinfoList(
				getSignOffInfoList(analysisReport.getSignOffSection()));
		ionReport.setBackGroundText(getBackGroundTextList(analysisReport.getBackgroundSection()));
		ionReport.setDisclaimerText(getDisclaimerTextList(analysisReport.getDisclaimerSection()));
		// The header dates come from the report's own analysis, not from the information section's
		// analysis used above.
		ionReport.setHeaderDateInfoList(getHeaderDateInfoList(analysisReport.getAnalysis()));
		ionReport.setComments(getUserCommentsOnReportList(analysisReport.getCommentsSection()));
		// Code for printing title and header info
		populateHeaderInfo(ionReport, analysisReport.getHeaderSection());
		// The report title is set only when the information section carries an analysis. Otherwise
		// it is left as IonFinalReport's default.
		if(null != analysisReport.getAnalysisInformationSection() 
				&& null != analysisReport.getAnalysisInformationSection().getAnalysis()) {
			logger.info("setting report title :: "+analysisReport.getAnalysisInformationSection().getAnalysis().getName());
			ionReport.setReportTitle(analysisReport.getAnalysisInformationSection().getAnalysis().getName());
		}

		logger.info("end convertAnalysisReportToIonFinalReport");
		return ionReport;
	}
	/**
	 * Sets logo, summary and organization details of the header section.
	 * 
	 * @param ionReport
	 * @param headerSectionData
	 */
	private void populateHeaderInfo(IonFinalReport ionReport, HeaderSectionData headerSectionData) {
		logger.info("Start of populateHeaderInfo() method");
		// With no header section or no template, none of the header fields are set on the report.
		if (headerSectionData != null && headerSectionData.getTemplate() != null) {
			logger.info("HeaderSectionData object not null processing further to set require header data..");

			// A missing logo gives an empty id, which skips the lookup below.
			String logoFileId = null !=headerSectionData.getTemplate().getLogo() ? 
					headerSectionData.getTemplate().getLogo().getId() : "";

			if (!logoFileId.isEmpty()) {
				logger.info("Getting IRFile Path for logo Id :: " + logoFileId);
				IRFile irFile = null;
				// Code for getting logoFilePath from IRFiles table using logoFileId(irFile.getId())
				try {
					irFile = irFileDAO.getIRFileById(logoFileId);
				} catch (GRDatabaseException e) {
					logger.error("GRDatabaseException while fetching IRFILE with logofile Id :: " + logoFileId);
				} catch (GREntityNotFoundException e) {
					logger.error("GREntityNotFoundException while fetching IRFILE with logofile Id :: " + logoFileId);
				}
				// An IRFile that was not found yields an empty path, so the existence check below
				// fails.
				String logoFilePath = null != irFile ? irFile.getFilePathWithFileName() : "";
				logger.info("Logo File Path is ::: " + logoFilePath);
				File logoFile = new File(logoFilePath);

				// Check for existence of logoFilePath and if exists then and then set logofilePath
				if (!logoFilePath.isEmpty() && logoFilePath != null && logoFile.exists()) {
					logger.info("Setting logo File Path for header section "+logoFilePath);
					ionReport.setImageLogo(logoFilePath);
				} else {
					logger.warn("Logo file path is empty or null or file does not exist "+logoFilePath);
				}
			} else {
				logger.warn("Could not find logo file Id in databse ");
			}
			// Summary and organization details are set whenever the template is present, whether
			// or not a logo was found.
			logger.info("Summary/Overview Info is : " + headerSectionData.getTemplate().getSummary());
			ionReport.setOverviewInfo(headerSectionData.getTemplate().getSummary());
			logger.info("Organization Name is : " + headerSectionData.getTemplate().getOrganizationName());
			ionReport.setOrgName(headerSectionData.getTemplate().getOrganizationName());
			logger.info("Organization address is : " + headerSectionData.getTemplate().getOrganizationAddress());
			ionReport.setOrgAddress(headerSectionData.getTemplate().getOrganizationAddress());
		}
		logger.info("End of populateHeaderInfo() method ");
	}
	/**
	 * Builds the sample label/value rows for the samples overview section.
	 * 
	 * @param samplesOverviewSection
	 * @return
	 */
	private List<List> getSampleInfoList(SamplesOverviewSectionData samplesOverviewSection) {
		logger.info("start getSampleInfoList");
		// The result always holds exactly one inner list, even when there is no section or no
		// members. Callers therefore get one row group, which may be empty, and never an empty
		// outer list.
		final List<List> parentList = new ArrayList();
		final List<ReportLabelValueInfo> list = new ArrayList<ReportLabelValueInfo>();
		parentList.add(list);
		if (null != samplesOverviewSection && null != samplesOverviewSection.getSpecimenGroup()) {
			logger.info("processing samplesOverviewSection");
			SpecimenGroup specimenGroup = samplesOverviewSection.getSpecimenGroup();
			Set<SpecimenGroupRelationship> members = specimenGroup.getMembers();
			if (null != members && !members.isEmpty()) {
				logger.info("processing members");
				// Each specimen adds a name row, a relation row and then its attribute rows. For
				// example, two members with three attributes each give 2 × (2 + 3) = 10 rows. Row
				// order follows the iteration order of the members set.
				for (SpecimenGroupRelationship member : members) {
					com.taldetec.ionreporter.mgc.services.model.Specimen specimen = member.getSpecimen();
					if (null != specimen) {
						logger.info("populate SampleInfo from specimen ");
						ReportLabelValueInfo object = new ReportLabelValueInfo();
						String label = Util.getMessage("pdf.report.sample.name", null, null);
						object.setLabel(label);
						object.setValue(specimen.getName());
						list.add(object);
						object = new ReportLabelValueInfo();
						label = Util.getMessage("pdf.report.sample.relation", null, null);
						object.setLabel(label);
						// A missing role gives an empty relation value rather than a null one.
						object.setValue(null != member.getRole() ? member.getRole().toString() : "");
						list.add(object);
						list.addAll(com.taldetec.ionreporter.services.util.EntityToServiceObject.getAttributeList(specimen));
					} else {
						logger.error("specimen is null SpecimenGroupRelationship");
					}
				}
			} else {
				logger.error("no members found for processing");
			}
		} else {
			logger.info("expected objects are null for getSampleInfoList ");
		}
		logger.info("end getSampleInfoList returing " +list.size());
		logger.info("returning size for parentList " +parentList.size());

		return parentList;
	}
	private List<ReportLabelValueInfo> getReadSetList(com.taldetec.ionreporter.mgc.services.model.Specimen specimen) throws GREntityNotFoundException, GRDatabaseException{
		List<ReportLabelValueInfo> list = new ArrayList<ReportLabelValueInfo>();
		// A null specimen yields an empty list without querying the DAO.
		if(null!=specimen){
			logger.info("specimen is not null ....fetching SpecimenAttribute for "+specimen.getName());
			Specimen entitySpecimen = null;
			try {
				// DAO exceptions are logged with the specimen id and rethrown unchanged, so
				// callers see the original exception types.
				entitySpecimen = specimenDAO.getSpecimenById(specimen.getId());
			} catch (GREntityNotFoundException e) {
				logger.error(" GREntityNotFoundException error finding specimen with Id "+specimen.getId());
				throw e ;
			}catch (GRDatabaseException e) {
				logger.error("GRDatabaseException error finding specimen with Id "+specimen.getId());
				throw e ;
			}
			Set<SpecimenReadset> readsetLI = entitySpecimen.getReadsetLI();
			if (null != readsetLI && !readsetLI.isEmpty()) {
				logger.info("found readsets for speciment :: "+specimen.getName()+" ------ size  :: "+readsetLI.size());
				for (SpecimenReadset specimenReadset : readsetLI) {
					ReportLabelValueInfo object = new ReportLabelValueInfo();
					String readsetLabel = "chipId";
				}
			}
		}
		logger.info("returning ReportLabelValueInfo for readsets  in sample " + list.size());
		return list;
	}
	private List<com.taldetec.ionreporter.ir.reports.model.ReportedVariant> getReportedVariantList(ReportedVariantsSectionData reportedVariantsSection){
		logger.info("start getReportedVariantList");
		List<com.taldetec.ionreporter.ir.reports.model.ReportedVariant> list = new ArrayList<com.taldetec.ionreporter.ir.reports.model.ReportedVariant>();
		// A null section, null variant list or empty variant list all give an empty list and an
		// error log. Null is never returned.
		if (null != reportedVariantsSection && null != reportedVariantsSection.getReportedVariants()
				&& !reportedVariantsSection.getReportedVariants().isEmpty()) {
			
			List<com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariant> reportedVariants;
			logger.info("populating  com.taldetec.ionreporter.ir.reports.model.ReportedVariant list ");
			reportedVariants = reportedVariantsSection.getReportedVariants();
			logger.info("sorting reportedVariants while generating pdf ");
			// Rows follow the order the sort leaves in the section's list.
			com.taldetec.ionreporter.ir.services.util.Util.sortReportedVariants(reportedVariants);
			logger.info("sorted successfully reportedVariants while generating pdf ");
			for (com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariant finalReportedVariant : reportedVariants) {
				com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariant reportedVariant = finalReportedVariant;
				com.taldetec.ionreporter.ir.reports.model.ReportedVariant object = new com.taldetec.ionreporter.ir.reports.model.ReportedVariant();
				logger.info("setGeneName ");
				object.setGeneName(variantServiceHelper.getAnnotationValue(reportedVariant.getGene()));
				logger.info("setLocus ");
				object.setLocus(variantServiceHelper.getAnnotationValue(reportedVariant.getLocus()));
				logger.info("setMutation ");
				object.setMutation(variantServiceHelper.getAnnotationValue(reportedVariant.getCoding()));
				// Classification is optional. When it is absent the row's classification is left
				// unset.
				if(null != reportedVariant.getClassification()){
					logger.info("setClassification ");
					object.setClassification(reportedVariant.getClassification().toString());
				}
				list.add(object);
			}
		} else {
			logger.error("expected objects are null for getReportedVariantList ");
		}
		logger.info("end getReportedVariantList with size "+list.size());
		return list;
	}
	private List<VariantDetails> getVariantDetailsList(VariantDetailsSectionData variantDetailsSectionData){
		logger.info("start getVariantDetailsList");
		List<VariantDetails> list = new ArrayList<VariantDetails>();
		if (null != variantDetailsSectionData && null != variantDetailsSectionData.getReportedVariants()
				&& !variantDetailsSectionData.getReportedVariants().isEmpty()) {
			List<ReportedVariantDetail> reportedVariants = variantDetailsSectionData.getReportedVariants();
			logger.info("sorting ReportedVariantDetail while generating pdf ");
			com.taldetec.ionreporter.ir.services.util.Util.sortReportedVariantDetail(reportedVariants);
			logger.info("sorted successfully ReportedVariantDetail while generating pdf ");
			for (ReportedVariantDetail reportedVariantDetail : reportedVariants) {
				VariantDetails object = new VariantDetails();
				String gene = variantServiceHelper.getAnnotationValue(reportedVariantDetail.getGene());
				String exon = variantServiceHelper.getAnnotationValue(reportedVariantDetail.getExon());
				String locus = variantServiceHelper.getAnnotationValue(reportedVariantDetail.getLocus());
				String transcript = variantServiceHelper.getAnnotationValue(reportedVariantDetail.getTranscript());
				// A missing classification becomes an empty string, not the configured default
				// string.
				String classification = ( null != reportedVariantDetail.getClassification() ) ? reportedVariantDetail.getClassification()
						.toString() : "";

				// Read from the version properties on every iteration. It stands in for a missing
				// gene, exon, locus or transcript.
				final String DEFAULT_STRING = VERSION_PROPERTIES.getProperty("pdf.default.string") ;
				if (null == gene) {
					gene = DEFAULT_STRING;
				}
				if (null == exon) {
					exon = DEFAULT_STRING;
				}
				if (null == locus) {
					locus = DEFAULT_STRING;
				}
				if (null == transcript) {
					transcript = DEFAULT_STRING;
				}
				if (null == classification) {
					classification = DEFAULT_STRING;
				}
				// Builds a hyphen-joined key. For example, gene "EGFR", exon "19", locus
				// "chr7:55242465", transcript "NM_005228.3" and no classification give
				// "EGFR-19-chr7:55242465-NM_005228.3-". Values that themselves contain "-" make
				// the fields indistinguishable in the key.
				object.setValue1(gene + "-" + exon + "-" + locus + "-" + transcript + "-" + classification);
				// Each nested list is empty, never null, when its source is null or empty.
				object.setGeneDetails(getGeneDetailList(reportedVariantDetail.getVariantsBySample()));
				object.setAnnotations(getAnnotationInfoList(reportedVariantDetail.getAnnotations()));
				object.setNotes(getNoteList(reportedVariantDetail.getComments()));
				list.add(object);
			}
		} else {
			logger.error("expected objects are null for getVariantDetailsList ");
		}
		logger.info("returning  getVariantDetailsList with size " + list.size());
		return list;
	}
	private List<GeneDetail> getGeneDetailList(List<ReportedVariantBySample> variantsBySample){
		logger.info("start getGeneDetailList");
		List<GeneDetail> list = new ArrayList<GeneDetail>();
		if(null != variantsBySample && !variantsBySample.isEmpty()){
			for (ReportedVariantBySample variantBySample : variantsBySample) {
				ReportedVariantBySample reportedVariantBySample = variantBySample;
				GeneDetail object = new GeneDetail();
				logger.info("setAminoAcid");
				object.setAminoAcid(variantServiceHelper.getAnnotationValue(reportedVariantBySample.getAminoAcid()));
				logger.info("setGenotype");
				object.setGenotype(variantServiceHelper.getAnnotationValue(reportedVariantBySample.getGenotype()));
				logger.info("setSampleName");
				object.setSampleName(reportedVariantBySample.getSampleName());
				list.add(object);
			}
		}else{
			logger.error("expected objects are null for getGeneDetailList ");
		}
		logger.info("returning  getGeneDetailList with size " + list.size());
		return list;
	}
	private List<AnnotationInfo> getAnnotationInfoList(List<DescriptiveAnnotation> annotations){
		logger.info("start getAnnotationInfoList");
		List<AnnotationInfo> list = new ArrayList<AnnotationInfo>();
		if (null != annotations && !annotations.isEmpty()) {
			logger.info("processing annotations");
			for (DescriptiveAnnotation descriptiveAnnotation : annotations) {
				AnnotationInfo object = new AnnotationInfo();
				// The annotation id is the value variantServiceHelper resolves from the
				// annotation.
				object.setAnnotationId(variantServiceHelper.getAnnotationValue(descriptiveAnnotation));
				object.setDescription(descriptiveAnnotation.getDescription());
				if(null != descriptiveAnnotation.getSource()){
					logger.info("setSource");
					object.setSource(descriptiveAnnotation.getSource().toString());
				}
				list.add(object);
			}
		} else {
			logger.error("expected objects are null for getAnnotationInfoList ");
		}
		logger.info("returning  getAnnotationInfoList with size " + list.size());
		return list;
	}
	private List<Note> getNoteList(List<ReportedVariantDetailComment> comments){
		logger.info("start getNoteList");
		List<Note> list = new ArrayList<Note>();
		if (null != comments && !comments.isEmpty()) {
			for (ReportedVariantDetailComment comment : comments) {
				logger.info("processing comment object");
				Note object = new Note();
				object.setNotes(comment.getMessage());
				if(null != comment.getCreatedBy()){
					logger.info("set note user ");
					String userName = comment.getCreatedBy().getFirstName()+comment.getCreatedBy().getLastName();
					object.setUserName(userName);
				}
				list.add(object);
			}
		} else {
			logger.error("expected objects are null for getNoteList ");
		}
		logger.info("returning getNoteList with size " + list.size());
		return list;
	}
	private List<SignOffinfo> getSignOffInfoList(SignOffSectionData signOffSection){
		logger.info("start getSignOffInfoList");
		List<SignOffinfo> list = new ArrayList<SignOffinfo>();
		// No template gives an empty list. A template with null or empty authors also gives an
		// empty list, under a separate log message.
		if (null != signOffSection && null != signOffSection.getTemplate()) {
			List<Author> authors = signOffSection.getTemplate().getAuthors();
			if (null != authors && !authors.isEmpty()) {
				logger.info("processing getSignOffInfoList");
				for (Author author : authors) {
					SignOffinfo object = new SignOffinfo();
					object.setName(author.getName());
					object.setQualification(author.getQualification());
					list.add(object);
				}
			}else{
				logger.error("authors are null for getSignOffInfoList ");
			}
		} else {
			logger.error("expected objects are null for getSignOffInfoList ");
		}
		logger.info("returning getSignOffInfoList with size " + list.size());
		return list;
	}
	/**
	 * Returns zero or one element. It has one only when analysis is non-null.
	 */
	private List<HeaderDateInfo> getHeaderDateInfoList(Analysis analysis){
		logger.info("start getHeaderDateInfo");
		List<HeaderDateInfo> list = new ArrayList<HeaderDateInfo>();
		if(null != analysis ){
			logger.info("processing getHeaderDateInfo");
			HeaderDateInfo object = new HeaderDateInfo();
			// Both timestamps are converted from Joda DateTime to java.util.Date and then
			// formatted with the PDF date pattern.
			object.setAnalysisRun(Util.getDateFormatForPDF(Util.getUtilDateFromJodaDateTime(analysis.getCreatedOn()), pdfDateFormat));
			object.setReportGeneration(Util.getDateFormatForPDF( Util.getUtilDateFromJodaDateTime( analysis.getReportPublishedOn() ) , pdfDateFormat));
			list.add(object);
		}else{
			logger.error("expected objects are null for getSignOffInfoList ");
		}
		logger.info("returning getHeaderDateInfo with size " + list.size());
		return list;
	}
	private List<String> getUserCommentsOnReportList(CommentsSectionData commentsSectionData){
		logger.info("start getUserCommentsOnReport");
		List<String> list = new ArrayList<String>();
		if(null != commentsSectionData){
			logger.info("processing  getUserCommentsOnReport");
			String comment = commentsSectionData.getComment();
			// Adds exactly one element whenever the section exists, even if its comment is null.
			list.add(comment);
		}else{
			logger.error("expected objects are null for getUserCommentsOnReport ");
		}
		logger.info("returning getUserCommentsOnReport with size " + list.size());
		return list;
	}
	private List<String> getBackGroundTextList(BackgroundSectionData backgroundSectionData){
		logger.info("start getBackGroundText");
		List<String> list = new ArrayList<String>();
		if (null != backgroundSectionData && null != backgroundSectionData.getTemplate()) {
			logger.info("processing backgroundSectionData");
			BackgroundSection template = backgroundSectionData.getTemplate();
			// A null summary becomes "" so the list holds exactly one entry whenever a template
			// exists.
			list.add(null != template.getSummary() ? template.getSummary() : "" );
		} else {
			logger.error("expected objects are null for getBackGroundTextList ");
		}
		logger.info("returning getBackGroundText with size " + list.size());
		return list;
	}
	private List<String> getDisclaimerTextList(DisclaimerSectionData disclaimerSectionData){
		logger.info("start getDisclaimerTextList");
		List<String> list = new ArrayList<String>();
		if( null != disclaimerSectionData && null != disclaimerSectionData.getTemplate()){
			logger.info("processing disclaimerSectionData");
			// Same rule as the background text: one entry per template, with a null disclaimer
			// mapped to "".
			list.add( null!= disclaimerSectionData.getTemplate().getDisclaimer() ? disclaimerSectionData.getTemplate().getDisclaimer() : "" );
		}else{
			logger.error("expected objects are null for getDisclaimerTextList ");
		}
		logger.info("returning getDisclaimerTextList with size " + list.size());
		return list;
	}
	/**
	 * Method returns fully instantiated {@link AnalysisReportFile} object with reference to the final report PDF file
	 * 
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public AnalysisReportFile getAnalysisReportFile(Container container, String userId, Set<ConversionOptions>... conversionOptions) throws GRDatabaseException, GREntityNotFoundException {
		logger.info("start getAnalysisReportFile ");
		AnalysisReportFile analysisReportFileImpl = null;
		// A null container returns null without rendering or touching storage.
		if( null != container ){
			logger.info("processing AnalysisReportFile ");
			// Resolving the path first also creates the report directory, so the renderer can
			// write into it.
			File reportFile = getReportFile(container);
			AnalysisReport analysisReport = view(container.getId(),userId,conversionOptions);
			IonFinalReport ionFinalReport = convertAnalysisReportToIonFinalReport(analysisReport);
			// A false result is turned into FINAL_REPORT_PDF_GENERATION_EXCEPTION. The same code
			// is thrown later if the file is missing despite a true result.
			boolean reportGenerated = birtReportManager.generateReport("FinalAuditReport.rptdesign", reportFile.getAbsolutePath(), ionFinalReport);
			if (!reportGenerated) {
				AnalysisServiceHelper.logger.error("Error generating PDF : PDF_EXCEPTION : FINAL_REPORT_PDF_GENERATION_EXCEPTION : value of reportGenerated: "
						+ reportGenerated);
				throw Util.getErrorCodeException(
						EConstant.AnalysisSpecificException.FINAL_REPORT_PDF_GENERATION_EXCEPTION.getValue(), null, null);
			}
			// The descriptor is built before the move to storage because the private overload
			// requires the PDF to still exist on local disk and reads its length from there.
			// Moving the file first would make that check throw.
			analysisReportFileImpl = getAnalysisReportFile(reportFile);
			EZSConfig config = EZSConfig.fromFile();
			EasyStorage storage = Util.getEasyStorage(config, reportFile.getPath());
			try {
				storage.moveFileToEZS(reportFile);
				// Only runs after a successful move. Any exception from either storage call is
				// swallowed, so the caller still gets the descriptor.
				storage.deleteDownloadedFiles(new File[]{reportFile.getParentFile()});
			} catch (Exception e) {
				// failures while moving the report to storage are ignored
			}
		}
		return analysisReportFileImpl;
	}
	/**
	 * Method returns the analysis settings file for download
	 * 
	 * @param container
	 *            {@link Container}
	 * @return {@link File} containing analysis settings file
	 * @throws FileNotFoundException
	 * @throws GRDatabaseException
	 * @throws IOException
	 * @throws GREntityNotFoundException
	 * @throws Exception
	 */
	public File getAnalysisSettingsFile(Container container) throws GRDatabaseException, GREntityNotFoundException, Exception {
		logger.info("start getAnalysisSettingsFile");
		String outputDir = containerDAO.getPrimaryAnalysisOutputDirectory(container.getId());
		EasyStorage storage = getEasyStorage(container, userGroupDAO);
		return getAnalysisSettingsFile(outputDir, storage);
	}
	/**
	 * Static overload that needs only the output directory and a storage handle. The settings file
	 * path is <parent of output dir>/<downloads folder>/analysis_settings.txt.
	 */
	static File getAnalysisSettingsFile(final String outputDir, final EasyStorage storage) throws GRDatabaseException,
			GREntityNotFoundException, FileNotFoundException, IOException, Exception {
		File settingsFilePath;
		final File analysisOutputDir = new File(outputDir);

		final File analysisDir = analysisOutputDir.getParentFile();

		final File analysisDownloadsDir = new File(analysisDir, Constants.IRFileFolderNames.ANALYSIS_DOWNLOADS.getValue());
		analysisDownloadsDir.mkdirs();
		settingsFilePath = new File(analysisDownloadsDir, "analysis_settings.txt");
		// A local copy wins. Storage is asked only when the file is absent locally. If neither has
		// it, the returned File names a file that does not exist and no error is raised here.
		if (!settingsFilePath.exists()) {
			if (storage.objectExists(settingsFilePath)) {
				storage.retrieveFile(settingsFilePath);
			}
		}
		// The mkdirs call above also creates analysisDir when it is missing, so this check only
		// fails when that directory could not be created.
		if (!analysisDir.exists()) {
			AnalysisServiceHelper.logger.error("ANALYSIS_DIR_NOT_FOUND:" + analysisDir);
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_OUTPUT_DIR_NOT_FOUND.getValue(), null, null);
		}
		logger.info("end getAnalysisSettingsFile " + settingsFilePath.getAbsolutePath());
		return settingsFilePath;
	}
	/**
	 * True only when the primary analysis output directory exists on the local file system.
	 */
	public boolean isOutputDirExists(String containerId) throws GRDatabaseException, GREntityNotFoundException{		
		String filePath = containerDAO.getPrimaryAnalysisOutputDirectory(containerId);
		File analysisOutputDir = new File(filePath);	
		if(analysisOutputDir.exists()){
			return true;
		} 		 				
		return false;
	}
	public File getReportFile(Container container) throws GRDatabaseException, GREntityNotFoundException {
		logger.info("start getReportFile");
		String filePath = containerDAO.getPrimaryAnalysisOutputDirectory(container.getId());
		final File analysisOutputDir = new File(filePath);
		// When the output directory is missing, filePath stays as the output directory path
		// itself. The PDF then goes directly into that directory, which mkdirs below creates,
		// instead of into the downloads/final report subfolder.
		if (analysisOutputDir.exists()) {
			filePath = analysisOutputDir.getParent() + File.separator
					+ Constants.IRFileFolderNames.ANALYSIS_DOWNLOADS.getValue() + File.separator
					+ Constants.IRFileFolderNames.FINAL_REPORT.getValue();
		}
		
		final File reportDirectory = new File(filePath);
		reportDirectory.mkdirs();
		
		// Only spaces are replaced. "Run 12 A" becomes "Run_12_A.pdf", and other characters in the
		// name pass through unchanged.
		String containerName = container.getName().replaceAll(" ", "_");

		File reportFile = new File(reportDirectory, containerName + ".pdf");
		logger.info("end getReportFile " + reportFile.getAbsolutePath());
		return reportFile;
	}
	private AnalysisReportFile getAnalysisReportFile(File reportFile) {
		logger.info("start getAnalysisReportFile");
		AnalysisReportFileImpl analysisReportFileImpl = null;
		// Length is captured at this moment. A null or absent file raises the same exception as a
		// failed render.
		if (null != reportFile && reportFile.exists()) {
			analysisReportFileImpl = new AnalysisReportFileImpl();
			logger.info("creating object for download " + reportFile.getAbsolutePath());
			analysisReportFileImpl.setId(reportFile.getAbsolutePath());
			analysisReportFileImpl.setLength(reportFile.length());
			analysisReportFileImpl.setName(reportFile.getName());
			analysisReportFileImpl.setMediaType(MediaType.APPLICATION_PDF);
		} else {
			logger.error("Error getAnalysisReportFile : PDF_EXCEPTION : FINAL_REPORT_PDF_GENERATION_EXCEPTION");
			throw Util.getErrorCodeException(
					EConstant.AnalysisSpecificException.FINAL_REPORT_PDF_GENERATION_EXCEPTION.getValue(), null, null);
		}
		logger.info("start getAnalysisReportFile");
		return analysisReportFileImpl;
	}
	/**
	 * The settings file is located, and fetched from storage if needed, before the role is looked
	 * up and the file is written.
	 */
	public void createAnalysisSettingInfoFile(Container container) throws GRDatabaseException, GREntityNotFoundException, Exception  {
		logger.info("Inside createAnalysisSettingInfoFile.");
		final File analysisSettingsFile = getAnalysisSettingsFile(container);
		String role = getContainerRole(container);
		createAnalysisSettingsFile(container, analysisSettingsFile, role);
	}
    static void createAnalysisSettingsFile(final Container container,
            final File analysisSettingsFile, String role) {
        // An existing file is never rewritten, so later changes to the container do not reach it
        // unless the file is removed first.
        if (analysisSettingsFile.exists()) {
            logger.info("Analysis Settings File already exists at "
                    + analysisSettingsFile + " Hence returning...");
            return;
        }
        File path = analysisSettingsFile.getAbsoluteFile();
        // Creates any missing parent directories so the PrintWriter can create the file.
        path.getParentFile().mkdirs();

        PrintWriter writer = null;
        try {
            logger.info("createAnalysisSettingInfoFile: path=" + path);
            writer = new PrintWriter(path, "UTF-8");
        } catch (FileNotFoundException e) {
            logger.error("Default Analysis File Not found!!", e);
        } catch (UnsupportedEncodingException e) {
            logger.error("Unsupported Encoding!!!!!", e);
        }
        writer.println("Analysis Name =" + container.getName());
        if (null != container.getCreatedBy()) {
            writer.println("createdby   : "
                    + container.getCreatedByUserFullName());
        } else {
            writer.println("createdby   : ");
        }
        writer.println("creationdate   : " + container.getCreatedOn());
        writer.println("Sample: Role :" + role.toString());
        writer.println("WorkFlow  :" + container.getWorkflow().getName());
        writer.println();
        writer.println("Application  :  "
                + container.getWorkflowApplicationType().getApplicationType());

        Set<ReferenceFile> referenceFiles = new HashSet<ReferenceFile>();
        if (null != container.getReferenceFiles()) {
            referenceFiles = container.getReferenceFiles();
        }

        String referFilesString = "";

        // Every reference file goes into the comma list whatever its type. BED, hotspot and fusion
        // panel files also get their own line above it.
        for (ReferenceFile referenceFile : referenceFiles) {
            if (referenceFile.getFileType().equalsIgnoreCase(
                    Constants.ReferenceFileType.BED.getValue())) {
                writer.println("Target Region  : " + referenceFile.getName());
                writer.println();
            } else if (referenceFile.getFileType().equalsIgnoreCase(
                    Constants.ReferenceFileType.HOTSPOT_BED.getValue())) {
                writer.println("HotSpot    : " + referenceFile.getName());
                writer.println();
            } else if (referenceFile.getFileType().equalsIgnoreCase(
                    Constants.ReferenceFileType.FUSION_PANEL.getValue())) {
                writer.println("FusionPanel    : " + referenceFile.getName());
                writer.println();
            }
            referFilesString += "," + referenceFile.getName();
        }
        // Drops the leading comma. For example, files a and b build ",a,b", which becomes "a,b",
        // while an empty set leaves "".
        referFilesString = referFilesString.replaceFirst(",", "");
        writer.println("Reference File    : " + referFilesString);
        writer.println();

        GRWorkflow modelWorkFlow = container.getWorkflow();
        if (null != modelWorkFlow.getVarientDetectionType()) {
            writer.println("Variant Detection Type :"
                    + modelWorkFlow.getVarientDetectionType());
        } else {
            writer.println("Variant Detection Type : ");
        }

        if (null != container.getCustomFilterChain()) {
            logger.info("container.getCustomFilterChain()==="
                    + container.getCustomFilterChain());
            writer.println("Filter Chain   : "
                    + container.getCustomFilterChain().getName());

        } else {
            writer.println("Filter Chain   : ");
        }
        if (null != container.getContainerPlugins()) {
            Set<ContainerPlugin> pluginSet = new HashSet<ContainerPlugin>();
            pluginSet = container.getContainerPlugins();
            Iterator<ContainerPlugin> itrPlugin = pluginSet.iterator();

            String sPluginSet = "";
            while (itrPlugin.hasNext()) {
                ContainerPlugin containerPlugin = itrPlugin.next();
                sPluginSet += "," + containerPlugin.getPluginName();
            }
            // Same leading-comma removal as for the reference files. Plugins p1 and p2 give
            // "p1,p2".
            sPluginSet = sPluginSet.replaceFirst(",", "");
            writer.println("Plugins   : " + sPluginSet);
        } else {
            writer.println("Plugins   :  ");
        }

        if (null != container.getWorkflow().getInstrumentType()) {
            writer.println("Instrument Type :"
                    + container.getWorkflow().getInstrumentType());
        } else {
            writer.println("Instrument Type : ");
        }

        // Unlike the other fields, the template line is left out entirely when there is no
        // template, rather than printed with an empty value.
        if (container.getReportTemplate() != null) {
            writer.println("Final Report Template :  "
                    + container.getReportTemplate().getName());
        }

        writer.println();

        if (container.getReferenceAssembly() != null) {
            writer.println("Annotation Set :"
                    + container.getReferenceAssembly().getName());
        }

        // annotation settings
        writer.println("Annotation Set Settings :");

        if (null != container.getReferenceAssembly()) {
            ReferenceAssembly referenceAssambly = container
                    .getReferenceAssembly();

            if (null != referenceAssambly.getMappedAnnotationSources()) {
                Set<com.taldetec.ngs.ver.entities.AnnotationSource> annotationSourceSet = referenceAssambly
                        .getMappedAnnotationSources();

                com.taldetec.ngs.ver.entities.AnnotationSource annotationSource = null;
                String annotationName = "";
                String anotationVersion = "";
                Iterator<com.taldetec.ngs.ver.entities.AnnotationSource> itrAnnotation = annotationSourceSet
                        .iterator();
                while (itrAnnotation.hasNext()) {
                    annotationSource = itrAnnotation.next();
                    annotationName = annotationSource.getName();
                    anotationVersion = annotationSource.getVersion();
                    writer.println(annotationName + ";" + "Version" + " : "
                            + anotationVersion);
                }
            }
        }
        // Buffered lines only reach the file once the writer is closed here.
        writer.close();
    }
    /**
     * Gets the names of the samples in a given container with their roles.
     *
     * @param container
     *            the container.
     * @return The samples and their roles as "name:role;" entries.
     */
    String getContainerRole(final Container container) {
        StringBuffer str = new StringBuffer();

        Set<AnalysisSpecimen> analysisSamples = container.getAnalysisSpecimens();
        if (null != analysisSamples) {
            String relationship = "";
            String sampleId = "";
            String sSampleName = "";

            for (AnalysisSpecimen analysisSpecimen : analysisSamples) {
                // Get sample details from analysis sample obj
                sampleId = analysisSpecimen.getAnalysisSpecimenId()
                        .getSpecimenId();
                try {
                    Set<SpecimenRelation> entitySet = specimenRelationDAO
                            .getSimpleRelationByContainerId(container.getId());

                    Specimen specimen;
                    try {
                        specimen = specimenDAO.getSpecimenById(sampleId);
                        sSampleName = specimen.getName();
                    } catch (GREntityNotFoundException e) {
                        // A missing specimen is reported with the same database error code as a
                        // database failure.
                        logger.error(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
                                .getValue());
                        throw Util
                                .getErrorCodeException(
                                        EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
                                                .getValue(), logger, e);
                    }

                    if (null != entitySet) {
                        // If several relations name the same specimen, the last one the iteration
                        // reaches wins, and Set order is not defined.
                        for (SpecimenRelation sampleRelation : entitySet) {
                            if (null != sampleRelation.getSpecimenId()
                                    && sampleId.equals(sampleRelation
                                            .getSpecimenId())) {
                                relationship = sampleRelation.getRelationType();
                            }
                        }
                    }
                } catch (GRDatabaseException e) {
                    logger.error(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
                            .getValue());
                    throw Util
                            .getErrorCodeException(
                                    EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
                                            .getValue(), logger, e);
                }
                // Each sample adds a "name:role;" entry. A null or empty specimen set gives "".
                str.append(sSampleName + ":" + relationship + ";");
            }
        }
        return str.toString();
    }
    /**
     * Builds a map from relation type to sample name. Two samples with the same relation type keep
     * only the one put last. If there are no relations, the result is an empty object. DAO
     * exceptions propagate as they are.
     */
    @SuppressWarnings("unchecked")
    public JSONObject getSampleJSONObject(Container container) throws Exception {
        JSONObject jsonObject = new JSONObject();
        Set<SpecimenRelation> specimenRelations = specimenRelationDAO
                .getSimpleRelationByContainerId(container.getId());

        if (null != specimenRelations) {
            for (SpecimenRelation specimenRelation : specimenRelations) {
                Specimen specimen = specimenDAO.getSpecimenById(specimenRelation
                        .getSpecimenId());
                jsonObject.put(specimenRelation.getRelationType(),
                        specimen.getName());
            }

        }
        return jsonObject;
    }
    /**
     * Method for performing check in functionality for analysis. If the
     * analysis is checked out by the logged in user then only it will be
     * allowed else exclusive access denied exception will be thrown.
     *
     * @param analysis
     *            VO object represents analysis to be checked in.
     * @return the given analysis VO.
     */
    public Analysis checkIn(final Analysis analysis){
        logger.info("checking in analysis ");
        // A null analysis, or one with a null id, is returned unchanged and nothing is checked in.
        if (null != analysis) {
            Container container = null;
            if (null != analysis.getId()) {
                try {
                    container = containerDAO.getContainerById(analysis.getId());
                } catch (GRDatabaseException e) {
                    logger.error("Failed to get container for id "+analysis.getId()+" with exception ",e);
                    throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
                } catch (GREntityNotFoundException e) {
                    logger.error("Failed to get container for id "+analysis.getId()+" with exception ",e);
                    throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
                }
                try {
                    // Only a container that is checked out is processed. A null flag counts as not
                    // checked out, and then the call does nothing.
                    if (null != container.getCheckedOut() && container.getCheckedOut()) {
                        // Check whether user is authorized to perform checkin,
                        // else throw EADE
                        if (isCheckInAllowed(container)) {

                            AuthenticatedUser requestor = Util.getRequestor();
                            User user = userDAO.getUserById(requestor.getId());
                            containerDAO.checkInContainer(container, user, new String[0]);
                        } else {
                            throw new ExclusiveAccessDeniedException();
                        }
                    }
                } catch (GRDatabaseException e) {
                    logger.error("Failed to check in container of id "+analysis.getId()+" with exception ",e);
                    throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
                } catch (GREntityNotFoundException e) {
                    logger.error("Failed to check in container of id "+analysis.getId()+" with exception ",e);
                    throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger, e);
                }
            }
        }
        return analysis;
    }
    /**
     * Checks whether the logged in user has permission to perform check in.
     *
     * @param container
     *            the container of the analysis.
     * @return true if the logged in user has permission else false.
     */
    private boolean isCheckInAllowed(final Container container) {
        logger.info("Checking permission to check in an analysis ");
        boolean isCheckInAllowed = false;
        AuthenticatedUser requestor = Util.getRequestor();
        String checkedOutBy = container.getCheckedOutBy();
        logger.info(" checkedOutBy user id " + container.getCheckedOutBy());
        logger.info("logged in user Id ::: " + requestor.getId());
        // A container with no checkedOutBy can never be checked in here. The ids must match
        // exactly, using String.equals.
        if (checkedOutBy != null && requestor.getId().equals(checkedOutBy)) {
            isCheckInAllowed = true;
        }
        logger.info("returning value for isCheckInAllowed ::: "
                + isCheckInAllowed);
        return isCheckInAllowed;
    }
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public void autoCheckinAnalysis(String userid) {

        // A null or empty user id does nothing.
        if (null != userid && !userid.isEmpty()) {
            Map<String, Object> params = new HashMap<>();
            // Selects only containers that are checked out by this user.
            params.put("checkedOutBy", userid);
            params.put("checkedOut", true);
            List<Container> containers = null;
            User user = null;
            try {
                containers = containerDAO.getContainerList(params, userid);
                user = userDAO.getUserById(userid);
            } catch (GRDatabaseException e) {
                logger.error("GRDatabaseException " + e.getMessage(), e);
                throw Util
                        .getErrorCodeException(
                                EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
                                        .getValue(), logger, e);
            } catch (GREntityNotFoundException e) {
                logger.error("GREntityNotFoundException " + e.getMessage(), e);
                throw Util
                        .getErrorCodeException(
                                EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND
                                        .getValue(), logger, e);
            }

            // The first failing check-in throws an unchecked error, which stops the loop. Under
            // this REQUIRED transaction, the check-ins already done in it are rolled back with it.
            if (containers != null && !containers.isEmpty() && user != null) {
                for (Container container : containers) {
                    try {
                        containerDAO.checkInContainer(container, user,
                                new String[0]);
                    } catch (GRDatabaseException e) {
                        logger.error("GRDatabaseException " + e.getMessage(), e);
                        throw Util
                                .getErrorCodeException(
                                        EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
                                                .getValue(), logger, e);
                    } catch (GREntityNotFoundException e) {
                        logger.error("GREntityNotFoundException "
                                + e.getMessage(), e);
                        throw Util
                                .getErrorCodeException(
                                        EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND
                                                .getValue(), logger, e);
                    }
                }

            }
        }

    }
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public void unsharedAnalysises(String userId) {
        logger.info("===========unsharedAnalysises of deleted user starts=================");
        if (null != userId && !userId.isEmpty()) {
            User user = null;

            try {
                user = userDAO.getUserById(userId);
                if (user != null) {
                    // get shared containers details
                    Set<String> clonedEntityIdsList = sharedMetaDataDAO.getSharedEntityIdsByEmail(Container.class, user.getEmailId());
                    if (clonedEntityIdsList != null && clonedEntityIdsList.size() > 0) {

                        Set<Container> containerList = containerDAO.getContainers(clonedEntityIdsList);

                        if (containerList != null && containerList.size() > 0) {
                            Iterator<Container> iterator = containerList.iterator();
                            while (iterator.hasNext()) {
                                deleteContainer(iterator.next(), userId);
                            }
                        }
                    }

                }
            }
            catch (GRDatabaseException e) {
                logger.error("GRDatabaseException " + e.getMessage(), e);
                throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
            }
            catch (GREntityNotFoundException e) {
                logger.error("GREntityNotFoundException " + e.getMessage(), e);
                throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
            }
            catch (IOException e) {
                logger.error("**** unsharedAnalysises *** IOException Occured " + e.getMessage(), e);
                throw Util
                        .getErrorCodeException(
                                EConstant.GenericCodeExcpetion.IOEXCEPTION
                                        .getValue(), logger, e);
            } catch (Exception e) {
                logger.error("**** unsharedAnalysises ***  Exception Occured "
                        + e.getMessage(), e);
                throw Util
                        .getErrorCodeException(
                                EConstant.GenericCodeExcpetion.FATAL_ERROR
                                        .getValue(), logger, e);
            }
        }
        logger.info("===========unsharedAnalysises of deleted user ends=================");
    }
    /**
     * Checks whether E1 is enabled
     *
     * @return true if E1 is enabled.
     */
    public boolean isE1Enabled() {
        return comergentUtil.isE1Enabled();
    }
    public QCResultsBundle getQCResultsBundle(Container container, String userId) {

        File zipFile = null;
        QCResultsBundle qcResults = null;
        List<com.taldetec.ngs.ver.entities.Analysis> entityAnalyses = new ArrayList<com.taldetec.ngs.ver.entities.Analysis>();
        List<String> fileNames = new ArrayList<String>();
        List<Specimen> samples = new ArrayList<Specimen>();
        List<String> relations = new ArrayList<String>();
        try {
            logger.info("getting QC result bundle for "+container.getName());
            // The primary analysis is fetched before isValid runs, so a missing analysis is
            // reported as ANALYSIS_NOTFOUND before validation.
            com.taldetec.ngs.ver.entities.Analysis primaryAnalysis = containerDAO.getPrimaryAnalysis(container.getId());
            File outputDirectory = new File(primaryAnalysis.getFilePath());
            File analysisDir=outputDirectory.getParentFile();
            isValid(container, userId);
            // The empty lists are handed to populateLists. Samples and relations are then passed
            // on to the zip builder.
            Map<String, Specimen> specimenRelationMap = populateLists(container,
                    entityAnalyses, samples, null, fileNames, relations);
            logger.info("Creating zip file ");
            zipFile = generateZipFolderForQC(container, samples, relations,specimenRelationMap);
            logger.info(null!=zipFile?("Zip file created : "+zipFile.getAbsoluteFile()):"Zip file creation failed ");

            QCResultsBundleImpl qcResultBundle = new QCResultsBundleImpl();
            qcResultBundle.setId(zipFile.getAbsolutePath());
            qcResultBundle.setName(zipFile.getName());
            qcResultBundle.setMediaType(MediaType.APPLICATION_ZIP);
            qcResultBundle.setLength(zipFile.length());

            EasyStorage storage = getEasyStorage(container, userGroupDAO);
            // Storage failures are only logged, so the bundle is still returned even when the move
            // or the cleanup did not happen.
            try {
                storage.moveFileToEZS(zipFile);
                // The zip is moved to storage and the analysis directory (parent of the primary
                // analysis file path) is deleted only after the bundle's id, name and length are
                // read, because the local file may no longer be there afterwards. The id stays the
                // local absolute path.
                storage.deleteDownloadedFiles(new File[] { analysisDir});
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
            qcResults = qcResultBundle;
            logger.info("Finished getQCResultsBundle");

        } catch (GRDatabaseException e) {
            logger.error("GRDatabaseException", e);
            throw Util
                    .getErrorCodeException(
                            EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
                                    .getValue(), logger, e);
        } catch (GREntityNotFoundException e) {
            logger.error("GREntityNotFoundException", e);
            throw Util.getErrorCodeException(
                    EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND
                            .getValue(), logger, e);
        } catch (ErrorCodeException e) {
            logger.error("ErrorCodeException", e);
            throw e;
        } catch (Exception e) {
            logger.error("Exception", e);
            throw Util
                    .getErrorCodeException(
                            EConstant.GenericCodeExcpetion.FATAL_ERROR
                                    .getValue(), logger, e);
        }
        return qcResults;
    }
    /**
     * To get {@link Container} object for the {@link Analysis}
     *
     * @param analysis
     * @return object of {@link Container}
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public Container getContainer(Analysis analysis) {
        Container container = null;
        if (null != analysis && null != analysis.getId()) {
            try {
                container = containerDAO.getContainerById(analysis.getId());
                // Loads the lazy workflow and its application type inside this read-only
                // transaction, so callers can read them after the session ends. Callers such as
                // createAnalysisSettingsFile read both.
                Hibernate.initialize(container.getWorkflow());
                GRWorkflow workflow=container.getWorkflow();
                Hibernate.initialize(workflow.getWorkflowApplicationType());
            } catch (GRDatabaseException | GREntityNotFoundException e) {
                // Lookup failures are only logged, and the caller gets null, just as for a null
                // analysis or id.
                logger.error("Failed to get container");
            }
        } else {
            logger.error("Analysis object or id is Null");
        }
        return container;
    }
    /** Builds a bash script that deletes the given grid job with qdel. */
    String createQdelScript(String jobid) {
        // %n is the platform line separator. For example, on Linux, job id 42 gives
        // "#!/bin/bash\n. /etc/bash.bashrc\nqdel 42\n". The job id is inserted as is.
        String format =
                "#!/bin/bash%n. /etc/bash.bashrc%nqdel %s%n";

        return String.format(format, jobid);
    }
    /** Reads a stream on a daemon thread and keeps up to maxLine lines of it in memory. */
    class AsyncStreamReader {
        private Thread delegate;
        private OutputStream outputStream = null;
        private InputStream inputStream = null;
        /**
         * Without an explicit limit, every line is kept.
         */
        private int maxLine = Integer.MAX_VALUE;

        public AsyncStreamReader(String name, InputStream inputStream) {
            this(name, inputStream, Integer.MAX_VALUE);
        }

        public AsyncStreamReader(String name,
                InputStream inputStream, int maxNumLine) {
            this.inputStream = inputStream;
            outputStream = new ByteArrayOutputStream();
            this.maxLine = maxNumLine;
            // A daemon thread does not keep the JVM alive if the stream never ends.
            delegate = DaemonThread.factory.newThread(name, new Runnable() {
                @Override
                public void run() {
                    try {
                        copyInputToOutput();
                    } catch (Exception ex) {
                        // Wrapping ends the reader thread. join still returns, and the lines
                        // collected so far remain available.
                        throw new RuntimeException(ex);
                    }
                }
            });

        }

        public void start() {
            delegate.start();
        }

        public void join() throws InterruptedException {
            delegate.join();
        }

        protected void copyInputToOutput() throws IOException {
            // The bytes are decoded with the platform default charset.
            BufferedReader bufOut = new BufferedReader(new InputStreamReader(
                    inputStream));
            String line = null;
            PrintStream ps = null;
            boolean bByteArrayBuffer = false;
            if (outputStream != null) {
                boolean autoFlush = true;
                // Autoflush pushes each println into the byte buffer as soon as it is written.
                ps = new PrintStream(outputStream, autoFlush);
                bByteArrayBuffer = (outputStream instanceof ByteArrayOutputStream);
            }
            int lineCount = 0;
            while ((line = bufOut.readLine()) != null) {
                if (ps != null) {
                    // Lines past maxLine are still read and counted but not kept, so the stream is
                    // drained to its end. For example, with maxLine 3 and five input lines, lines
                    // 1 to 3 are stored (lineCount 0, 1, 2) and lines 4 and 5 are dropped.
                    if (!bByteArrayBuffer || ((bByteArrayBuffer && maxLine > lineCount))) {
                        ps.println(line);
                    }
                }
                ++lineCount;
            }

            ps.close();
            bufOut.close();
        }

        @Override
		public String toString(){
        	return outputStream.toString();
        }
    }
    /**
     * Runs the command and returns its stdout when the exit code is 0, otherwise its stderr, with
     * one trailing newline removed. If the process cannot be started, the IOException message is
     * returned in place of output.
     */
    String execute(String... command) {

        // A builder passed to setProcessBuilder is kept. Otherwise a default one is created on
        // first use and reused for later calls.
        if (processBuilder == null) {
            processBuilder = new ProcBuilder();
        }

        String output = null;
        int exitCode = -1;

        AsyncStreamReader out = null;
        AsyncStreamReader err = null;
        try {
            processBuilder.command(command);

            Process process = processBuilder.start();

            out = new AsyncStreamReader("stdout",
                    process.getInputStream());

            err = new AsyncStreamReader("stderr",
                    process.getErrorStream());

            // start output consumers
            out.start();
            err.start();

            exitCode = process.waitFor();

            // Joining after exit ensures the readers have consumed all output before their text is
            // read below.
            out.join();
            err.join();

        } catch (IOException ex) {
            return ex.getMessage();
        } catch (InterruptedException e) {
        }

        if (exitCode == 0) {
            // chomp drops a single trailing line break, e.g. "abc\n" becomes "abc".
            output = StringUtils.chomp(out.toString());
        } else {
            output = StringUtils.chomp(err.toString());
        }
        return output;
    }
    public void setProcessBuilder(ProcBuilder processBuilder) {
        this.processBuilder = processBuilder;
    }
	/**
	 * Returns the file path of the analysis linked to the first specimen the set's iterator
	 * yields, or "" when the container is null or has no specimens. With several specimens, the
	 * one used depends on the set's iteration order.
	 */
	public static String getFilePath(Container container){
		String filePath="";
		if(container!=null){
			Set<AnalysisSpecimen> analysisSpecimens = container.getAnalysisSpecimens();

			if(analysisSpecimens != null  && !analysisSpecimens.isEmpty()) {
				Iterator analysisSpecimensIterator = analysisSpecimens.iterator();
				if(analysisSpecimensIterator.hasNext()) {

					AnalysisSpecimen analysisSpecimen = (AnalysisSpecimen) analysisSpecimensIterator.next();
					AnalysisSpecimenPK analysisSpecimenPK = analysisSpecimen.getAnalysisSpecimenId();
					com.taldetec.ngs.ver.entities.Analysis analysis = analysisSpecimenPK.getAnalysis();
					filePath= analysis.getFilePath();
				}

			}
		}
		return filePath;
	}
	/**
	 * Builds a Hibernate query on Container for the current requestor. The option's stage and
	 * status restrictions and the role check run first and throw error 30017 when the option is
	 * not allowed for the user's roles.
	 */
	public Criteria convertToHibCriteria(
			AnalysisSearchCriteria analysisSearchCriteria) {

		Criteria crit = containerDAO.getCurrentSession().createCriteria(Container.class);
		AnalysisSearchCriteria.AnalysisSearchOption analysisSearchOption = analysisSearchCriteria
				.getOption();

		com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser authenticatedUser = Util.getRequestor();
		
		if(analysisSearchOption!=null){
			crit = getCriteriaWithSearchOption(analysisSearchOption,crit,authenticatedUser.getRoles()); 
		}
		
		if(analysisSearchOption.name().equalsIgnoreCase(AnalysisSearchCriteria.AnalysisSearchOption.SHARED.name())){
			Set<String> sharedList = sharedMetaDataDAO.getSharedEntityIds(Container.class);
			// A null or empty shared set adds no id restriction, so only the other restrictions
			// narrow the result.
			if(sharedList != null && !sharedList.isEmpty()){
				crit.add(Restrictions.in("id", sharedList));
			}
		}
		
		if(analysisSearchOption.name().equalsIgnoreCase(AnalysisSearchCriteria.AnalysisSearchOption.FLAGGED.name())){
			Set<String> versionEntityFlags = versionEntityFlagDAO.getAllAttachedFlaggedVersionEntity(Container.class, authenticatedUser.getId());
			// As with SHARED, no flagged ids means no id restriction is added.
			if(versionEntityFlags != null && !versionEntityFlags.isEmpty()){
				crit.add(Restrictions.in("id", versionEntityFlags));
			}
		}
		

		Set<Role> roles = authenticatedUser.getRoles();

		// Only a user whose sole role is ROLE_REPORT loses these three stages. A report user
		// holding any other role as well sees every stage.
		if(roles != null && !roles.isEmpty() && roles.size() == 1){
			Role role = roles.iterator().next();
			if(role.equals(Role.ROLE_REPORT)){
				//If user has only the report role
				//Get only "Generate Report" Container's
				Criterion cr1 = Restrictions.ne("stage", Constants.ContainerStage.ANALYZE_SAMPLE.getValue());	
				Criterion cr2 = Restrictions.ne("stage", Constants.ContainerStage.REVIEW_VARIANTS.getValue());
				Criterion cr3 = Restrictions.ne("stage", Constants.ContainerStage.SEND_FOR_REPORT_GENERATION.getValue());

				// Exclude all three stages
				Criterion[] crLI = {cr1,cr2,cr3};
				crit.add(Restrictions.and(crLI));
			}
		}

		// Deleted containers are always excluded, and only the ANALYSIS analysis type is returned.
		crit.add(Restrictions.ne("status",Constants.ContainerStatus.DELETED
				.getValue()));
		crit.add(Restrictions.eq("analysisType",Constants.ContainerAnalysisType.ANALYSIS.getValue()));

		if(analysisSearchOption.equals(AnalysisSearchCriteria.AnalysisSearchOption.CHECKED_OUT)) {
			crit.add(Restrictions.eq("checkedOut", true));
		}

		// Filter by Application Version Id
		com.taldetec.ionreporter.common.services.model.ApplicationVersion appVersion = analysisSearchCriteria
				.getApplicationVersion();
		if (null != appVersion && null != appVersion.getId()) {
			crit.add(Restrictions.eq("appVersion.id", appVersion.getId()));

		}

		com.pelrotra.iontorrent.ionreporter.ir.services.model.ApplicationType applicationType = analysisSearchCriteria.getApplicationType();
		
		if(applicationType!=null)
		{
			// Joins workflowApplicationType and matches on the enum's toString value.
			crit.createCriteria("workflowApplicationType").add(Restrictions.eq("applicationType", applicationType.toString()));
		}
		//specimen Id
		String specimenId=analysisSearchCriteria.getSpecimenId();
		logger.info("specimenId in analysisSearchCriteria :"+specimenId);

		// A null, empty or whitespace-only specimen id adds no specimen filter.
		if (specimenId != null && !specimenId.trim().isEmpty())
		{
			crit=crit.createAlias("analysisSpecimens","analysisSpecimensObj");
			crit.add(Restrictions.eq("analysisSpecimensObj.analysisSpecimenId.specimenId",specimenId));
		}

	return crit;
}
	/**
	 * Adds the option's associated stage and status as equality restrictions. A stage or status
	 * that maps to no entity value is skipped. Null roles are treated as denied.
	 */
	private Criteria getCriteriaWithSearchOption(
			com.pelrotra.iontorrent.ionreporter.ir.services.AnalysisSearchCriteria.AnalysisSearchOption analysisSearchOption,
			Criteria crit,Set <com.taldetec.ionreporter.mgc.services.model.Role> roles) {

		if(roles != null && isSearchOptionValid(analysisSearchOption,roles)){
			AnalysisStage stage = analysisSearchOption.getAssociatedStage();
			AnalysisStatus status = analysisSearchOption.getAssociatedStatus();
			
			if(stage != null){
				String entityAnalysisStage = com.taldetec.ionreporter.ir.services.util.Util
						.mapServiceAnalysisStageWithEntityAnalysisStage(stage);
				if(null != entityAnalysisStage){
				crit.add(Restrictions.eq("stage", entityAnalysisStage));
				}
			}
			if (status != null) {
				String entityAnalysisStatus = com.taldetec.ionreporter.ir.services.util.Util
						.mapServiceAnalysisStatusToEntityAnalysisStatus(status);
				if(null != entityAnalysisStatus){
				crit.add(Restrictions.eq("status", entityAnalysisStatus));
				}
			}
			
			return crit;
		}
		else{
			logger.error("Access Denied to Search Data");
			throw Util.getErrorCodeException("30017",
					logger, new RuntimeException());
			
			}
	}
	/**
	 * ROLE_ORGADMIN may use every option, and ANY and FLAGGED are open to every role. RUNNING,
	 * COMPLETED and ERROR need ANALYZE or IMPORT. PENDING_REVIEW needs ANALYZE and
	 * PENDING_REPORT_GENERATION needs REPORT. CHECKED_OUT needs ANALYZE or REPORT, and SHARED
	 * needs IMPORT or REPORT. Any other option is denied, so a new option must be added here to be
	 * searchable.
	 */
	private boolean isSearchOptionValid(
			com.pelrotra.iontorrent.ionreporter.ir.services.AnalysisSearchCriteria.AnalysisSearchOption analysisSearchOption, Set<Role> roles) {
		
		if(roles.contains(Role.ROLE_ORGADMIN))
			return true;
		else{
		if (analysisSearchOption.equals(AnalysisSearchCriteria.AnalysisSearchOption.ANY) || 
				analysisSearchOption.equals(AnalysisSearchCriteria.AnalysisSearchOption.FLAGGED)) {
			return true;
		} else if (analysisSearchOption
				.equals(AnalysisSearchCriteria.AnalysisSearchOption.RUNNING)
				|| analysisSearchOption
						.equals(AnalysisSearchCriteria.AnalysisSearchOption.COMPLETED)
				|| analysisSearchOption
						.equals(AnalysisSearchCriteria.AnalysisSearchOption.ERROR)) {
			if (roles.contains(Role.ROLE_ANALYZE)
					|| roles.contains(Role.ROLE_IMPORT))
				return true;
			else
				return false;
		} else if (analysisSearchOption
				.equals(AnalysisSearchCriteria.AnalysisSearchOption.PENDING_REVIEW)) {
			if (roles.contains(Role.ROLE_ANALYZE))
				return true;
			else
				return false;
		} else if (analysisSearchOption
				.equals(AnalysisSearchCriteria.AnalysisSearchOption.PENDING_REPORT_GENERATION)) {
			if (roles.contains(Role.ROLE_REPORT))
				return true;
			else
				return false;
		} else if (analysisSearchOption.equals(AnalysisSearchCriteria.AnalysisSearchOption.CHECKED_OUT)) {
			if (roles.contains(Role.ROLE_ANALYZE)
					|| roles.contains(Role.ROLE_REPORT))
				return true;
			else
				return false;
		} else if (analysisSearchOption.equals(AnalysisSearchCriteria.AnalysisSearchOption.SHARED)) {
			if (roles.contains(Role.ROLE_IMPORT)
					|| roles.contains(Role.ROLE_REPORT))
				return true;
			else
				return false;
		} else
			return false;
		}
	}
	
	/**
	 * Allowed only when the user has ROLE_ANALYZE, at least two containers are given, and every
	 * container is COMPLETED (case-insensitive) and not METAGENOMICS. The loop stops at the first
	 * container that fails.
	 */
	public boolean isCompareAndVisualizeAllowed(Set<Container> containerSet){
		boolean isCompareAndVisualizeAllowed = true;
		
		com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser authenticatedUser = Util.getRequestor();
		
		Set<com.taldetec.ionreporter.mgc.services.model.Role> roles = authenticatedUser.getRoles();
		
		boolean hasUserAppropriateRole = false;
		
		if(roles.contains(com.taldetec.ionreporter.mgc.services.model.Role.ROLE_ANALYZE)){
			hasUserAppropriateRole = true;
		} 
		
		if(!hasUserAppropriateRole){
			isCompareAndVisualizeAllowed = false;
		} else {
			if(containerSet.size() < 2){
				isCompareAndVisualizeAllowed = false;
			} else {
				for(Container container : containerSet){
					String containerStatus = container.getStatus();
					if(!containerStatus.equalsIgnoreCase(Constants.ContainerStatus.COMPLETED.getValue())){
						isCompareAndVisualizeAllowed = false;
						break;
					} else{
						String containerApplicationType = container.getWorkflowApplicationType().getApplicationType();
						if(containerApplicationType.equalsIgnoreCase(Constants.GRWorkflowApplicationTypes.METAGENOMICS.getValue())){
							isCompareAndVisualizeAllowed = false;
							break;
						}
						
					}
				}
			}
		}
		
		return isCompareAndVisualizeAllowed;
	}
	/**
	 * For default criteria, the container's custom chain is used only when the default chain is
	 * enabled and a container is given. For filter-chain criteria, the chain is loaded by id, and
	 * database and not-found errors become error-code exceptions. For transient criteria, a new
	 * chain holding the given filters is built. Null criteria or any other type yields null.
	 */
	public FilterChain getFilterChain(VariantCriteria variantCriteria,
			Container container) {

		FilterChain modelFilterChain = null;
		if(null != variantCriteria) 
        { 
          if(variantCriteria instanceof DefaultVariantCriteria) 
          { 
            DefaultVariantCriteria defaultCriteria = (DefaultVariantCriteria)variantCriteria;
	           if(null != defaultCriteria)
	           { 
	        	   logger.info("====defaultCriteria.isDefaultFilterChainEnabled()====" + defaultCriteria.isDefaultFilterChainEnabled());
	        	   
	        	   if(defaultCriteria.isDefaultFilterChainEnabled()
	        		   && null != container)
	        	   {
	        		com.taldetec.ngs.ver.entities.FilterChain entityFilterChain = container.getCustomFilterChain(); 
	        		if(null != entityFilterChain)
	    			{
	    				modelFilterChain = EntityToServiceObject.analysisFilterToServiceObjectFilterChain(entityFilterChain);
	    			}
	        	   }
	           }
          }
          else if(variantCriteria instanceof FilterChainBasedVariantCriteria)
          {
        	  FilterChainBasedVariantCriteria filterChainBasedVariantCriteria = (FilterChainBasedVariantCriteria)variantCriteria;
        	  if(null != filterChainBasedVariantCriteria)
        	  {
        		  FilterChain filterChain = filterChainBasedVariantCriteria.getFilterChain();
        		  try 
        		  {
					  com.taldetec.ngs.ver.entities.FilterChain entityFilterChain = filterChainDAO.getAnalysisFilterById(filterChain.getId()); 
		        	  if(null != entityFilterChain)
		    		  {
		    			modelFilterChain = EntityToServiceObject.analysisFilterToServiceObjectFilterChain(entityFilterChain);
		    		  }
					} catch (GRDatabaseException e) {
						throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
					} catch (GREntityNotFoundException e) {
						throw Util.getErrorCodeException(EConstant.FilterChainException.FILTERCHAINNOTFOUND_ERROR_CODE.getValue(), logger, e);
					}
        	  }
          } else if(variantCriteria instanceof TransientFiltersBasedVariantCriteria)
          {
        	  TransientFiltersBasedVariantCriteria transientFiltersBasedVariantCriteria = (TransientFiltersBasedVariantCriteria)variantCriteria;
        	  if(null != transientFiltersBasedVariantCriteria)
        	  {
        		  modelFilterChain = new FilterChain();
        		  modelFilterChain.setFilters(transientFiltersBasedVariantCriteria.getFilters());
        	  }
          }
        }	
		return modelFilterChain;
	}
	
	
	/**
	 * Only the first sort property becomes the key, while the direction comes from the last order
	 * iterated. With no pageable or no orders, variomes are left unchanged.
	 */
	public void sortVariomes(Pageable pageable, List<Variome> variomes) 
	{
		if (null != pageable) 
		{
			ArrayList<String> propertyIds = new ArrayList<String>();
			List<String> sortingSupportedColumnList = getSupportedColumnsForSorting();

			String sortingKey = "";
			// Lowercase "asc" is the default. The case-insensitive check below still treats it as
			// ascending.
			String orderBy = "ASC".toLowerCase();
			logger.info("=========Pageable is not null========");
			Sort sort = pageable.getSort();
			if (sort != null) 
			{
				logger.info("=========Sort is not null========");
				Iterator<Sort.Order> iterator = sort.iterator();
				if (iterator != null) 
				{
					logger.info("=========Iterator is not null========");
					while (iterator.hasNext()) 
					{
						logger.info("=========iterator while loop========");
						Sort.Order orderObj = iterator.next();
						logger.info("==========before replacing property======="
								+ orderObj.getProperty());
						String property = orderObj.getProperty();
						// Underscores become dots, e.g. "a_b" becomes "a.b". READ_COUNT and
						// 5P_3P_ASSAYS keep their underscores.
						if (!property.equalsIgnoreCase("READ_COUNT") 
								&&   !property.equalsIgnoreCase("5P_3P_ASSAYS")) {// but exclude
							// fields like READ_COUNT
							property = property.replace("_", ".");
						}
						orderBy = orderObj.getDirection().name();
						logger.info("====property====== :" + property);
						logger.info("====orderBy====== :" + orderBy);

						// Any unsupported column falls back to sorting by "locus".
						if (sortingSupportedColumnList.contains(property)) 
						{
							propertyIds.add(property);
						} 
						else 
						{
							logger.info("=======setting default property===========");
							propertyIds.add("locus");// Default
						}
					}
				}
			}

			logger.info("=====propertyIds list size =====:"+ propertyIds.size());
			if (null != propertyIds && propertyIds.size() > 0
					&& null != propertyIds.get(0).toString()) 
			{
				for (Variome variome : variomes) 
				{
					logger.info("=========sorting variome================= :"+ variome.toString());
					sortingKey = getMongoKey(propertyIds.get(0).toString(),
							variome);
					logger.info("==============sortingKey==============="
							+ sortingKey);
					
					// A variome whose key is null or empty keeps whatever order setting it already
					// had.
					if (null != sortingKey && !sortingKey.equals("")) 
					{
						HashMap<String, Integer> sortKeyMap = new HashMap<String, Integer>();
						int order; 
						if (orderBy.equalsIgnoreCase("ASC")) 
						{
							order = 1;
						} 
						else
						{
							// Any direction other than ASC maps to -1, so the map holds a single
							// key with 1 or -1.
							order = -1;
						}
						sortKeyMap.put(sortingKey, order);
						variome.setOrderBy(sortKeyMap);	
					}
				}
			}
		}
	}
	private List<String> getSupportedColumnsForSorting(){

		logger.info("============inside getSupportedColumnsForSorting() method=============");

		// Loaded on first call only. If the loader returns null, this call returns an empty list
		// and the next call tries again.
		if (null == variantKeyProperties) {
			Util.logInfo(logger, "Loading variant properties file only once.");
			variantKeyProperties = com.taldetec.ionreporter.ir.services.util.Util.getVariantKeysPropertiesFile();
		}
		

		/*
		 * contains is overridden to compare case insensitively.
		 */

		List<String> sortablecolumns = new ArrayList<String>() {
			// Casts its argument, so contains with a non-String throws ClassCastException and with
			// null throws NullPointerException. Null entries from absent keys never match, since
			// equalsIgnoreCase(null) is false. Only contains ignores case; indexOf and remove stay
			// case-sensitive.
			@Override
			public boolean contains(Object o) {
				String o_in_str = (String) o;
				for (String s : this)
					if (o_in_str.equalsIgnoreCase(s)) {
						return true;
					}
				return false;
			}
		};
	
			
		// Every column added here needs a matching branch in getMongoKey, or sorting by it yields
		// a null key.
		if(variantKeyProperties != null) {
			sortablecolumns.add(variantKeyProperties.getProperty("Locus"));
			sortablecolumns.add(variantKeyProperties.getProperty("Genotype"));
			sortablecolumns.add(variantKeyProperties.getProperty("Genetic_Category"));
			sortablecolumns.add(variantKeyProperties.getProperty("Ref"));	
			sortablecolumns.add(variantKeyProperties.getProperty("Type"));	
			sortablecolumns.add(variantKeyProperties.getProperty("Gene"));
			sortablecolumns.add(variantKeyProperties.getProperty("Location"));	
			sortablecolumns.add(variantKeyProperties.getProperty("Length"));
			sortablecolumns.add(variantKeyProperties.getProperty("Ingenuity"));
			sortablecolumns.add(variantKeyProperties.getProperty("Oncomine_Type"));
			sortablecolumns.add(variantKeyProperties.getProperty("Oncomine_Class"));
			sortablecolumns.add(variantKeyProperties.getProperty("Copy_Number"));
			sortablecolumns.add(variantKeyProperties.getProperty("CytoBand"));
			
			sortablecolumns.add(variantKeyProperties.getProperty("Info"));
			sortablecolumns.add(variantKeyProperties.getProperty("Variant_ID"));
			
			sortablecolumns.add(variantKeyProperties.getProperty("PhyloP"));
			sortablecolumns.add(variantKeyProperties.getProperty("PFAM"));
			sortablecolumns.add(variantKeyProperties.getProperty("dbSNP"));
			sortablecolumns.add(variantKeyProperties.getProperty("MAF"));
			sortablecolumns.add(variantKeyProperties.getProperty("EMAF"));
			sortablecolumns.add(variantKeyProperties.getProperty("AMAF"));
			sortablecolumns.add(variantKeyProperties.getProperty("GMAF"));
			sortablecolumns.add(variantKeyProperties.getProperty("UCSC_Common_SNPs"));
			sortablecolumns.add(variantKeyProperties.getProperty("COSMIC"));
			sortablecolumns.add(variantKeyProperties.getProperty("OMIM"));
			sortablecolumns.add(variantKeyProperties.getProperty("Gene_Ontology"));
			sortablecolumns.add(variantKeyProperties.getProperty("DrugBank"));
			sortablecolumns.add(variantKeyProperties.getProperty("ClinVar"));
			sortablecolumns.add(variantKeyProperties.getProperty("Normal_Allele_Coverage"));
			sortablecolumns.add(variantKeyProperties.getProperty("Allele_Coverage"));
			sortablecolumns.add(variantKeyProperties.getProperty("Allele_Ratio"));
			sortablecolumns.add(variantKeyProperties.getProperty("Pvalue"));
			sortablecolumns.add(variantKeyProperties.getProperty("Coverage"));
			sortablecolumns.add(variantKeyProperties.getProperty("Coverage_Of_Normal"));
			sortablecolumns.add(variantKeyProperties.getProperty("CNV_Confidence"));
			sortablecolumns.add(variantKeyProperties.getProperty("CNV_Precision"));
			sortablecolumns.add(variantKeyProperties.getProperty("myvariant"));
			sortablecolumns.add(variantKeyProperties.getProperty("ReadCount"));
			sortablecolumns.add(variantKeyProperties.getProperty("Detection"));
			sortablecolumns.add(variantKeyProperties.getProperty("COSMIC_NCBI"));
			sortablecolumns.add(variantKeyProperties.getProperty("Variant_ID"));
			sortablecolumns.add(variantKeyProperties.getProperty("3_5_Imbalance"));
			// These three are literal names, not property values; getMongoKey maps all of them to
			// "u".
			sortablecolumns.add("Tumor");
			sortablecolumns.add("Self");
			sortablecolumns.add("Sample");
		}

		return sortablecolumns;

	}

	/*
	 * Maps a column name to the key used for sorting variants.
	 * */

	private String getMongoKey(String property,Variome variome){

		// Does not load variantKeyProperties itself, so it returns null until
		// getSupportedColumnsForSorting has run. It also returns null for an unmatched column,
		// while a Gene column with no gene source gives "". Once the properties are loaded, a null
		// property throws NullPointerException.
		logger.info("============inside getMongoKey() method=============");

		String sortingKey=null;
		
		if (variantKeyProperties != null) {
		
			// Branches are tried in order, so if two keys share a value the earlier branch wins.
			// Pvalue and the Self/Tumor/Sample names all resolve to "u".
			if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Gene"))){

				List<String> keys=getSortingKeysforGene(variome);
				sortingKey=getProcessingGeneKey(keys);
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Genetic_Category"))){
	
				sortingKey="a.gds.cat";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Location"))){
	
				sortingKey="gene.lc";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Length"))){
	
				sortingKey="NLEN";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Ingenuity"))){
	
				sortingKey="a.Ingenuity.ASSESSMENT";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Oncomine_Type"))){
	
				sortingKey="a.Oncomine.type";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Oncomine_Class"))){
	
				sortingKey="a.Oncomine.class";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("PhyloP"))){
	
				sortingKey="a.phylop.sc";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("PFAM"))){
	
				sortingKey="a.pfam.name";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("dbSNP"))){
	
				sortingKey="a.dbsnp.i";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("MAF"))){
	
				sortingKey="a.dbsnp.maf";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("EMAF"))){
	
				sortingKey="a.5000Exomes.EMAF";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("AMAF"))){
	
				sortingKey="a.5000Exomes.AMAF";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("GMAF"))){
	
				sortingKey="a.5000Exomes.GMAF";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("UCSC_Common_SNPs"))){
	
				sortingKey="a.dbsnp.ucsc";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("COSMIC"))){
	
				sortingKey="a.cosmic.dis";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("OMIM"))){
	
				sortingKey="a.omim.title";
	
			}
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Gene_Ontology"))){
	
				sortingKey="a.go.name";
	
			}
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("DrugBank"))){
	
				sortingKey="a.drugbank.nm";
	
			}
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("ClinVar"))){
	
				sortingKey="a.clinvar.CLNSIG";
	
			}
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Normal_Allele_Coverage"))){
	
				sortingKey="NADF";
	
			}
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Locus"))){
	
				sortingKey="_id";
	
			}
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Genotype"))){
	
				sortingKey="GTA";
	
			}
			else if(property.equalsIgnoreCase("Self") || property.equalsIgnoreCase("Tumor") || property.equalsIgnoreCase("Sample")){
	
				sortingKey="u";
	
			}
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Copy_Number"))){
	
				sortingKey="CN";
	
			}
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("CytoBand"))){
	
				sortingKey="iscn";
	
			}
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Info"))){
	
				sortingKey="fl";
	
			}
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Ref"))){
	
				sortingKey="r";
	
			}	
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Type"))){
	
				sortingKey="t";
	
			}	
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Allele_Coverage"))){
	
				sortingKey="ADF";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Allele_Ratio"))){
	
				sortingKey="AFREQ";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Pvalue"))){
	
				sortingKey="u";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Coverage"))){
	
				sortingKey="FDP";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Coverage_Of_Normal"))){
	
				sortingKey="NFDP";
	
			}
			
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("CNV_Confidence"))){
	
				sortingKey="CONFIDENCE";
	
			}
			
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("CNV_Precision"))){
	
				sortingKey="PRECISION";
	
			}
			
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("ReadCount"))){
	
				sortingKey="READ_COUNT";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Detection"))){
	
				sortingKey="fusiondet";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("COSMIC_NCBI"))){
	
				sortingKey="a.links.value";
	
			}
	
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("Variant_ID"))){
	
				sortingKey="VI";
	
			}
			
			else if(property.equalsIgnoreCase(variantKeyProperties.getProperty("3_5_Imbalance"))){
				
				sortingKey="5P_3P_ASSAYS";
				
			}
			
		}

		return sortingKey;
	}
	private List<String> getSortingKeysforGene(Variome variome){
		logger.info("============inside getSortingKeysforGene() method=============");
		List<String> keys = new ArrayList<String>();
		// Any failure, including a null variome or source list, is swallowed, and the keys
		// gathered before it are still returned, possibly none.
		try {	
			List<AnnotationSource> annotationSources =variome.getAnnotationSources();
			for(AnnotationSource annotationSource :annotationSources){
				// Level is matched case-insensitively, but names are later matched exactly against
				// "refgene" and "ensgene".
				if(annotationSource.getLevel().toString().equalsIgnoreCase("gene")){
					keys.add(annotationSource.getName());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return keys;
	}
	private String getProcessingGeneKey(List<String> keys){

		logger.info("============inside getProcessingGeneKey() method=============");
		String sortingKey=null;

		// Reduces to keys.contains("refgene"), so refgene wins over ensgene whenever both are
		// present.
		if((keys.contains("refgene") && keys
				.contains("ensgene"))
				|| (keys.contains("refgene"))) {
			sortingKey = "a.refgene.g";	
		}
		else if (keys.contains("ensgene")) {	
			sortingKey = "a.ensgene.g";			
		}
		else{
			// Empty string, not null, marks a Gene column with no gene source, apart from the null
			// getMongoKey gives for an unknown column.
			sortingKey ="";			
		}
		return sortingKey;
	}

	/**
	 * Builds one zip holding a per-analysis zip for each accessible COMPLETED analysis, plus
	 * variants-samples.tsv when isMatrixFileRequire is set. It moves that zip to the requesting
	 * user's storage and returns its metadata with the analyses that were included. Skipped
	 * analyses are only logged, and if all are skipped the zip is still built.
	 */
	public AnalysesResultsBundle getResultsBundle(
			Analyses analyses, boolean useFilter, boolean isMatrixFileRequire){

		logger.info("start getResultsBundle for multiple anlysis");

		String LOGGER_ERROR_PREFACE = "++++++++++++ Error in getResultsBundle for multiple anlysis ++++++++++ ";
		AnalysesResultsBundle analysesResultsBundle = new AnalysesResultsBundle();
		String authenticatedUserId = Util.getRequestor().getId();
		List<File> containerZipBundles = new ArrayList<>();
		List<Variome> variantSampleVariomes = new ArrayList<>();
		Analyses populatedAnalysisObjects = new Analyses();
		String tempDirectoryPath = null;
		try{

			User user = userDAO.getUserById(authenticatedUserId);
			UserGroup organization = userGroupDAO.getById(
					UserGroup.class, user.getOrganizationId());

			List<String> directoryNames = new ArrayList<>();
			directoryNames.add(Constants.IRFileFolderNames.TEMP.getValue());
			// A random UUID subfolder keeps concurrent bundle requests from one organization
			// apart.
			directoryNames.add(UUID.randomUUID().toString());

			tempDirectoryPath = Util.makeDirectoriesAndGetAbsolutePath(
					organization.getGroupName(), directoryNames, null);

			for(Analysis analysis : analyses){				

				List<com.taldetec.ngs.ver.entities.Analysis> entityAnalyses = new ArrayList<>();
				List<String> fileNames = new ArrayList<>();
				List<Specimen> samples = new ArrayList<Specimen>();
				List<String> relations = new ArrayList<String>();
				List<Variome> variomes = new ArrayList<Variome>();
				Container container =  containerDAO.getContainerById(analysis.getId());
				logger.info("getting filtered result bundle for " + container.getName());

				// Denied analyses are left out of the returned Analyses, which can therefore be
				// smaller than the input.
				if(!accessControlManager.hasAccess(Container.class, authenticatedUserId, container.getId()))
				{
					logger.warn("Analysis zip for  " + container.getName() +
							" can not be included because ANALYSIS_ACCESS_DENIED_ERROR ");

					continue;
				}

				if(!Constants.ContainerStatus.COMPLETED.getValue().equalsIgnoreCase(container.getStatus()))
				{
					logger.warn("Analysis zip for  " + container.getName() +
							" can not be included because ANALYSIS_NONCOMPLETED ");

					continue;
				}

				//Populate lists for generating Zip file.
				logger.info("getResultsBundle for multiple anlysis Populating lists for result bundle ");
				Map<String, Specimen> specimenRelationMap = populateLists(
						container, entityAnalyses, samples, variomes, fileNames,relations);

				logger.info(" getResultsBundle for multiple anlysis Creating zip file ");
				// Stays null when useFilter is false, and getFilter may also return null;
				// generateZipForVariome receives it either way.
				Filter filter = null;
				if(useFilter){
					filter = getFilter(container);
					logger.info(null != filter ? "Filtered obtained with name " + filter.getName() : " No filter for given container ");
				}else{
					logger.info("No filter applied from visualization...");
				}


				File containerZipBundle = generateZipForVariome(container, variomes, filter, samples, relations, 
						specimenRelationMap, tempDirectoryPath, authenticatedUserId, isMatrixFileRequire);

				logger.info("getResultsBundle for multiple anlysis Zip file created : "+containerZipBundle.getAbsoluteFile() +" for " + container.getName());
				containerZipBundles.add(containerZipBundle);
				// The returned Analysis is rebuilt from the container entity, not taken from the
				// caller's input object.
				analysis = EntityToServiceObject.containerToAnalysisObject(container);
				populatedAnalysisObjects.add(analysis);
				// Variomes of all included analyses accumulate here so the single matrix spans
				// every sample in the bundle.
				variantSampleVariomes.addAll(variomes);

			}

			if(isMatrixFileRequire){
				logger.info("creating varinat sample matrix for variomes "+ variantSampleVariomes.size());
				// Written inside the temp directory before the file list is built, so it ends up
				// in the consolidated zip.
				File variantSamplesMatrix = new File(tempDirectoryPath, "variants-samples.tsv");
				variomeWrapper.exportVariomeGenotypes(variantSamplesMatrix, variantSampleVariomes, null, null, false);
				logger.info("created varinat sample matrix for variomes "+ variantSampleVariomes.size() +" at file path " + variantSamplesMatrix.getAbsolutePath());
			}


			File tempDirectory = new File(tempDirectoryPath);
			// Created in the parent of the temp directory so the zip is not in its own file list
			// and is untouched when the temp directory is deleted below.
			File consolidatedZipBundle = new File(
					tempDirectory.getParentFile(), UUID.randomUUID().toString() + ".zip");

			AppZip appZip = new AppZip(tempDirectory.getAbsolutePath());
			appZip.generateFileList(tempDirectory);
			appZip.zipIt(consolidatedZipBundle.getAbsolutePath());

			logger.info("consolidatedZipBundle AbsolutePath "+consolidatedZipBundle.getAbsolutePath());

			// Path, name and length are read from the local file, so this precedes the move to
			// storage.
			IRFile irFile = new IRFile();
			irFile.setId(consolidatedZipBundle.getAbsolutePath());
			irFile.setFileName(consolidatedZipBundle.getName());
			irFile.setLength(consolidatedZipBundle.length());

			analysesResultsBundle = EntityToServiceObject.irFileToServiceObjectAnalysesResultsBundle(irFile);

			logger.info("populatedAnalysisObjects size " + populatedAnalysisObjects.size());
			analysesResultsBundle.setAnalyses(populatedAnalysisObjects);

			EasyStorage storage =
					Util.getEasyStorage(user.getUserName(), organization.getGroupName());
			storage.moveFileToEZS(consolidatedZipBundle);

			logger.info(" Returning ID :" + analysesResultsBundle.getId());
			logger.info(" end getResultsBundle for multiple anlysis ");
			
			logger.info("Deleting tempDirectory "+tempDirectory.getAbsolutePath());
			FilesUtil.deleteAll(tempDirectory);
			logger.info("Deleted tempDirectory successfully "+tempDirectory.getAbsolutePath());
		}catch(ErrorCodeException e){
			// ErrorCodeException is rethrown unchanged to keep its specific code; any other
			// exception becomes RESULT_BUNDLE_ERROR.
			logger.error(LOGGER_ERROR_PREFACE+e.getErrorCode().getErrorCode());
			throw e;
		}catch(Exception e){
			logger.error(LOGGER_ERROR_PREFACE+EConstant.AnalysisSpecificException.RESULT_BUNDLE_ERROR.getValue());
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.RESULT_BUNDLE_ERROR.getValue(), logger, e);
		}

		logger.info("end getResultsBundle for multiple anlysis");
		return analysesResultsBundle;
	}


	/**
	 * Emails report-role users that the container's report was generated. A null list leaves the
	 * recipient list empty, and the email is still sent.
	 */
	public void sendReportGenerationEmail(Container container, List<User> reportRoleUsers) throws GRDatabaseException, GREntityNotFoundException{

		logger.info("Entered  into SendReportGenerationEmail()....");

		String messageSubject = "";
		String messageBody = "";

		List<String> toReportRoleList = new ArrayList<String>();
		if(null!=reportRoleUsers){
			logger.info("reportRoleUsers size "+reportRoleUsers.size());
			logger.info("Sharing container "+container.getName()+" with : ");
			for(User reportRoleUser:reportRoleUsers)
			{
				logger.info(reportRoleUser.getUserName());
				toReportRoleList.add(reportRoleUser.getEmailId());				
				logger.info("Report Role added to the toReportRoleList"+reportRoleUser.getEmailId());
			}
		}

		// Must run before properties is read below, because the static field starts out null.
		initializeProperties();

		logger.info("Container createdBy ::  "+container.getCreatedBy());

		// The body names the container's creator, not the recipients.
		User user = userDAO.getUserById(container.getCreatedBy());

		logger.info("Before Message Contents");

		// ReportGenerationSubject takes the container name. ReportGenerationBody takes the full
		// name, then the container name, in that order.
		messageSubject = String.format(properties.getProperty("ReportGenerationSubject"),container.getName());
		messageBody = String.format(properties.getProperty("ReportGenerationBody"),user.getFirstName()+" "+user.getLastName(),container.getName());
		// These two texts go through String.format with no arguments, so a literal percent sign in
		// them must be written as %%. The body is HTML, with parts separated by <br><br>.
		messageBody = messageBody+"<br><br>"+String.format(properties.getProperty("contactUsAtText"));
		messageBody = messageBody+"<br><br>"+String.format(properties.getProperty("ThankYouTeamMessage"));

		logger.info(" Sending ReportGeneration Email....");		
		utilWrapper.sendEmail(null, getListAsString(toReportRoleList), null, null, messageSubject, messageBody);

		logger.info(" Ending of  sentReportGenerationEmail()....");
	}
	
	/**
	 * Loads once: the instance is assigned before loading, so a failed load leaves an empty set
	 * that is never reloaded, and later lookups return null.
	 */
	private static void initializeProperties() {
		if(null == properties){
			String buildRoot= VersionConstant.BIOSCOPEROOT_VERSION_PATH;
			logger.info(" buildRoot = "+ buildRoot);
			properties =new Properties();
			// With no configured root, paths resolve against the working directory.
			if(buildRoot==null){
				buildRoot=".";
			}
			File f =new File(buildRoot+File.separator  +"message_en_US.properties");
			logger.info(" message_en_US.properties Properties file path "+f.getPath());
			// Falls back to etc/messages_en_US.properties (note the different file name) when the
			// root-level file is absent.
			if(!f.exists()){
				f =new File(buildRoot+File.separator+"etc"+File.separator  +"messages_en_US.properties");
			}
			try {
				try(FileInputStream inputStream = new FileInputStream(f)){
					properties.load(inputStream );
				}
			} catch (FileNotFoundException fnfe) {
				logger.error(" Error file not found"+fnfe);
			}catch (IOException e) {
				logger.error(" Error while loading the file"+e);
			}
			
		}
	}
	
	/**
	 * Joins with commas, e.g. ["a","b"] builds ",a,b" and drops the leading comma to give "a,b";
	 * null or empty gives "".
	 */
	private static String getListAsString(List<String> list){
		String listAsString="";
		if(null !=list && list.size()>0){
			for (String str : list) {
				listAsString +=","+str;
			}
			listAsString=listAsString.substring(1,listAsString.length());
		}
		return listAsString;
	}
	/**
	 * Send email to Analysis user and his Reports
	 * 
	 * @param container
	 * @param reportRoleUsers
	 */

	public void sendBackEmail(Container container, List<User> reportRoleUsers) throws GRDatabaseException, GREntityNotFoundException {
		logger.info("Entered into SendSentBackEmail()....");
		String messageSubject = "";
		String messageBody = "";
		String analysisUserMailId = "";
		String analysisUserName = "";
		List<String> ccReportRoleList = new ArrayList<String>();
		
		// A null list means no CC recipients; the CC string is then "".
		if(null != reportRoleUsers){
			logger.info("reportRoleUsers size "+reportRoleUsers.size());
			logger.info("Sharing container " + container.getName() + " with : ");
			for (User reportRoleUser : reportRoleUsers) {
				logger.info(reportRoleUser.getUserName());
				ccReportRoleList.add(reportRoleUser.getEmailId());
				logger.info("Report Role added to the toReportRoleList " + reportRoleUser.getEmailId());
			}
		}

		// Must run before the message keys below are read.
		initializeProperties();
		User userObj = userDAO.getUserById(container.getAnalyzeRoleUser());
		analysisUserName = userObj.getFirstName() + " " + userObj.getLastName();
		analysisUserMailId = userObj.getEmailId();
		// The sender of the notice is the current requestor, not the analysis user.
		String sendBackUserId = Util.getRequestor().getId();
		User sendBackUser = userDAO.getUserById(sendBackUserId);
        
		// Adding message subject and body to the email
		messageSubject = String.format(properties.getProperty("AnalysisSentBackSubject"), (container.getName()));

		messageBody = String.format(properties.getProperty("AnalysisSentBackBody"), analysisUserName,(container.getName()), (sendBackUser.getFirstName() + " " + sendBackUser.getLastName()));
		
		// These texts still pass through String.format, so a literal % in them is read as a format
		// specifier.
		messageBody += "<br>" + "<br>" + String.format(properties.getProperty("contactUsAtText"));
		messageBody += "<br>" + "<br>" + String.format(properties.getProperty("ThankYouTeamMessage"));
		logger.info("In SendBack Mail Analysis name : "+analysisUserName+"Analysis MailID "+analysisUserMailId);
		// sending email to all the reports..and analysis user
		
		logger.info(" Sending SentBack Email....");
		utilWrapper.sendEmail(null,analysisUserMailId, getListAsString(ccReportRoleList), null, messageSubject, messageBody);
		logger.info(" Ending of SentBackEmail()....");
	}
	/**
	 * Example: "123" and "a1" give "s123_a1". An empty sampleID throws at charAt(0).
	 */
	private String getVariomeId(String sampleID, String analysisID) {
		// ids starting with a digit get an "s" prefix
		if (Character.isDigit(sampleID.charAt(0)))
			sampleID = "s" + sampleID;
		return (sampleID + "_" + analysisID);
	}
	

	public MyVariantsBundle getMyVariantsBundle(String myVariantBundleScratchPath, String organizationId, String userId)
			throws Exception {
		// The TSV is written inside the scratch directory so the file list built below includes
		// it.
		File myVariantTsvFile = new File(
				myVariantBundleScratchPath + File.separator + "MyVariants" + ".tsv");
		List<String> variomeIds = variantServiceHelper.getVariomeIds(organizationId);
		VariantKnowledgeBase vkb = variantServiceHelper.getOrganizationVKB(organizationId, variomeIds);
		vkb.exportKB(myVariantTsvFile,null);
		File tempDirectory = new File(myVariantBundleScratchPath);
		// The zip goes in the parent directory so it is not part of the tree being zipped and
		// outlives the scratch directory removal.
		File myVariantZipBundle = new File(tempDirectory.getParentFile(), UUID.randomUUID().toString() + ".zip");
		AppZip appZip = new AppZip(tempDirectory.getAbsolutePath());
		// Generate The Zip file
		appZip.generateFileList(tempDirectory);
		appZip.zipIt(myVariantZipBundle.getAbsolutePath());
		IRFile irFile;
		irFile = saveIRFile(myVariantZipBundle, userId);
		MyVariantsBundle myVariantsBundle = EntityToServiceObject.irFileToServiceObjectMyVariantsBundle(irFile);
		delete(tempDirectory);
		return myVariantsBundle;
	}
	public String getMyVariantBundleScratchFilePath(String organizationId){
		UserGroup organization = null;
		try {
			organization = userGroupDAO.getGroupById(organizationId);
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException " + e.getMessage(), e);
			// DAO failures are rethrown as error-code exceptions, so callers never see the checked
			// DAO types.
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
		}
		List<String> directoryNames = new ArrayList<String>();
		directoryNames.add(Constants.IRFileFolderNames.TEMP.getValue());
		// A fresh UUID per call gives each export its own scratch directory under the
		// organization's TEMP folder.
		directoryNames.add(UUID.randomUUID().toString());
		String tempDirectoryPath = Util.makeDirectoriesAndGetAbsolutePath(organization.getGroupName(), directoryNames,
				null);
		return tempDirectoryPath;
	}
}
