/*
 * Mutable holder of one workflow's configuration, filled field by field through setters and read
 * back through getters with no checks, defaults or derived values between them. Sets and lists are
 * stored and returned as the same references the caller passed in, so changing a returned
 * collection changes the workflow itself. The action list, application version and audit fields
 * live in plain fields here to satisfy the Actionable, ApplicationVersionable and Auditable
 * interfaces.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.common.services.model.ApplicationVersion;
import com.taldetec.ionreporter.common.services.model.Revision;
import com.taldetec.ionreporter.mgc.services.model.Actionable;
import com.taldetec.ionreporter.mgc.services.model.ApplicationVersionable;
import com.taldetec.ionreporter.mgc.services.model.Auditable;
import com.taldetec.ionreporter.mgc.services.model.BaseIdentifiableNameableDescribableFactoryProvidable;
import com.taldetec.ionreporter.mgc.services.model.User;

import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * An analysis workflow: the modules and their parameters, the reference files, annotation set,
 * filter chain, plugins and report template it runs with, and the way it groups samples.
 */
public class Workflow extends BaseIdentifiableNameableDescribableFactoryProvidable implements Auditable<User, DateTime>, Actionable<List<WorkflowAction>, WorkflowAction>, ApplicationVersionable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every object field starts null and the two booleans start false; no constructor here fills
	 * them, so each getter may return null until its setter runs.
	 */
	private Revision revision;
	private WorkflowStatus status;
	/**
	 * Application type, grouping type and variant type detection are stored independently; this
	 * class does not check that they fit each other or the chosen modules.
	 */
	private ApplicationType applicationType;
	private SpecimenGroupType groupingType;
	private VariantTypeDetection variantTypeDetection;
	/**
	 * Modules, plugins and primers are Sets while references are a List, so only references keep
	 * an order and allow repeats in this class's contract.
	 */
	private Set<Module> modules;
	private List<Reference> references;
	private TargetRegion targetRegion;
	/**
	 * Region settings are separate fields; this class keeps no link between the target region, its
	 * configuration choice and the hotspot region.
	 */
	private TargetRegionConfigurationChoice targetRegionConfigurationChoice;
	private HotspotRegion hotspotRegion;
	private FusionPanel fusionPanel;
	private AnnotationSet annotationSet;
	private FilterChain filterChain;
	private Set<Plugin> plugins;
	private Set<Primer> primers;
	/**
	 * The two primer flags are independent; nothing here sets usingIonDefaultPrimers from
	 * ionDefaultPrimersAvailable or from the primers set.
	 */
	private boolean usingIonDefaultPrimers;
	private boolean ionDefaultPrimersAvailable;
	private CNVBaseline baseline;
	private FinalReportTemplate reportTemplate;
	private ApplicationVersion applicationVersion;
	/**
	 * Actions offered on this workflow, as filled in by whoever builds it; this class does not
	 * derive them from status.
	 */
	private List<WorkflowAction> actions;
	/**
	 * Audit values are plain fields; nothing here stamps the creator or the modification time, so
	 * callers must set them.
	 */
	private User createdBy;
	private DateTime createdOn;
	private User lastModifiedBy;
	private DateTime lastModifiedOn;

	public Revision getRevision() {
		return revision;
	}

	public void setRevision(Revision revision) {
		this.revision = revision;
	}

	public WorkflowStatus getStatus() {
		return status;
	}

	public void setStatus(WorkflowStatus status) {
		this.status = status;
	}

	public ApplicationType getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(ApplicationType applicationType) {
		this.applicationType = applicationType;
	}

	public SpecimenGroupType getGroupingType() {
		return groupingType;
	}

	public void setGroupingType(SpecimenGroupType groupingType) {
		this.groupingType = groupingType;
	}

	public VariantTypeDetection getVariantTypeDetection() {
		return variantTypeDetection;
	}

	public void setVariantTypeDetection(VariantTypeDetection variantTypeDetection) {
		this.variantTypeDetection = variantTypeDetection;
	}

	public Set<Module> getModules() {
		return modules;
	}

	public void setModules(Set<Module> modules) {
		// Stores the caller's set itself, not a copy; later changes to that set show through
		// getModules.
		this.modules = modules;
	}

	public List<Reference> getReferences() {
		return references;
	}

	public void setReferences(List<Reference> references) {
		// The same reference rule as for modules applies: the list passed in is the list returned.
		this.references = references;
	}

	public TargetRegion getTargetRegion() {
		return targetRegion;
	}

	public void setTargetRegion(TargetRegion targetRegion) {
		this.targetRegion = targetRegion;
	}

	public TargetRegionConfigurationChoice getTargetRegionConfigurationChoice() {
		return targetRegionConfigurationChoice;
	}

	public void setTargetRegionConfigurationChoice(TargetRegionConfigurationChoice targetRegionConfigurationChoice) {
		this.targetRegionConfigurationChoice = targetRegionConfigurationChoice;
	}

	public HotspotRegion getHotspotRegion() {
		return hotspotRegion;
	}

	public void setHotspotRegion(HotspotRegion hotspotRegion) {
		this.hotspotRegion = hotspotRegion;
	}

	public FusionPanel getFusionPanel() {
		return fusionPanel;
	}

	public void setFusionPanel(FusionPanel fusionPanel) {
		this.fusionPanel = fusionPanel;
	}

	public AnnotationSet getAnnotationSet() {
		return annotationSet;
	}

	public void setAnnotationSet(AnnotationSet annotationSet) {
		this.annotationSet = annotationSet;
	}

	public FilterChain getFilterChain() {
		return filterChain;
	}

	public void setFilterChain(FilterChain filterChain) {
		this.filterChain = filterChain;
	}

	public Set<Plugin> getPlugins() {
		return plugins;
	}

	public void setPlugins(Set<Plugin> plugins) {
		this.plugins = plugins;
	}

	public Set<Primer> getPrimers() {
		return primers;
	}

	public void setPrimers(Set<Primer> primers) {
		this.primers = primers;
	}

	public boolean isUsingIonDefaultPrimers() {
		return usingIonDefaultPrimers;
	}

	public void setUsingIonDefaultPrimers(boolean usingIonDefaultPrimers) {
		this.usingIonDefaultPrimers = usingIonDefaultPrimers;
	}

	public boolean isIonDefaultPrimersAvailable() {
		return ionDefaultPrimersAvailable;
	}

	public void setIonDefaultPrimersAvailable(boolean ionDefaultPrimersAvailable) {
		this.ionDefaultPrimersAvailable = ionDefaultPrimersAvailable;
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

	/**
	 * Backs ApplicationVersionable with a plain field; it is null until setApplicationVersion is
	 * called.
	 */
	@Override
	public ApplicationVersion getApplicationVersion() {
		return applicationVersion;
	}

	@Override
	public void setApplicationVersion(ApplicationVersion applicationVersion) {
		this.applicationVersion = applicationVersion;
	}

	/**
	 * Backs Actionable; returns the stored list itself, so adding to it changes the actions
	 * offered.
	 */
	@Override
	public List<WorkflowAction> getActions() {
		return actions;
	}

	@Override
	public void setActions(List<WorkflowAction> actions) {
		this.actions = actions;
	}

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

}
