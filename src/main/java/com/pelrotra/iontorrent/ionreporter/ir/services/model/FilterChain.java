/*
 * Plain serializable bean for an ordered filter chain. Besides the filters it holds the chain's
 * publish state, its state in workflow presets, the actions offered on it, the application version
 * it belongs to and audit data. Every accessor reads or writes exactly one field, with no
 * checking, copying or defaulting, so each reference field stays null until set.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.common.services.model.ApplicationVersion;
import com.taldetec.ionreporter.mgc.services.model.ApplicationVersionable;
import com.taldetec.ionreporter.mgc.services.model.Auditable;
import com.taldetec.ionreporter.mgc.services.model.BaseIdentifiableNameableDescribableFactoryProvidable;
import com.taldetec.ionreporter.mgc.services.model.User;

import java.util.List;

import org.joda.time.DateTime;

/**
 * An ordered chain of filters applied to the variants of an analysis.
 */
public class FilterChain extends BaseIdentifiableNameableDescribableFactoryProvidable implements
		Auditable<User, DateTime>, ApplicationVersionable {

	/**
	 * Changing this value makes chains serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Held by reference, not copied, so the list's order is the chain's order and a caller that
	 * later changes the list changes this chain as well.
	 */
	private List<Filter> filters;
	/**
	 * PUBLISHED or LOCKED, or null until set; nothing here ties it to the actions list.
	 */
	private FilterChainStatus status;
	private WorkflowPresetStatus workflowPresetStatus;
	/**
	 * Which of DELETE, EDIT and LOCK the user may take on this chain; the bean keeps whatever list
	 * it is given.
	 */
	private List<FilterChainAction> actions;
	private ApplicationVersion applicationVersion;
	/**
	 * The four audit fields fulfil Auditable with User and joda DateTime; no method here updates
	 * them when other fields change.
	 */
	private User createdBy;
	private DateTime createdOn;
	private User lastModifiedBy;
	private DateTime lastModifiedOn;

	public List<Filter> getFilters() {
		return filters;
	}

	public void setFilters(List<Filter> filters) {
		this.filters = filters;
	}

	public FilterChainStatus getStatus() {
		return status;
	}

	public void setStatus(FilterChainStatus status) {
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

	public List<FilterChainAction> getActions() {
		return actions;
	}

	public void setActions(List<FilterChainAction> actions) {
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
