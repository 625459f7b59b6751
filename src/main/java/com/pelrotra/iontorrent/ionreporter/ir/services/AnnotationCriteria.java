/*
 * Carries the annotation choice passed to findAllAnnotationKeys for one analysis or for a group: a
 * set of wanted classifications and one selected classification.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationClassification;
import com.taldetec.ionreporter.mgc.services.ServiceCriteria;

import java.util.Set;

/**
 * Which annotations to return with variants: the classifications wanted, and the one selected
 * (its tab) among them.
 */
public class AnnotationCriteria implements ServiceCriteria {

	/**
	 * Null until set; the setters do not check that the selected classification below belongs to
	 * this set.
	 */
	private Set<AnnotationClassification> classifications;
	private AnnotationClassification annotationClassification;

	public Set<AnnotationClassification> getClassifications() {
		return classifications;
	}

	public void setClassifications(Set<AnnotationClassification> classifications) {
		this.classifications = classifications;
	}

	public AnnotationClassification getAnnotationClassification() {
		return annotationClassification;
	}

	public void setAnnotationClassification(AnnotationClassification annotationClassification) {
		this.annotationClassification = annotationClassification;
	}

	@Override
	public String toString() {
		// String concatenation renders a null field as the text null, so this never throws on
		// unset fields.
		return "AnnotationCriteria [classifications=" + classifications + ", annotationClassification="
				+ annotationClassification + "]";
	}
}
