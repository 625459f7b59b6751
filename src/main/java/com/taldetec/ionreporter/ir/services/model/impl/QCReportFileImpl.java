package com.taldetec.ionreporter.ir.services.model.impl;

import com.taldetec.ionreporter.common.services.model.FileStub;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.QCReportFile;

/**
 * The PDF QC report of an analysis; its id is the file's path.
 */
public class QCReportFileImpl extends FileStub implements QCReportFile {

	private static final long serialVersionUID = 3357146010937562441L;

}
