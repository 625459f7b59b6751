package com.taldetec.ionreporter.ir.services.model.impl;

import com.taldetec.ionreporter.common.services.model.FileStub;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisAuditLogFile;

/**
 * The audit log of an analysis as a file to download; its id is the stored file's id.
 */
public class AnalysisAuditLogFileImpl extends FileStub implements AnalysisAuditLogFile {

	private static final long serialVersionUID = 5528460301712269163L;

}
