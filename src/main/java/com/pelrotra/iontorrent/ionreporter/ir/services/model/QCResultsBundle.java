package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.common.services.model.File;

/**
 * Zip file bundling the QC results of an analysis.
 */
public interface QCResultsBundle extends File {

}
