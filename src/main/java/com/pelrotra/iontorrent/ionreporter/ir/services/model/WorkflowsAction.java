package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.BatchAction;

/**
 * Batch actions on a set of workflows.
 */
public enum WorkflowsAction implements BatchAction<Workflows> {
	DELETE
}
