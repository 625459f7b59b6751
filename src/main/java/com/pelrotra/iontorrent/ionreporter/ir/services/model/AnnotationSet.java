/*
 * Holds an annotation set as a mutable bean that also fulfils the Auditable and
 * ApplicationVersionable contracts, whose accessors here simply read and write private fields. Its
 * sources, species, reference, status and offered actions are likewise plain fields set by
 * callers, with no checks, copying or defaults beyond null.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.common.services.model.ApplicationVersion;
import com.taldetec.ionreporter.mgc.services.model.ApplicationVersionable;
import com.taldetec.ionreporter.mgc.services.model.Auditable;
import com.taldetec.ionreporter.mgc.services.model.BaseIdentifiableNameableDescribableFactoryProvidable;
import com.taldetec.ionreporter.mgc.services.model.User;

import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * A set of annotation sources used together over one genome reference. The id is the id of the
 * reference assembly entity holding it.
 */
public class AnnotationSet extends BaseIdentifiableNameableDescribableFactoryProvidable implements
		Auditable<User, DateTime>, ApplicationVersionable {

	private static final long serialVersionUID = 1L;

	/**
	 * A Set, so a source equal by its equals to one already present is not added twice; the set is
	 * stored by reference as passed in.
	 */
	private Set<AnnotationSource> sources;
	private Species species;
	private Reference reference;
	/**
	 * Publish state of the set; independent of the workflow preset status, so the two are set and
	 * read separately.
	 */
	private AnnotationSetStatus status;
	private WorkflowPresetStatus workflowPresetStatus;
	/**
	 * Actions a caller may offer on the set; stored by reference and null until set.
	 */
	private List<AnnotationSetAction> actions;
	private ApplicationVersion applicationVersion;
	/**
	 * Audit fields returned and replaced through the Auditable overrides below; none is filled in
	 * automatically here.
	 */
	private User createdBy;
	private DateTime createdOn;
	private User lastModifiedBy;
	private DateTime lastModifiedOn;

	public Set<AnnotationSource> getSources() {
		return sources;
	}

	public void setSources(Set<AnnotationSource> sources) {
		this.sources = sources;
	}

	public Species getSpecies() {
		return species;
	}

	public void setSpecies(Species species) {
		this.species = species;
	}

	public Reference getReference() {
		return reference;
	}

	public void setReference(Reference reference) {
		this.reference = reference;
	}

	public AnnotationSetStatus getStatus() {
		return status;
	}

	public void setStatus(AnnotationSetStatus status) {
		this.status = status;
	}

	/**
	 * Set to DELETED when the stored item has been deleted but is still named by workflows.
	 */
	public WorkflowPresetStatus getWorkflowPresetStatus() {
		return workflowPresetStatus;
	}

	public void setWorkflowPresetStatus(WorkflowPresetStatus workflowPresetStatus) {
		this.workflowPresetStatus = workflowPresetStatus;
	}

	public List<AnnotationSetAction> getActions() {
		return actions;
	}

	public void setActions(List<AnnotationSetAction> actions) {
		this.actions = actions;
	}

	/**
	 * Satisfies ApplicationVersionable by returning the stored version unchanged.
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
	 * Plain field access; the creator is whatever caller last passed to setCreatedBy.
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
}
