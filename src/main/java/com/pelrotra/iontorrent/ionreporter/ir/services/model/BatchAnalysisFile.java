package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.common.services.model.File;
import com.taldetec.ionreporter.common.services.model.ValidatedFile;
import com.taldetec.ionreporter.mgc.services.model.ServiceModel;

/**
 * An uploaded file listing analyses to launch in one batch, one per line.
 */
public interface BatchAnalysisFile extends File, ValidatedFile, ServiceModel {
}
