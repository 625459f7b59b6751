/*
 * Stand-in for FilterKey of the variant decision-support library (com.taldetec.ngs.decisionsupport),
 * which no registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

/**
 * Keys of annotation values: "a.&lt;source&gt;.&lt;field&gt;".
 */
public class FilterKey {

	public static final String ANNOTATION_PREFIX = "a.";

	public static String makeAnnotationKey(String sourceName, String field) {
		return ANNOTATION_PREFIX + sourceName + "." + field;
	}

	/** The source name of an annotation key, or null when the key is not one. */
	public static String getSrcName(String key) {
		if (key == null || !key.startsWith(ANNOTATION_PREFIX)) {
			return null;
		}
		String rest = key.substring(ANNOTATION_PREFIX.length());
		int dot = rest.indexOf('.');
		return dot < 0 ? rest : rest.substring(0, dot);
	}

	/** The field of an annotation key, or null when the key names a whole source. */
	static String getField(String key) {
		if (key == null || !key.startsWith(ANNOTATION_PREFIX)) {
			return null;
		}
		String rest = key.substring(ANNOTATION_PREFIX.length());
		int dot = rest.indexOf('.');
		return dot < 0 ? null : rest.substring(dot + 1);
	}
}
