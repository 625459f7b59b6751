/*
 * Maps one row of IR_GR_WORKFLOW, with its eagerly loaded references and collections, and holds
 * the pipeline description in two persisted forms: a Java-serialized byte blob and a Gson JSON
 * string. A decoded Workflow is also cached on the instance but not persisted.
 * getEntitiesWorkflowObject decodes on first use, preferring the blob over the JSON. setWorkflow
 * replaces the blob and drops the cache, so the next read decodes the new bytes.
 * setEntitiesWorkflowObject replaces the cache and the JSON but leaves the blob as it is, so the
 * two forms agree only when callers set both.
 */
package com.taldetec.ngs.ver.entities;

import com.google.gson.Gson;
import com.taldetec.ngs.entities.BaseEntity;
import com.taldetec.ngs.mgc.entities.Version;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.apache.commons.lang3.SerializationUtils;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.GenericGenerator;

/**
 * A workflow: what an analysis runs (reference, annotation set, filter chain, report template, QC
 * protocol, CNV baseline, plugins) and the pipeline description. The pipeline description is kept
 * serialized (workflow) and as JSON for the pipeline (workflowParam).
 */
@Entity
@Table(name = "IR_GR_WORKFLOW")
public class GRWorkflow extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** Revision number of a new workflow. */
	@Column(name = "INITIAL_WORKFLOW_REVISION_NUMBER")
	public static final Integer INITIAL_WORKFLOW_REVISION_NUMBER = Integer.valueOf(1);

	/**
	 * A new row gets a UUID string from Hibernate's uuid2 generator at persist time when id is
	 * null; the 36-character text fits the 64-character column.
	 */
	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	@Column(name = "NAME", length = 255)
	private String name;

	@Column(name = "DESCRIPTION", length = 2000)
	private String description;

	@Column(name = "STATUS", length = 50)
	private String status;

	@Column(name = "APPLICATION_TYPE", length = 100)
	private String applicationType;

	@Column(name = "VARIENT_DETECTION_TYPE", length = 100)
	private String varientDetectionType;

	@Column(name = "INSTRUMENT_TYPE", length = 100)
	private String instrumentType;

	@Column(name = "ORGANIZATION_ID", length = 64)
	private String organizationId;

	@Column(name = "OWNED_ORGANIZATION_ID", length = 64)
	private String ownedOrganizationId;

	@Column(name = "ROOT_WORKFLOW_ID", length = 64)
	private String rootWorkflowId;

	/**
	 * Stays null until a caller assigns it; this class does not default it to
	 * INITIAL_WORKFLOW_REVISION_NUMBER.
	 */
	@Column(name = "WORKFLOW_VERSION")
	private Integer workflowVersion;

	/**
	 * A Boolean wrapper, so it is null when the column is null, unlike the primitive flags below,
	 * which start false on a new instance.
	 */
	@Column(name = "TEMPLATE")
	private Boolean template;

	@Column(name = "FACTORY_PROVIDED")
	private boolean factoryProvided;

	@Column(name = "GROUP_DUPLICATES_BY_LIB_TYPE")
	private boolean groupDuplicatesByLibType;

	@Column(name = "GROUP_VARIANTS_BY_SPECIMEN_NAME")
	private boolean groupVariantsBySpecimenName;

	@Column(name = "CREATED_BY", length = 64)
	private String createdBy;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CREATED_ON")
	private Date createdOn;

	@Column(name = "UPDATED_BY", length = 64)
	private String updatedBy;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "UPDATED_ON")
	private Date updatedOn;

	/**
	 * Pipeline description written with commons-lang3 Java serialization; change it through
	 * setWorkflow so the cached decoded object does not go stale.
	 */
	@Lob
	@Column(name = "WORKFLOW_BLOB")
	private byte[] workflow;

	/**
	 * Same description as Gson JSON; getEntitiesWorkflowObject only reads it when the blob is
	 * null.
	 */
	@Lob
	@Column(name = "WORKFLOW_PARAM")
	private String workflowParam;

	@Transient
	private transient Workflow entitiesWorkflowObject;

	/**
	 * Each eager many-to-one here is loaded together with the workflow and is null when its join
	 * column is null.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "APP_VERSION_ID")
	private Version appVersion;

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

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "FILTER_CHAIN_ID")
	private FilterChain filterChain;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "QC_PROTOCOL_ID")
	private QCProtocol qcProtocol;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "CNV_BASELINE_ID")
	private Container cnvBaseline;

	/**
	 * FetchMode.SELECT loads each of the three eager collections with its own query, so they are
	 * not joined into one result set whose rows multiply, for example 3 reference files times 4
	 * plugins giving 12 rows.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "IR_WORKFLOW_REFERENCE_FILE", joinColumns = @JoinColumn(name = "WORKFLOW_ID"), inverseJoinColumns = @JoinColumn(name = "REFERENCE_FILE_ID"))
	@Fetch(FetchMode.SELECT)
	private Set<ReferenceFile> referenceFiles = new HashSet<ReferenceFile>();

	/**
	 * Plugin names kept in IR_WORKFLOW_PLUGIN with no entity of their own; because this is a set,
	 * a name added twice is stored once.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "IR_WORKFLOW_PLUGIN", joinColumns = @JoinColumn(name = "WORKFLOW_ID"))
	@Column(name = "PLUGIN", length = 255)
	@Fetch(FetchMode.SELECT)
	private Set<String> plugins = new HashSet<String>();

	/**
	 * Each WorkflowPrimerSequence's workflow field owns the link column (mappedBy), so an element
	 * is tied to this row only if that field points here. CascadeType.ALL persists, merges and
	 * deletes the elements along with the workflow.
	 */
	@OneToMany(mappedBy = "workflow", fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	@Fetch(FetchMode.SELECT)
	private Set<WorkflowPrimerSequence> workflowPrimerSeqence = new HashSet<WorkflowPrimerSequence>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	public String getVarientDetectionType() {
		return varientDetectionType;
	}

	public void setVarientDetectionType(String varientDetectionType) {
		this.varientDetectionType = varientDetectionType;
	}

	public String getInstrumentType() {
		return instrumentType;
	}

	public void setInstrumentType(String instrumentType) {
		this.instrumentType = instrumentType;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public String getOwnedOrganizationId() {
		return ownedOrganizationId;
	}

	public void setOwnedOrganizationId(String ownedOrganizationId) {
		this.ownedOrganizationId = ownedOrganizationId;
	}

	public String getRootWorkflowId() {
		return rootWorkflowId;
	}

	public void setRootWorkflowId(String rootWorkflowId) {
		this.rootWorkflowId = rootWorkflowId;
	}

	public Integer getWorkflowVersion() {
		return workflowVersion;
	}

	public void setWorkflowVersion(Integer workflowVersion) {
		this.workflowVersion = workflowVersion;
	}

	/**
	 * Returns the wrapper, which may be null; using it directly as a condition unboxes it and
	 * throws NullPointerException.
	 */
	public Boolean isTemplate() {
		return template;
	}

	public void setTemplate(Boolean template) {
		this.template = template;
	}

	public boolean isFactoryProvided() {
		return factoryProvided;
	}

	public void setFactoryProvided(boolean factoryProvided) {
		this.factoryProvided = factoryProvided;
	}

	public boolean isGroupDuplicatesByLibType() {
		return groupDuplicatesByLibType;
	}

	public void setGroupDuplicatesByLibType(boolean groupDuplicatesByLibType) {
		this.groupDuplicatesByLibType = groupDuplicatesByLibType;
	}

	public boolean isGroupVariantsBySpecimenName() {
		return groupVariantsBySpecimenName;
	}

	public void setGroupVariantsBySpecimenName(boolean groupVariantsBySpecimenName) {
		this.groupVariantsBySpecimenName = groupVariantsBySpecimenName;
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

	public byte[] getWorkflow() {
		return workflow;
	}

	public String getWorkflowParam() {
		return workflowParam;
	}

	public void setWorkflowParam(String workflowParam) {
		this.workflowParam = workflowParam;
	}

	public Version getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(Version appVersion) {
		this.appVersion = appVersion;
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

	public FilterChain getFilterChain() {
		return filterChain;
	}

	public void setFilterChain(FilterChain filterChain) {
		this.filterChain = filterChain;
	}

	public QCProtocol getQcProtocol() {
		return qcProtocol;
	}

	public void setQcProtocol(QCProtocol qcProtocol) {
		this.qcProtocol = qcProtocol;
	}

	public Container getCnvBaseline() {
		return cnvBaseline;
	}

	public void setCnvBaseline(Container cnvBaseline) {
		this.cnvBaseline = cnvBaseline;
	}

	public Set<ReferenceFile> getReferenceFiles() {
		return referenceFiles;
	}

	/**
	 * Replaces the collection object itself rather than its contents; the other collection setters
	 * below do the same.
	 */
	public void setReferenceFiles(Set<ReferenceFile> referenceFiles) {
		this.referenceFiles = referenceFiles;
	}

	public Set<String> getPlugins() {
		return plugins;
	}

	public void setPlugins(Set<String> plugins) {
		this.plugins = plugins;
	}

	public Set<WorkflowPrimerSequence> getWorkflowPrimerSeqence() {
		return workflowPrimerSeqence;
	}

	public void setWorkflowPrimerSeqence(Set<WorkflowPrimerSequence> workflowPrimerSeqence) {
		this.workflowPrimerSeqence = workflowPrimerSeqence;
	}

	public void setWorkflow(byte[] workflow) {
		this.workflow = workflow;
		// Without this, the getter would keep returning the object decoded from the old bytes.
		// workflowParam is left unchanged, so the JSON may now describe a different pipeline than
		// the blob.
		this.entitiesWorkflowObject = null;
	}

	/**
	 * The pipeline description. It is read from the serialized blob, or from the JSON when there is
	 * no blob, and then kept on this instance; null when the workflow has neither.
	 */
	public Workflow getEntitiesWorkflowObject() {
		// A null result is not cached: while neither form is present, each call checks both again.
		if (entitiesWorkflowObject == null) {
			if (workflow != null) {
				// Throws commons-lang3 SerializationException if the bytes are not a valid
				// serialized stream, and ClassCastException if they hold something other than a
				// Workflow.
				entitiesWorkflowObject = (Workflow) SerializationUtils.deserialize(workflow);
			} else if (workflowParam != null && !workflowParam.trim().isEmpty()) {
				// Gson fills Workflow's fields by name from the JSON; a new Gson is built for each
				// decode.
				entitiesWorkflowObject = new Gson().fromJson(workflowParam, Workflow.class);
			}
		}
		return entitiesWorkflowObject;
	}

	/**
	 * Sets the pipeline description and its JSON form (workflowParam), which the analyzers hand to
	 * the pipeline. The blob is set apart with setWorkflow.
	 */
	public void setEntitiesWorkflowObject(Workflow entitiesWorkflowObject) {
		this.entitiesWorkflowObject = entitiesWorkflowObject;
		// Passing null clears the cache and the JSON. If a blob is stored, the next
		// getEntitiesWorkflowObject decodes it, so the null does not stick. With a non-null object
		// and an existing blob, a fresh load of this row decodes the blob, not this JSON.
		this.workflowParam = entitiesWorkflowObject == null ? null : new Gson().toJson(entitiesWorkflowObject);
	}
}
