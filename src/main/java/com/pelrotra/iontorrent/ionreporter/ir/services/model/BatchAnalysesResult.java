package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.BatchResult;

/**
 * Result of a batch action over analyses.
 */
public class BatchAnalysesResult extends BatchResult<Analysis> {
}
