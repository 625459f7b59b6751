/*
 * Orders AnnotationSource objects by the natural ordering of their ids, for sorting or sorted
 * collections.
 */
package com.taldetec.ngs.server.ver.lib;

import com.taldetec.ngs.ver.entities.AnnotationSource;

import java.util.Comparator;

public class AnnotationComparator implements Comparator<AnnotationSource> {

	@Override
	public int compare(AnnotationSource o1, AnnotationSource o2) {
		return o1.getId().compareTo(o2.getId());
	}

}
