package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.common.services.model.File;
import com.taldetec.ionreporter.common.services.model.MediaType;

/**
 * An annotation source uploaded as a file. Until it is published its id is the id of the
 * uploaded file, and its name is the file's name.
 */
public class FileBasedAnnotationSource extends AnnotationSource implements File {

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

	/**
	 * The name of the uploaded file, which is the name of this file node.
	 */
	public String getFileName() {
		return getName();
	}
}
