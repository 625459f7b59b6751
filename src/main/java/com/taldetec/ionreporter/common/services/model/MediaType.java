package com.taldetec.ionreporter.common.services.model;

/**
 * Kind of data a file holds, with its MIME content type.
 */
public enum MediaType {

	APPLICATION_JAVASCRIPT("application/javascript"),
	APPLICATION_PDF("application/pdf"),
	APPLICATION_ZIP("application/zip"),
	IMAGE_GIF("image/gif"),
	IMAGE_JPEG("image/jpeg"),
	IMAGE_PNG("image/png"),
	TEXT_CSS("text/css"),
	TEXT_CSV("text/csv"),
	TEXT_HTML("text/html"),
	TEXT_PLAIN("text/plain"),
	TEXT_TSV("text/tab-separated-values");

	private final String contentType;

	MediaType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * @return the MIME type, such as "application/zip"
	 */
	public String getContentType() {
		return contentType;
	}
}
