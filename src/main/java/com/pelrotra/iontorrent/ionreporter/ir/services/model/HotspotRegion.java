/*
 * Serializable bean for a hotspot region reference file that workflows can pick. It carries a
 * factory-provided flag, a state in workflow presets, an application version and the actions
 * offered on it, each read and written through a plain accessor.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.common.services.model.ApplicationVersion;
import com.taldetec.ionreporter.mgc.services.model.Actionable;
import com.taldetec.ionreporter.mgc.services.model.ApplicationVersionable;
import com.taldetec.ionreporter.mgc.services.model.BaseIdentifiableNameable;
import com.taldetec.ionreporter.mgc.services.model.FactoryProvidable;

import java.util.List;

/**
 * Hotspot region reference file a workflow can use.
 */
public class HotspotRegion extends BaseIdentifiableNameable implements FactoryProvidable, Actionable<List<HotspotRegionAction>, HotspotRegionAction>, ApplicationVersionable {

	private static final long serialVersionUID = 1L;

	/**
	 * Held here because the base class is BaseIdentifiableNameable, which does not include the
	 * factory-provided flag; the flag defaults to false.
	 */
	private boolean factoryProvided;
	/**
	 * Same kind of workflow preset state as the other reference items, null until set.
	 */
	private WorkflowPresetStatus workflowPresetStatus;
	private ApplicationVersion applicationVersion;
	/**
	 * Typed through Actionable with List and HotspotRegionAction, so only DOWNLOAD and DELETE can
	 * be offered here.
	 */
	private List<HotspotRegionAction> actions;

	@Override
	public boolean isFactoryProvided() {
		return factoryProvided;
	}

	@Override
	public void setFactoryProvided(boolean factoryProvided) {
		this.factoryProvided = factoryProvided;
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
	public List<HotspotRegionAction> getActions() {
		return actions;
	}

	@Override
	public void setActions(List<HotspotRegionAction> actions) {
		this.actions = actions;
	}

}
