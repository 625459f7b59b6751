package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.Action;

/**
 * Actions offered on a single workflow.
 */
public enum WorkflowAction implements Action<Workflow> {
	COPY,
	DELETE,
	EDIT,
	LAUNCH_ANALYSIS,
	LOCK
}
