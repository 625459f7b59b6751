package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.common.services.model.File;

/**
 * The final report of an analysis as a downloadable (PDF) file.
 */
public interface AnalysisReportFile extends File {
}
