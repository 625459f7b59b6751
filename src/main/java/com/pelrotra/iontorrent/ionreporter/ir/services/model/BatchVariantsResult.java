package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.BatchResult;

/**
 * Result of a batch action over variants.
 */
public class BatchVariantsResult extends BatchResult<Variant> {
}
