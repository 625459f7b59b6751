package com.taldetec.ionreporter.ir.services.model.impl;

import com.taldetec.ionreporter.common.services.model.FileStub;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CNVBaselineErrorLogFile;

/**
 * The error log of a CNV baseline that failed to build; its id is the stored file's id.
 */
public class CNVBaselineErrorLogFileImpl extends FileStub implements CNVBaselineErrorLogFile {

	private static final long serialVersionUID = 7791015244917032846L;

}
