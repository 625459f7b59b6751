/*
 * Stand-in for VCFHeaderParseException of the VCF model library (com.taldetec.ngs.vcfmodel.util), which no
 * registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.vcfmodel.util;

/**
 * Thrown for a VCF header that cannot be parsed.
 */
public class VCFHeaderParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public VCFHeaderParseException(String message) {
		super(message);
	}

	public VCFHeaderParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
