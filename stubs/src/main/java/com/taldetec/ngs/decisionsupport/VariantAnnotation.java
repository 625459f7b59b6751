/*
 * Stand-in for VariantAnnotation of the variant decision-support library (com.taldetec.ngs.decisionsupport),
 * which no registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

import java.util.Map;

/**
 * An annotation that a knowledge base holds about a variant.
 */
public class VariantAnnotation extends Annotation {

	public VariantAnnotation(String source, Map<String, String> fields) {
		super(source, fields);
	}
}
