package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.common.services.model.File;
import com.taldetec.ionreporter.common.services.model.MediaType;
import com.taldetec.ionreporter.mgc.services.model.BaseIdentifiableNameable;

/**
 * The variant results of an analysis as currently filtered, written to a downloadable (TSV)
 * file. The id is the path of the file.
 */
public class AnalysisCurrentResults extends BaseIdentifiableNameable implements File {

	private static final long serialVersionUID = 1L;

	private long length;

	private MediaType mediaType;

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
}
