package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.common.services.model.ErrorLogFile;

/**
 * The error log of a failed CNV baseline run.
 */
public interface CNVBaselineErrorLogFile extends ErrorLogFile {
}
