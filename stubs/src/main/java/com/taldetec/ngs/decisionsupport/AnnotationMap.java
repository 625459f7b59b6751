/*
 * Stand-in for AnnotationMap of the variant decision-support library (com.taldetec.ngs.decisionsupport),
 * which no registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The annotations of one variant, by source name, and which of those sources are the custom
 * sources of its variome.
 */
public class AnnotationMap {

	private final Map<String, Annotation> annotations;

	private final List<String> customSources;

	AnnotationMap(Map<String, Annotation> annotations, List<String> customSources) {
		this.annotations = new LinkedHashMap<String, Annotation>(annotations);
		this.customSources = customSources;
	}

	/** The annotation of the named source, or null when the variant has none from it. */
	public Annotation getSourceAnnotation(String sourceName) {
		return annotations.get(sourceName);
	}

	/** The custom sources that annotate this variant, as a new list. */
	public List<String> getCustomSourceNames() {
		List<String> names = new ArrayList<String>();
		for (String name : annotations.keySet()) {
			if (customSources.contains(name)) {
				names.add(name);
			}
		}
		return names;
	}
}
