/*
 * Bean for a target region as listed and managed. It combines the inherited id, name, description
 * and factory-provided flag with its panel type, Ampliseq id and allowed configurations. It
 * implements Auditable over User and DateTime, Actionable over TargetRegionAction and
 * ApplicationVersionable, each through plain getter and setter pairs with no logic. It shares the
 * type, Ampliseq id, configuration, version and action fields with TargetRegionFile. It also adds
 * a workflow preset status and last-modified audit fields, and has no validation status, length or
 * media type.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.common.services.model.ApplicationVersion;
import com.taldetec.ionreporter.mgc.services.model.Actionable;
import com.taldetec.ionreporter.mgc.services.model.ApplicationVersionable;
import com.taldetec.ionreporter.mgc.services.model.Auditable;
import com.taldetec.ionreporter.mgc.services.model.BaseIdentifiableNameableDescribableFactoryProvidable;
import com.taldetec.ionreporter.mgc.services.model.User;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Target region reference file a workflow can use: its panel technology, Ampliseq design id and
 * the configurations it can be used with.
 */
public class TargetRegion extends BaseIdentifiableNameableDescribableFactoryProvidable implements Auditable<User, DateTime>, Actionable<List<TargetRegionAction>, TargetRegionAction>, ApplicationVersionable {

	private static final long serialVersionUID = 1L;

	private TargetRegionType type;
	private String ampliseqId;
	/**
	 * Configurations this region may be used with; the list is stored by reference, so it is
	 * shared with the caller and may be null.
	 */
	private List<TargetRegionConfigurationChoice> configurationChoices;
	private WorkflowPresetStatus workflowPresetStatus;
	private ApplicationVersion applicationVersion;
	/**
	 * Actions offered on this region, drawn from DOWNLOAD and DELETE; the list is set from
	 * outside, and nothing here decides which actions are allowed.
	 */
	private List<TargetRegionAction> actions;
	private User createdBy;
	private DateTime createdOn;
	/**
	 * The last-modified fields are set independently of the created fields, and nothing here keeps
	 * lastModifiedOn at or after createdOn.
	 */
	private User lastModifiedBy;
	private DateTime lastModifiedOn;

	public TargetRegionType getType() {
		return type;
	}

	public void setType(TargetRegionType type) {
		this.type = type;
	}

	public String getAmpliseqId() {
		return ampliseqId;
	}

	public void setAmpliseqId(String ampliseqId) {
		this.ampliseqId = ampliseqId;
	}

	public List<TargetRegionConfigurationChoice> getConfigurationChoices() {
		return configurationChoices;
	}

	public void setConfigurationChoices(List<TargetRegionConfigurationChoice> configurationChoices) {
		this.configurationChoices = configurationChoices;
	}

	public WorkflowPresetStatus getWorkflowPresetStatus() {
		return workflowPresetStatus;
	}

	public void setWorkflowPresetStatus(WorkflowPresetStatus workflowPresetStatus) {
		this.workflowPresetStatus = workflowPresetStatus;
	}

	@Override
	public ApplicationVersion getApplicationVersion() {
		return applicationVersion;
	}

	@Override
	public void setApplicationVersion(ApplicationVersion applicationVersion) {
		this.applicationVersion = applicationVersion;
	}

	@Override
	public List<TargetRegionAction> getActions() {
		return actions;
	}

	@Override
	public void setActions(List<TargetRegionAction> actions) {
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
