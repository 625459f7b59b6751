package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.common.services.model.ApplicationVersion;
import com.taldetec.ionreporter.mgc.services.model.ApplicationVersionable;
import com.taldetec.ionreporter.mgc.services.model.BaseIdentifiableNameableFactoryProvidable;

import java.util.List;

/**
 * A fusion panel as chosen in a workflow. The id is the id of the reference file holding it.
 */
public class FusionPanel extends BaseIdentifiableNameableFactoryProvidable implements
		ApplicationVersionable {

	private static final long serialVersionUID = 1L;

	private WorkflowPresetStatus workflowPresetStatus;
	private List<FusionPanelAction> actions;
	private ApplicationVersion applicationVersion;

	/**
	 * Set to DELETED when the stored item has been deleted but is still named by workflows.
	 */
	public WorkflowPresetStatus getWorkflowPresetStatus() {
		return workflowPresetStatus;
	}

	public void setWorkflowPresetStatus(WorkflowPresetStatus workflowPresetStatus) {
		this.workflowPresetStatus = workflowPresetStatus;
	}

	public List<FusionPanelAction> getActions() {
		return actions;
	}

	public void setActions(List<FusionPanelAction> actions) {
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
}
