/*
 * Maps IR_CONTAINER, the central analysis row, with an optimistic-lock row version, many text and
 * id columns for review state and audit, eager many-to-one links to workflow, reference, report
 * and filter entities, and several eager sets. Loading one container loads its whole graph,
 * including the baseline container it points to and that container's graph. Plugins and the
 * one-to-one CNVInformatics cascade all operations, and analysis specimens cascade only save and
 * update. Reports are not written from this side. isWorkflowUnpublished is the only method with
 * logic, and it only reads the loaded workflow.
 */
package com.taldetec.ngs.ver.entities;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.entities.BaseEntity;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.mappings.AnalysisSpecimen;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.GenericGenerator;

/**
 * An analysis as the user sees it: the analyses (pipeline runs) of its samples, the workflow and
 * what it ran with, and the review state (stage, check-out, report roles).
 */
@Entity
@Table(name = "IR_CONTAINER")
public class Container extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Filled by the uuid2 generator on persist; it stays null on a new instance until then.
	 */
	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	/**
	 * Optimistic-lock counter. The provider compares it with the stored value on each update and
	 * then increments it, so an update from a copy loaded before another change fails instead of
	 * overwriting that change. It is fully qualified because Version already names the imported
	 * application-version type.
	 */
	@javax.persistence.Version
	@Column(name = "ROW_VERSION")
	private Long version;

	@Column(name = "NAME", length = 255)
	private String name;

	@Column(name = "DESCRIPTION", length = 2000)
	private String description;

	@Column(name = "STATUS", length = 50)
	private String status;

	/**
	 * Plain text; no rules for moving between stages are enforced here.
	 */
	@Column(name = "STAGE", length = 100)
	private String stage;

	@Column(name = "ANALYSIS_TYPE", length = 50)
	private String analysisType;

	@Column(name = "APPLICATION_TYPE", length = 100)
	private String applicationType;

	@Column(name = "RELATIONSHIP_TYPE", length = 100)
	private String relationshipType;

	@Column(name = "VARIENT_DETECTION_TYPE", length = 100)
	private String varientDetectionType;

	@Column(name = "ORGANIZATION_ID", length = 64)
	private String organizationId;

	/**
	 * Holds a specimen id as a plain string, not a mapped link, so nothing is loaded or checked
	 * through it.
	 */
	@Column(name = "PRIMARY_SPECIMEN_ID", length = 64)
	private String primarySpecimen;

	/**
	 * Another container's id as a plain string. Unlike cnvBaseline it is not mapped, so the parent
	 * is neither loaded with this row nor checked.
	 */
	@Column(name = "PARENT_CONTAINER_ID", length = 64)
	private String parentContainerId;

	/**
	 * Stored as text on the row, so it changes only when set here.
	 */
	@Column(name = "CREATED_BY_USER_FULL_NAME", length = 500)
	private String createdByUserFullName;

	/**
	 * Boxed; nothing here bounds its range or keeps it in step with status.
	 */
	@Column(name = "PROGRESS")
	private Integer progress;

	/**
	 * Boxed, so it can be null as well as true or false. checkedOutBy is a separate column, and
	 * nothing here keeps the two consistent.
	 */
	@Column(name = "CHECKED_OUT")
	private Boolean checkedOut;

	@Column(name = "CHECKED_OUT_BY", length = 64)
	private String checkedOutBy;

	/**
	 * The role users are user ids held as plain strings, not mapped users.
	 */
	@Column(name = "ANALYZE_ROLE_USER", length = 64)
	private String analyzeRoleUser;

	@Column(name = "PRIMARY_REPORT_ROLE_USER", length = 64)
	private String primaryReportRoleUser;

	@Column(name = "SECONDARY_REPORT_ROLE_USER", length = 64)
	private String secondaryReportRoleUser;

	@Column(name = "SECOND_OPINION", length = 100)
	private String secondOpinion;

	/**
	 * Primitive, so a new container starts with false, unlike the boxed flags, which start null.
	 */
	@Column(name = "PUSHBACK")
	private boolean pushback;

	@Column(name = "OVERALL_QC_STATUS", length = 50)
	private String overallQCStatus;

	/**
	 * Boxed count, so null and zero are distinct values.
	 */
	@Column(name = "CONSOLIDATED_CREDIT_SPENT")
	private Integer consolidatedCreditSpent;

	@Column(name = "DEMO_CONTAINER")
	private Boolean demoContainer;

	@Column(name = "CREATED_BY", length = 64)
	private String createdBy;

	/**
	 * TIMESTAMP keeps date and time. None of the date fields are filled by this class.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CREATED_ON")
	private Date createdOn;

	@Column(name = "UPDATED_BY", length = 64)
	private String updatedBy;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "UPDATED_ON")
	private Date updatedOn;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "ANALYSIS_COMPLETED_DATE")
	private Date analysisCompletedDate;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "ANALYSIS_SENT_DATE")
	private Date analysisSentDate;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "REPORT_SAVED_DATE")
	private Date reportSavedDate;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "REPORT_PUBLISHED_DATE")
	private Date reportPublishedDate;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "RESULT_SAVED_DATE")
	private Date resultSavedDate;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "APP_VERSION_ID")
	private Version appVersion;

	/**
	 * Eager; isWorkflowUnpublished reads this workflow's status.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "WORKFLOW_ID")
	private GRWorkflow workflow;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "WORKFLOW_APPLICATION_TYPE_ID")
	private GRWorkflowApplicationType workflowApplicationType;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "WORKFLOW_SAMPLE_RELATION_ID")
	private GRWorkflowSampleRelation workflowSampleRelation;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "REFERENCE_ASSEMBLY_ID")
	private ReferenceAssembly referenceAssembly;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "REPORT_TEMPLATE_ID")
	private ReportTemplate reportTemplate;

	/**
	 * The two FilterChain references are independent: either may be null, and both may name the
	 * same row.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "CUSTOM_FILTER_CHAIN_ID")
	private FilterChain customFilterChain;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "WORKFLOW_FILTER_CHAIN_ID")
	private FilterChain workflowFilterChain;

	/**
	 * Points to another container used as the CNV baseline. It is eager, so the baseline container
	 * and its own eager graph load too, and that container's cnvInformatics, if any, holds the
	 * baseline type.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "CNV_BASELINE_ID")
	private Container cnvBaseline;

	/**
	 * Inverse of CNVInformatics.container, which owns the shared primary key. Cascade ALL saves
	 * and deletes it with this container, but the CNVInformatics must have its container set as
	 * well or its id cannot be generated.
	 */
	@OneToOne(fetch = FetchType.EAGER, cascade = CascadeType.ALL, mappedBy = "container")
	private CNVInformatics cnvInformatics;

	/**
	 * Owning side of IR_CONTAINER_REFERENCE_FILE with no cascade, so each ReferenceFile must
	 * already be stored. Each eager set is read by its own select; joining several sets in one
	 * query would repeat rows for every combination.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "IR_CONTAINER_REFERENCE_FILE", joinColumns = @JoinColumn(name = "CONTAINER_ID"), inverseJoinColumns = @JoinColumn(name = "REFERENCE_FILE_ID"))
	@Fetch(FetchMode.SELECT)
	private Set<ReferenceFile> referenceFiles = new HashSet<ReferenceFile>();

	/**
	 * Same pattern for primer sequences, through IR_CONTAINER_PRIMER_SEQUENCE.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "IR_CONTAINER_PRIMER_SEQUENCE", joinColumns = @JoinColumn(name = "CONTAINER_ID"), inverseJoinColumns = @JoinColumn(name = "WORKFLOW_PRIMER_SEQUENCE_ID"))
	@Fetch(FetchMode.SELECT)
	private Set<WorkflowPrimerSequence> workflowPrimerSeqence = new HashSet<WorkflowPrimerSequence>();

	/**
	 * The join table carries two columns per target, ANALYSIS_ID and SPECIMEN_ID, matching the
	 * composite key columns of AnalysisSpecimen. Hibernate's SAVE_UPDATE cascade stores new or
	 * changed specimens with the container, but deleting the container does not delete them.
	 * Removing a specimen from the set deletes only its join row.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "IR_CONTAINER_ANALYSIS_SPECIMEN", joinColumns = @JoinColumn(name = "CONTAINER_ID"), inverseJoinColumns = {
			@JoinColumn(name = "ANALYSIS_ID", referencedColumnName = "ANALYSIS_ID"),
			@JoinColumn(name = "SPECIMEN_ID", referencedColumnName = "SPECIMEN_ID") })
	@Fetch(FetchMode.SELECT)
	@Cascade({ org.hibernate.annotations.CascadeType.SAVE_UPDATE })
	private Set<AnalysisSpecimen> analysisSpecimens = new HashSet<AnalysisSpecimen>();

	/**
	 * Inverse of ContainerPlugin.container with cascade ALL, so plugins are saved and removed with
	 * the container. Each plugin's container field must point here for CONTAINER_ID to be written.
	 */
	@OneToMany(mappedBy = "container", fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	@Fetch(FetchMode.SELECT)
	private Set<ContainerPlugin> containerPlugins = new HashSet<ContainerPlugin>();

	/**
	 * Inverse with no cascade, so adding or removing an AnalysisReport here writes nothing.
	 * Reports are saved on their own, with their container field set.
	 */
	@OneToMany(mappedBy = "container", fetch = FetchType.EAGER)
	@Fetch(FetchMode.SELECT)
	private Set<AnalysisReport> mappedReports = new HashSet<AnalysisReport>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Long getVersion() {
		return version;
	}

	/**
	 * Normally left to the provider. A value set here is the one compared with the stored row on
	 * the next update, so a stale value makes that update fail.
	 */
	public void setVersion(Long version) {
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStage() {
		return stage;
	}

	public void setStage(String stage) {
		this.stage = stage;
	}

	public String getAnalysisType() {
		return analysisType;
	}

	public void setAnalysisType(String analysisType) {
		this.analysisType = analysisType;
	}

	public String getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	public String getRelationshipType() {
		return relationshipType;
	}

	public void setRelationshipType(String relationshipType) {
		this.relationshipType = relationshipType;
	}

	public String getVarientDetectionType() {
		return varientDetectionType;
	}

	public void setVarientDetectionType(String varientDetectionType) {
		this.varientDetectionType = varientDetectionType;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public String getPrimarySpecimen() {
		return primarySpecimen;
	}

	public void setPrimarySpecimen(String primarySpecimen) {
		this.primarySpecimen = primarySpecimen;
	}

	public String getParentContainerId() {
		return parentContainerId;
	}

	public void setParentContainerId(String parentContainerId) {
		this.parentContainerId = parentContainerId;
	}

	public String getCreatedByUserFullName() {
		return createdByUserFullName;
	}

	public void setCreatedByUserFullName(String createdByUserFullName) {
		this.createdByUserFullName = createdByUserFullName;
	}

	public Integer getProgress() {
		return progress;
	}

	public void setProgress(Integer progress) {
		this.progress = progress;
	}

	public Boolean getCheckedOut() {
		return checkedOut;
	}

	public void setCheckedOut(Boolean checkedOut) {
		this.checkedOut = checkedOut;
	}

	public String getCheckedOutBy() {
		return checkedOutBy;
	}

	public void setCheckedOutBy(String checkedOutBy) {
		this.checkedOutBy = checkedOutBy;
	}

	public String getAnalyzeRoleUser() {
		return analyzeRoleUser;
	}

	public void setAnalyzeRoleUser(String analyzeRoleUser) {
		this.analyzeRoleUser = analyzeRoleUser;
	}

	public String getPrimaryReportRoleUser() {
		return primaryReportRoleUser;
	}

	public void setPrimaryReportRoleUser(String primaryReportRoleUser) {
		this.primaryReportRoleUser = primaryReportRoleUser;
	}

	public String getSecondaryReportRoleUser() {
		return secondaryReportRoleUser;
	}

	public void setSecondaryReportRoleUser(String secondaryReportRoleUser) {
		this.secondaryReportRoleUser = secondaryReportRoleUser;
	}

	public String getSecondOpinion() {
		return secondOpinion;
	}

	public void setSecondOpinion(String secondOpinion) {
		this.secondOpinion = secondOpinion;
	}

	public boolean isPushback() {
		return pushback;
	}

	public void setPushback(boolean pushback) {
		this.pushback = pushback;
	}

	public String getOverallQCStatus() {
		return overallQCStatus;
	}

	public void setOverallQCStatus(String overallQCStatus) {
		this.overallQCStatus = overallQCStatus;
	}

	public Integer getConsolidatedCreditSpent() {
		return consolidatedCreditSpent;
	}

	public void setConsolidatedCreditSpent(Integer consolidatedCreditSpent) {
		this.consolidatedCreditSpent = consolidatedCreditSpent;
	}

	public Boolean getDemoContainer() {
		return demoContainer;
	}

	public void setDemoContainer(Boolean demoContainer) {
		this.demoContainer = demoContainer;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Date getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}

	public String getUpdatedBy() {
		return updatedBy;
	}

	public void setUpdatedBy(String updatedBy) {
		this.updatedBy = updatedBy;
	}

	public Date getUpdatedOn() {
		return updatedOn;
	}

	public void setUpdatedOn(Date updatedOn) {
		this.updatedOn = updatedOn;
	}

	public Date getAnalysisCompletedDate() {
		return analysisCompletedDate;
	}

	public void setAnalysisCompletedDate(Date analysisCompletedDate) {
		this.analysisCompletedDate = analysisCompletedDate;
	}

	public Date getAnalysisSentDate() {
		return analysisSentDate;
	}

	public void setAnalysisSentDate(Date analysisSentDate) {
		this.analysisSentDate = analysisSentDate;
	}

	public Date getReportSavedDate() {
		return reportSavedDate;
	}

	public void setReportSavedDate(Date reportSavedDate) {
		this.reportSavedDate = reportSavedDate;
	}

	public Date getReportPublishedDate() {
		return reportPublishedDate;
	}

	public void setReportPublishedDate(Date reportPublishedDate) {
		this.reportPublishedDate = reportPublishedDate;
	}

	public Date getResultSavedDate() {
		return resultSavedDate;
	}

	public void setResultSavedDate(Date resultSavedDate) {
		this.resultSavedDate = resultSavedDate;
	}

	public Version getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(Version appVersion) {
		this.appVersion = appVersion;
	}

	public GRWorkflow getWorkflow() {
		return workflow;
	}

	public void setWorkflow(GRWorkflow workflow) {
		this.workflow = workflow;
	}

	public GRWorkflowApplicationType getWorkflowApplicationType() {
		return workflowApplicationType;
	}

	public void setWorkflowApplicationType(GRWorkflowApplicationType workflowApplicationType) {
		this.workflowApplicationType = workflowApplicationType;
	}

	public GRWorkflowSampleRelation getWorkflowSampleRelation() {
		return workflowSampleRelation;
	}

	public void setWorkflowSampleRelation(GRWorkflowSampleRelation workflowSampleRelation) {
		this.workflowSampleRelation = workflowSampleRelation;
	}

	public ReferenceAssembly getReferenceAssembly() {
		return referenceAssembly;
	}

	public void setReferenceAssembly(ReferenceAssembly referenceAssembly) {
		this.referenceAssembly = referenceAssembly;
	}

	public ReportTemplate getReportTemplate() {
		return reportTemplate;
	}

	public void setReportTemplate(ReportTemplate reportTemplate) {
		this.reportTemplate = reportTemplate;
	}

	public FilterChain getCustomFilterChain() {
		return customFilterChain;
	}

	public void setCustomFilterChain(FilterChain customFilterChain) {
		this.customFilterChain = customFilterChain;
	}

	public FilterChain getWorkflowFilterChain() {
		return workflowFilterChain;
	}

	public void setWorkflowFilterChain(FilterChain workflowFilterChain) {
		this.workflowFilterChain = workflowFilterChain;
	}

	public Container getCnvBaseline() {
		return cnvBaseline;
	}

	public void setCnvBaseline(Container cnvBaseline) {
		this.cnvBaseline = cnvBaseline;
	}

	public CNVInformatics getCnvInformatics() {
		return cnvInformatics;
	}

	/**
	 * Sets only this side. The given object's container field is what links it and supplies its
	 * id.
	 */
	public void setCnvInformatics(CNVInformatics cnvInformatics) {
		this.cnvInformatics = cnvInformatics;
	}

	public Set<ReferenceFile> getReferenceFiles() {
		return referenceFiles;
	}

	public void setReferenceFiles(Set<ReferenceFile> referenceFiles) {
		this.referenceFiles = referenceFiles;
	}

	public Set<WorkflowPrimerSequence> getWorkflowPrimerSeqence() {
		return workflowPrimerSeqence;
	}

	public void setWorkflowPrimerSeqence(Set<WorkflowPrimerSequence> workflowPrimerSeqence) {
		this.workflowPrimerSeqence = workflowPrimerSeqence;
	}

	public Set<AnalysisSpecimen> getAnalysisSpecimens() {
		return analysisSpecimens;
	}

	/**
	 * Replaces the set; the join rows follow the new set's contents on flush.
	 */
	public void setAnalysisSpecimens(Set<AnalysisSpecimen> analysisSpecimens) {
		this.analysisSpecimens = analysisSpecimens;
	}

	public Set<ContainerPlugin> getContainerPlugins() {
		return containerPlugins;
	}

	public void setContainerPlugins(Set<ContainerPlugin> containerPlugins) {
		this.containerPlugins = containerPlugins;
	}

	public Set<AnalysisReport> getMappedReports() {
		return mappedReports;
	}

	public void setMappedReports(Set<AnalysisReport> mappedReports) {
		this.mappedReports = mappedReports;
	}

	/**
	 * Whether the workflow this container ran with has been locked since.
	 */
	public boolean isWorkflowUnpublished() {
		// A null workflow gives false, and equalsIgnoreCase also gives false for a null status. So
		// only a status equal to LOCKED's value, in any letter case, returns true.
		return workflow != null
				&& Constants.GenericPublishStatus.LOCKED.getValue().equalsIgnoreCase(workflow.getStatus());
	}
}
