/*
 * One sample's view of a reported variant. The sample is known only by its name string, with its
 * role given as a SpecimenGroupType.SpecimenRelationship, alongside its amino-acid and genotype
 * annotations. ReportedVariantDetail holds a list of these.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import java.io.Serializable;

/**
 * Values of a reported variant in one sample of the analysis.
 */
public class ReportedVariantBySample implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sampleName;
	/**
	 * Uses the same enum as SpecimenGroupRelationship.role, so a sample's role here can be matched
	 * against its group membership.
	 */
	private SpecimenGroupType.SpecimenRelationship relationship;
	private Annotation aminoAcid;
	private Annotation genotype;

	public String getSampleName() {
		return sampleName;
	}

	public void setSampleName(String sampleName) {
		this.sampleName = sampleName;
	}

	public SpecimenGroupType.SpecimenRelationship getRelationship() {
		return relationship;
	}

	public void setRelationship(SpecimenGroupType.SpecimenRelationship relationship) {
		this.relationship = relationship;
	}

	public Annotation getAminoAcid() {
		return aminoAcid;
	}

	public void setAminoAcid(Annotation aminoAcid) {
		this.aminoAcid = aminoAcid;
	}

	public Annotation getGenotype() {
		return genotype;
	}

	public void setGenotype(Annotation genotype) {
		this.genotype = genotype;
	}

}
