package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.BatchResult;

/**
 * Result of a batch action over workflows.
 */
public class BatchWorkflowsResult extends BatchResult<Workflow> {
}
