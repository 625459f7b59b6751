package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.BaseIdentifiable;

import java.util.List;
import java.util.Set;

/**
 * One annotation of a variant: the key annotated (for example "Genes"), its values, the
 * classifications the key is shown under, and the source it comes from.
 */
public class Annotation extends BaseIdentifiable {

	private static final long serialVersionUID = 1L;

	private AnnotationKey key;

	private List<AnnotationValue> values;

	private Set<AnnotationClassification> classifications;

	private VariantAnnotationSourceType source;

	public AnnotationKey getKey() {
		return key;
	}

	public void setKey(AnnotationKey key) {
		this.key = key;
	}

	public List<AnnotationValue> getValues() {
		return values;
	}

	public void setValues(List<AnnotationValue> values) {
		this.values = values;
	}

	public Set<AnnotationClassification> getClassifications() {
		return classifications;
	}

	public void setClassifications(Set<AnnotationClassification> classifications) {
		this.classifications = classifications;
	}

	public VariantAnnotationSourceType getSource() {
		return source;
	}

	public void setSource(VariantAnnotationSourceType source) {
		this.source = source;
	}
}
