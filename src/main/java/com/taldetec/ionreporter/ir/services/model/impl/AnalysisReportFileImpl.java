package com.taldetec.ionreporter.ir.services.model.impl;

import com.taldetec.ionreporter.common.services.model.FileStub;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReportFile;

/**
 * The PDF report of an analysis; its id is the file's absolute path.
 */
public class AnalysisReportFileImpl extends FileStub implements AnalysisReportFile {

	private static final long serialVersionUID = -6940223705815383562L;

}
