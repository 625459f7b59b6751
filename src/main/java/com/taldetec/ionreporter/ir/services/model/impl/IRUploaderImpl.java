package com.taldetec.ionreporter.ir.services.model.impl;

import com.taldetec.ionreporter.common.services.model.FileStub;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.IRUploader;

/**
 * An IR uploader installer offered for download: the file (id is its absolute path) and its
 * description.
 */
public class IRUploaderImpl extends FileStub implements IRUploader {

	private static final long serialVersionUID = 7034451278213980148L;

	private String description;

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}
}
