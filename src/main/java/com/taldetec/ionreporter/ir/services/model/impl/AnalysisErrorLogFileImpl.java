package com.taldetec.ionreporter.ir.services.model.impl;

import com.taldetec.ionreporter.common.services.model.FileStub;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisErrorLogFile;

/**
 * The error log of a failed analysis as a file to download; its id is the file's path.
 */
public class AnalysisErrorLogFileImpl extends FileStub implements AnalysisErrorLogFile {

	private static final long serialVersionUID = -3861229871740235472L;

}
