/*
 * Holds everything known about one analysis as a mutable bean: the setup it ran with, its run
 * state (stage, status, progress), who created, changed, analyzed, checked out and shared it and
 * when, and results such as the called gender. Each accessor reads or writes one field directly
 * with no checks, except getSpecimens, which derives a fresh set from the specimen group's members
 * on every call. Collection getters return the stored collection itself, so changing it changes
 * the analysis.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.common.services.model.ApplicationVersion;
import com.taldetec.ionreporter.mgc.services.model.ApplicationVersionable;
import com.taldetec.ionreporter.mgc.services.model.Auditable;
import com.taldetec.ionreporter.mgc.services.model.BaseIdentifiableNameableDescribable;
import com.taldetec.ionreporter.mgc.services.model.Flagable;
import com.taldetec.ionreporter.mgc.services.model.Shareable;
import com.taldetec.ionreporter.mgc.services.model.Specimen;
import com.taldetec.ionreporter.mgc.services.model.User;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * An analysis: a workflow run over a group of specimens, with its results and report. The id is
 * the id of the container entity holding it.
 */
public class Analysis extends BaseIdentifiableNameableDescribable implements
		Auditable<User, DateTime>, Flagable, Shareable<User>, ApplicationVersionable {

	private static final long serialVersionUID = 1L;

	private Workflow workflow;
	private ApplicationType applicationType;
	private ApplicationVersion applicationVersion;
	/**
	 * Source of getSpecimens; replacing the group changes what getSpecimens returns on its next
	 * call.
	 */
	private SpecimenGroup specimenGroup;
	private SpecimenGroupType groupingType;
	private FilterChain filterChain;
	private AnnotationSet annotationSet;
	/**
	 * Kept as a List, so reference order is preserved and duplicates are allowed, unlike the Set
	 * fields below.
	 */
	private List<Reference> references;
	private HotspotRegion hotspotRegion;
	private TargetRegion targetRegion;
	private FusionPanel fusionPanel;
	private VariantTypeDetection variantTypeDetection;
	private CNVBaseline baseline;
	private FinalReportTemplate reportTemplate;
	/**
	 * Sets, so adding a plugin, module or primer that is already present (by equals) leaves the
	 * set unchanged.
	 */
	private Set<Plugin> plugins;
	private Set<Module> modules;
	private Set<Primer> primers;
	/**
	 * The actions offered on this analysis, drawn from AnalysisAction; stored as given, with no
	 * link to stage or status here.
	 */
	private List<AnalysisAction> actions;

	private AnalysisStage stage;
	private AnalysisStatus status;
	/**
	 * Primitive int, so it reads 0 until set; no range is enforced here.
	 */
	private int progress;

	private User createdBy;
	private DateTime createdOn;
	private User lastModifiedBy;
	private DateTime lastModifiedOn;
	private User analyzedBy;
	private User checkedOutBy;
	private User sharedBy;
	/**
	 * Independent of sharedBy: setting one does not set the other, so callers keep them
	 * consistent.
	 */
	private boolean shared;
	private boolean flagged;
	/**
	 * Whether the workflow the analysis ran with has been locked (unpublished) since.
	 */
	private boolean isFromLockedWorkflow;

	/**
	 * Run and result timestamps; null until set, as nothing here fills them in.
	 */
	private DateTime startedOn;
	private DateTime variantSavedOn;
	private DateTime reportPublishedOn;

	private CalledGender calledGender;
	/**
	 * Ratio of mitochondrial to autosomal DNA; 0.0 when not known.
	 */
	private double mDNAToAutosomalDNARatio;

	public Workflow getWorkflow() {
		return workflow;
	}

	/**
	 * Setting the workflow does not update applicationType, the other setup fields or
	 * isFromLockedWorkflow; each is set on its own.
	 */
	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}

	public ApplicationType getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(ApplicationType applicationType) {
		this.applicationType = applicationType;
	}

	/**
	 * Implements ApplicationVersionable, so code holding only that interface can read and replace
	 * the version.
	 */
	@Override
	public ApplicationVersion getApplicationVersion() {
		return applicationVersion;
	}

	@Override
	public void setApplicationVersion(ApplicationVersion applicationVersion) {
		this.applicationVersion = applicationVersion;
	}

	public SpecimenGroup getSpecimenGroup() {
		return specimenGroup;
	}

	public void setSpecimenGroup(SpecimenGroup specimenGroup) {
		this.specimenGroup = specimenGroup;
	}

	/**
	 * The specimens of the analysis, taken from the members of its specimen group in member order.
	 * Empty when there is no group.
	 */
	public Set<Specimen> getSpecimens() {
		// A new LinkedHashSet per call keeps member order and lets callers change the result
		// without touching the group.
		Set<Specimen> specimens = new LinkedHashSet<Specimen>();
		// A group whose member list is null also yields the empty set.
		if (null != specimenGroup && null != specimenGroup.getMembers()) {
			for (SpecimenGroupRelationship member : specimenGroup.getMembers()) {
				// Skips null members and members without a specimen; a specimen already added (by
				// equals) is not added twice. Example: members S1, null, one with no specimen, S2,
				// S1 give [S1, S2].
				if (null != member && null != member.getSpecimen()) {
					specimens.add(member.getSpecimen());
				}
			}
		}
		return specimens;
	}

	public SpecimenGroupType getGroupingType() {
		return groupingType;
	}

	public void setGroupingType(SpecimenGroupType groupingType) {
		this.groupingType = groupingType;
	}

	public FilterChain getFilterChain() {
		return filterChain;
	}

	public void setFilterChain(FilterChain filterChain) {
		this.filterChain = filterChain;
	}

	public AnnotationSet getAnnotationSet() {
		return annotationSet;
	}

	public void setAnnotationSet(AnnotationSet annotationSet) {
		this.annotationSet = annotationSet;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<Reference> getReferences() {
		return references;
	}

	public void setReferences(List<Reference> references) {
		this.references = references;
	}

	public HotspotRegion getHotspotRegion() {
		return hotspotRegion;
	}

	public void setHotspotRegion(HotspotRegion hotspotRegion) {
		this.hotspotRegion = hotspotRegion;
	}

	public TargetRegion getTargetRegion() {
		return targetRegion;
	}

	public void setTargetRegion(TargetRegion targetRegion) {
		this.targetRegion = targetRegion;
	}

	public FusionPanel getFusionPanel() {
		return fusionPanel;
	}

	public void setFusionPanel(FusionPanel fusionPanel) {
		this.fusionPanel = fusionPanel;
	}

	public VariantTypeDetection getVariantTypeDetection() {
		return variantTypeDetection;
	}

	public void setVariantTypeDetection(VariantTypeDetection variantTypeDetection) {
		this.variantTypeDetection = variantTypeDetection;
	}

	public CNVBaseline getBaseline() {
		return baseline;
	}

	public void setBaseline(CNVBaseline baseline) {
		this.baseline = baseline;
	}

	public FinalReportTemplate getReportTemplate() {
		return reportTemplate;
	}

	public void setReportTemplate(FinalReportTemplate reportTemplate) {
		this.reportTemplate = reportTemplate;
	}

	public Set<Plugin> getPlugins() {
		return plugins;
	}

	/**
	 * Stores the given set itself; later changes to that set show through getPlugins.
	 */
	public void setPlugins(Set<Plugin> plugins) {
		this.plugins = plugins;
	}

	public Set<Module> getModules() {
		return modules;
	}

	public void setModules(Set<Module> modules) {
		this.modules = modules;
	}

	public Set<Primer> getPrimers() {
		return primers;
	}

	public void setPrimers(Set<Primer> primers) {
		this.primers = primers;
	}

	public List<AnalysisAction> getActions() {
		return actions;
	}

	public void setActions(List<AnalysisAction> actions) {
		this.actions = actions;
	}

	public AnalysisStage getStage() {
		return stage;
	}

	public void setStage(AnalysisStage stage) {
		this.stage = stage;
	}

	public AnalysisStatus getStatus() {
		return status;
	}

	public void setStatus(AnalysisStatus status) {
		this.status = status;
	}

	/**
	 * Progress of the run in percent.
	 */
	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	/**
	 * The four created and modified accessors implement Auditable with User and DateTime.
	 */
	@Override
	public User getCreatedBy() {
		return createdBy;
	}

	@Override
	public void setCreatedBy(User createdBy) {
		this.createdBy = createdBy;
	}

	@Override
	public DateTime getCreatedOn() {
		return createdOn;
	}

	@Override
	public void setCreatedOn(DateTime createdOn) {
		this.createdOn = createdOn;
	}

	@Override
	public User getLastModifiedBy() {
		return lastModifiedBy;
	}

	@Override
	public void setLastModifiedBy(User lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
	}

	@Override
	public DateTime getLastModifiedOn() {
		return lastModifiedOn;
	}

	@Override
	public void setLastModifiedOn(DateTime lastModifiedOn) {
		this.lastModifiedOn = lastModifiedOn;
	}

	public User getAnalyzedBy() {
		return analyzedBy;
	}

	public void setAnalyzedBy(User analyzedBy) {
		this.analyzedBy = analyzedBy;
	}

	public User getCheckedOutBy() {
		return checkedOutBy;
	}

	public void setCheckedOutBy(User checkedOutBy) {
		this.checkedOutBy = checkedOutBy;
	}

	@Override
	public User getSharedBy() {
		return sharedBy;
	}

	@Override
	public void setSharedBy(User sharedBy) {
		this.sharedBy = sharedBy;
	}

	/**
	 * isShared and setShared implement Shareable; they only read and write the flag.
	 */
	@Override
	public boolean isShared() {
		return shared;
	}

	@Override
	public void setShared(boolean shared) {
		this.shared = shared;
	}

	@Override
	public boolean isFlagged() {
		return flagged;
	}

	@Override
	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	/**
	 * Named with get rather than is, so bean introspection sees a property called
	 * isFromLockedWorkflow.
	 */
	public boolean getIsFromLockedWorkflow() {
		return isFromLockedWorkflow;
	}

	public void setIsFromLockedWorkflow(boolean isFromLockedWorkflow) {
		this.isFromLockedWorkflow = isFromLockedWorkflow;
	}

	public DateTime getStartedOn() {
		return startedOn;
	}

	public void setStartedOn(DateTime startedOn) {
		this.startedOn = startedOn;
	}

	public DateTime getVariantSavedOn() {
		return variantSavedOn;
	}

	public void setVariantSavedOn(DateTime variantSavedOn) {
		this.variantSavedOn = variantSavedOn;
	}

	public DateTime getReportPublishedOn() {
		return reportPublishedOn;
	}

	public void setReportPublishedOn(DateTime reportPublishedOn) {
		this.reportPublishedOn = reportPublishedOn;
	}

	public CalledGender getCalledGender() {
		return calledGender;
	}

	public void setCalledGender(CalledGender calledGender) {
		this.calledGender = calledGender;
	}

	/**
	 * The lowercase letter after get keeps the bean property name mDNAToAutosomalDNARatio,
	 * matching the field.
	 */
	public double getmDNAToAutosomalDNARatio() {
		return mDNAToAutosomalDNARatio;
	}

	public void setmDNAToAutosomalDNARatio(double mDNAToAutosomalDNARatio) {
		// Stored as given; no bounds or NaN check is done.
		this.mDNAToAutosomalDNARatio = mDNAToAutosomalDNARatio;
	}
}
