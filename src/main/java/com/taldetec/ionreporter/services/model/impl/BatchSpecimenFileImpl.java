package com.taldetec.ionreporter.services.model.impl;

import com.taldetec.ionreporter.common.services.model.FileStub;
import com.taldetec.ionreporter.common.services.model.FileValidationStatus;
import com.taldetec.ionreporter.mgc.services.model.BatchSpecimenFile;

/**
 * A file of samples to import in a batch, or its example or alert file, with its validation
 * status.
 */
public class BatchSpecimenFileImpl extends FileStub implements BatchSpecimenFile {

	private static final long serialVersionUID = -4161305290218725373L;

	private FileValidationStatus status;

	@Override
	public FileValidationStatus getStatus() {
		return status;
	}

	public void setStatus(FileValidationStatus status) {
		this.status = status;
	}
}
