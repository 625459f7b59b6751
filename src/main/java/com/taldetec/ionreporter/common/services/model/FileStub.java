package com.taldetec.ionreporter.common.services.model;

import com.taldetec.ionreporter.mgc.services.model.BaseIdentifiableNameable;

/**
 * Plain file model read back from JSON: id, name, length and media type.
 */
public class FileStub extends BaseIdentifiableNameable implements File {

	private static final long serialVersionUID = -3526301648316227025L;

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
