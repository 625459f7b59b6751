/*
 * One row of reported-variant data, made of five Annotation cells and a classification. Each is
 * held and returned by reference with no checks, so any of them may be null. Unlike
 * ReportedVariantDetail, a row has no id, per-sample values or comments.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import java.io.Serializable;

/**
 * One row of the reported variants section: the annotations shown for a variant and its
 * classification.
 */
public class ReportedVariant implements Serializable {

	private static final long serialVersionUID = 1L;

	private Annotation locus;
	private Annotation gene;
	/**
	 * The coding annotation exists here but not in ReportedVariantDetail, so copying a row into a
	 * detail drops it.
	 */
	private Annotation coding;
	private Annotation exon;
	private Annotation transcript;
	private VariantClassification classification;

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

	public Annotation getCoding() {
		return coding;
	}

	public void setCoding(Annotation coding) {
		this.coding = coding;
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

}
