package com.pelrotra.iontorrent.ionreporter.ir.services;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.BaseVariantAnnotationsResultsSummary.VariantGroup;
import com.taldetec.ionreporter.mgc.services.ServiceCriteria;

/**
 * Criteria to page through the variants of analyses with their annotations: which variants
 * (filtering), which annotations, which group of variants (filtered in, filtered out, hidden, ...)
 * and a free text search. Each part may be null.
 */
public class VariantAnnotationsSearchCriteria implements ServiceCriteria {

	private VariantCriteria variantCriteria;
	private AnnotationCriteria annotationCriteria;
	private VariantGroup group;
	private String searchText;

	public VariantCriteria getVariantCriteria() {
		return variantCriteria;
	}

	public void setVariantCriteria(VariantCriteria variantCriteria) {
		this.variantCriteria = variantCriteria;
	}

	public AnnotationCriteria getAnnotationCriteria() {
		return annotationCriteria;
	}

	public void setAnnotationCriteria(AnnotationCriteria annotationCriteria) {
		this.annotationCriteria = annotationCriteria;
	}

	public VariantGroup getGroup() {
		return group;
	}

	public void setGroup(VariantGroup group) {
		this.group = group;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	@Override
	public String toString() {
		return "VariantAnnotationsSearchCriteria [variantCriteria=" + variantCriteria + ", annotationCriteria="
				+ annotationCriteria + ", group=" + group + ", searchText=" + searchText + "]";
	}
}
