/*
 * Describes a results bundle as a file: length and media type satisfy the File contract through
 * plain fields, and the owning analysis is kept alongside.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.common.services.model.File;
import com.taldetec.ionreporter.common.services.model.MediaType;
import com.taldetec.ionreporter.mgc.services.model.BaseIdentifiableNameable;

/**
 * The downloadable results bundle (zip) of one analysis. The id is the id of the stored file.
 */
public class AnalysisResultsBundle extends BaseIdentifiableNameable implements File {

	private static final long serialVersionUID = 1L;

	/**
	 * Zero until set; the getter returns whatever the setter last stored.
	 */
	private long length;

	private MediaType mediaType;

	private Analysis analysis;

	/**
	 * Implements File's length accessor by returning the stored field unchanged.
	 */
	@Override
	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	@Override
	public MediaType getMediaType() {
		return mediaType;
	}

	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	public Analysis getAnalysis() {
		return analysis;
	}

	public void setAnalysis(Analysis analysis) {
		this.analysis = analysis;
	}
}
