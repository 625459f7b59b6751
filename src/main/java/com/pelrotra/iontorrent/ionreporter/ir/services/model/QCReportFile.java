package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.common.services.model.File;

/**
 * PDF file of the QC report of an analysis.
 */
public interface QCReportFile extends File {

}
