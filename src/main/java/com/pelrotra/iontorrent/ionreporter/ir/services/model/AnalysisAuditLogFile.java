package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.common.services.model.File;

/**
 * The audit log of an analysis as a downloadable (PDF) file.
 */
public interface AnalysisAuditLogFile extends File {
}
