/*
 * Stand-in for VCFParseException of the VCF model library (com.taldetec.ngs.vcfmodel.util), which no
 * registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.vcfmodel.util;

/**
 * Thrown for a VCF record that cannot be parsed.
 */
public class VCFParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public VCFParseException(String message) {
		super(message);
	}

	public VCFParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
