/*
 * Carries a results bundle as a byte length, a media type and an open input stream, filled through
 * the three-argument constructor or through the no-argument one plus setters. The stream is handed
 * out as given, so a reader that consumes it leaves nothing for later calls.
 */
package com.taldetec.ionreporter.ir.services.model.impl;

import com.taldetec.ionreporter.common.services.model.MediaType;
import com.pelrotra.iontorrent.ionreporter.ir.services.SharedAnalysisService;

import java.io.InputStream;

public class SharedAnalysisResultsBundleImpl implements
		SharedAnalysisService.SharedAnalysisResultsBundle {
	
	private long length;
	private MediaType mediaType;
	private InputStream inputStream;
	
	public SharedAnalysisResultsBundleImpl(long length,
			MediaType mediaType, InputStream inputStream) {
		super();
		this.length = length;
		this.mediaType = mediaType;
		this.inputStream = inputStream;
	}

	/**
	 * Leaves length at 0 and the media type and stream null until their setters run.
	 */
	public SharedAnalysisResultsBundleImpl() {
		super();
	}

	public long getLength() {
		return length;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	public InputStream getInputStream() {
		return inputStream;
	}
	
	public void setLength(long resultBundleLength) {
		this.length = resultBundleLength;
	}
	
	public void setResultBundleMediaType(MediaType resultBundleMediaType) {
		this.mediaType = resultBundleMediaType;
	}
	
	public void setResuleBundleInputStream(InputStream resuleBundleInputStream) {
		this.inputStream = resuleBundleInputStream;
	}
	

}
