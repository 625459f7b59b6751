/*
 * Describes one downloadable file built from a set of analyses, exposing its length and media type
 * through File and keeping the Analyses set it came from.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.common.services.model.File;
import com.taldetec.ionreporter.common.services.model.MediaType;
import com.taldetec.ionreporter.mgc.services.model.BaseIdentifiableNameable;

/**
 * The downloadable results bundle (zip) of several analyses. The id is the id of the stored file.
 */
public class AnalysesResultsBundle extends BaseIdentifiableNameable implements File {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 0 until setLength is called; nothing here reads the file to fill it in.
	 */
	private long length;

	private MediaType mediaType;

	private Analyses analyses;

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

	public Analyses getAnalyses() {
		return analyses;
	}

	public void setAnalyses(Analyses analyses) {
		this.analyses = analyses;
	}
}
