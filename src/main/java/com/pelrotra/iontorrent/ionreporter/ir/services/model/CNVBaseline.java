/*
 * Holds a copy number baseline as a mutable bean: its kind, run status, specimens, reference,
 * target region, output location, progress and offered actions are plain fields, and the Auditable
 * and ApplicationVersionable contracts are met by reading and writing private fields. No accessor
 * checks or copies its input, so every object field stays null, and progress zero, until a caller
 * sets it.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.common.services.model.ApplicationVersion;
import com.taldetec.ionreporter.mgc.services.model.ApplicationVersionable;
import com.taldetec.ionreporter.mgc.services.model.Auditable;
import com.taldetec.ionreporter.mgc.services.model.BaseIdentifiableNameableDescribableFactoryProvidable;
import com.taldetec.ionreporter.mgc.services.model.Specimen;
import com.taldetec.ionreporter.mgc.services.model.User;

import java.util.LinkedHashSet;
import java.util.List;

import org.joda.time.DateTime;

/**
 * A copy number baseline, built by running a baseline analysis over a set of normal specimens.
 * The id is the id of the CNV informatics entity holding it.
 */
public class CNVBaseline extends BaseIdentifiableNameableDescribableFactoryProvidable implements
		Auditable<User, DateTime>, ApplicationVersionable {

	/**
	 * Fixed serialization version; changing it breaks reading of instances serialized under the
	 * old value.
	 */
	private static final long serialVersionUID = 1L;

	private CNVBaselineType type;
	/**
	 * Run status of the building analysis, set independently of the workflow preset status.
	 */
	private CNVBaselineStatus status;
	private WorkflowPresetStatus workflowPresetStatus;
	/**
	 * A LinkedHashSet, so specimens keep the order they were added in and a specimen equal to one
	 * already present is not added again.
	 */
	private LinkedHashSet<Specimen> specimens;
	private Reference reference;
	private TargetRegion targetRegion;
	/**
	 * Output folder of the baseline analysis.
	 */
	private String outputFilePath;
	/**
	 * Progress of the baseline analysis in percent.
	 */
	private int progress;
	/**
	 * Actions a caller may offer on the baseline, held by reference and null until set.
	 */
	private List<CNVBaselineAction> actions;
	private ApplicationVersion applicationVersion;
	private User createdBy;
	private DateTime createdOn;
	private User lastModifiedBy;
	private DateTime lastModifiedOn;

	public CNVBaselineType getType() {
		return type;
	}

	public void setType(CNVBaselineType type) {
		this.type = type;
	}

	public CNVBaselineStatus getStatus() {
		return status;
	}

	public void setStatus(CNVBaselineStatus status) {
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

	public LinkedHashSet<Specimen> getSpecimens() {
		return specimens;
	}

	/**
	 * Requires a LinkedHashSet rather than any Set, so callers must supply an ordered set; the
	 * instance is stored as passed, not copied.
	 */
	public void setSpecimens(LinkedHashSet<Specimen> specimens) {
		this.specimens = specimens;
	}

	public Reference getReference() {
		return reference;
	}

	public void setReference(Reference reference) {
		this.reference = reference;
	}

	public TargetRegion getTargetRegion() {
		return targetRegion;
	}

	public void setTargetRegion(TargetRegion targetRegion) {
		this.targetRegion = targetRegion;
	}

	public String getOutputFilePath() {
		return outputFilePath;
	}

	public void setOutputFilePath(String outputFilePath) {
		this.outputFilePath = outputFilePath;
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * Stores any int as given; nothing here keeps the value within 0 to 100.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
	}

	public List<CNVBaselineAction> getActions() {
		return actions;
	}

	public void setActions(List<CNVBaselineAction> actions) {
		this.actions = actions;
	}

	@Override
	public ApplicationVersion getApplicationVersion() {
		return applicationVersion;
	}

	@Override
	public void setApplicationVersion(ApplicationVersion applicationVersion) {
		this.applicationVersion = applicationVersion;
	}

	/**
	 * Auditable accessors are plain field access; no creation or modification time is stamped
	 * here.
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
