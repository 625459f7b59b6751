package com.taldetec.ionreporter.ir.services.model.impl;

import com.taldetec.ionreporter.common.services.model.FileStub;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisLogFile;

/**
 * The zipped logs of an analysis as a file to download; its id is the stored file's id.
 */
public class AnalysisLogFileImpl extends FileStub implements AnalysisLogFile {

	private static final long serialVersionUID = 1620438417339712405L;

}
