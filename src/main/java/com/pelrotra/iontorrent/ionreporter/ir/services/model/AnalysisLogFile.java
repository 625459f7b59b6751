package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.common.services.model.File;

/**
 * The log files of an analysis run as a downloadable (zip) file.
 */
public interface AnalysisLogFile extends File {
}
