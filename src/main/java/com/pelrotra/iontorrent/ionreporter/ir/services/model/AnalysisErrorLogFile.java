package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.common.services.model.ErrorLogFile;

/**
 * The error log of a failed analysis run.
 */
public interface AnalysisErrorLogFile extends ErrorLogFile {
}
