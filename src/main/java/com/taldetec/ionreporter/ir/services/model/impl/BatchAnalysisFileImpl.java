package com.taldetec.ionreporter.ir.services.model.impl;

import com.taldetec.ionreporter.common.services.model.FileStub;
import com.taldetec.ionreporter.common.services.model.FileValidationStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BatchAnalysisFile;

/**
 * A file of analyses to launch in a batch, or its example file, with its validation status.
 */
public class BatchAnalysisFileImpl extends FileStub implements BatchAnalysisFile {

	private static final long serialVersionUID = 4195302658107322911L;

	private FileValidationStatus status;

	@Override
	public FileValidationStatus getStatus() {
		return status;
	}

	public void setStatus(FileValidationStatus status) {
		this.status = status;
	}
}
