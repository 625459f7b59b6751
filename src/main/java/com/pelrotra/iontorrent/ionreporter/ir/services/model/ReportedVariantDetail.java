/*
 * Full detail of one reported variant, identified by the id inherited from BaseIdentifiable. It
 * repeats the annotations and classification of ReportedVariant, except the coding annotation. It
 * adds three lists: values per sample as ReportedVariantBySample, comments as
 * ReportedVariantDetailComment, and descriptive annotations. Each field is set on its own through
 * a setter and returned by reference, so the lists are shared with the caller and may be null.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.BaseIdentifiable;

import java.util.List;

/**
 * Details of one reported variant: its annotations and classification, its values in each
 * sample, the comments and descriptive annotations chosen for the report. The id is the variant's
 * id.
 */
public class ReportedVariantDetail extends BaseIdentifiable {

	private static final long serialVersionUID = 1L;

	private Annotation locus;
	private Annotation gene;
	private Annotation exon;
	private Annotation transcript;
	private VariantClassification classification;
	private List<ReportedVariantBySample> variantsBySample;
	/**
	 * Each comment carries isIncluded, so this list can hold comments that stay out of the
	 * published report; filtering them is left to whoever reads the list.
	 */
	private List<ReportedVariantDetailComment> comments;
	private List<DescriptiveAnnotation> annotations;

	public Annotation getLocus() {
		return locus;
	}

	public void setLocus(Annotation locus) {
		this.locus = locus;
	}

	public Annotation getGene() {
		return gene;
	}

	public void setGene(Annotation gene) {
		this.gene = gene;
	}

	public Annotation getExon() {
		return exon;
	}

	public void setExon(Annotation exon) {
		this.exon = exon;
	}

	public Annotation getTranscript() {
		return transcript;
	}

	public void setTranscript(Annotation transcript) {
		this.transcript = transcript;
	}

	public VariantClassification getClassification() {
		return classification;
	}

	public void setClassification(VariantClassification classification) {
		this.classification = classification;
	}

	public List<ReportedVariantBySample> getVariantsBySample() {
		return variantsBySample;
	}

	public void setVariantsBySample(List<ReportedVariantBySample> variantsBySample) {
		this.variantsBySample = variantsBySample;
	}

	public List<ReportedVariantDetailComment> getComments() {
		return comments;
	}

	public void setComments(List<ReportedVariantDetailComment> comments) {
		this.comments = comments;
	}

	public List<DescriptiveAnnotation> getAnnotations() {
		return annotations;
	}

	public void setAnnotations(List<DescriptiveAnnotation> annotations) {
		this.annotations = annotations;
	}

}
