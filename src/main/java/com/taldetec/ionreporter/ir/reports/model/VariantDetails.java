package com.taldetec.ionreporter.ir.reports.model;

import com.taldetec.ngs.ver.util.VersionConstant;

import java.io.Serializable;
import java.util.List;
import java.util.Properties;

/**
 * Details of one reported variant in a final report: its title (gene, exon, locus, transcript
 * and classification) and its per-sample details, annotations and notes.
 */
public class VariantDetails implements Serializable {

	/**
	 * Serial version ID
	 */
	private static final long serialVersionUID = 1L; // NOPMD

	/**
	 * Title of the variant
	 */
	private String value1;
	/**
	 * Per-sample details
	 */
	private List<GeneDetail> geneDetails;
	/**
	 * Annotations
	 */
	private List<AnnotationInfo> annotations;
	/**
	 * Notes
	 */
	private List<Note> notes;

	private static final Properties VERSION_PROPERTIES = VersionConstant.fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);
	/**
	 * Shown in place of a value that is not set.
	 */
	private static final String DEFAULT_STRING = VERSION_PROPERTIES.getProperty("pdf.default.string");

	/**
	 * Default constructor
	 */
	public VariantDetails() {
		// Deliberately empty constructor
	}

	/**
	 * @return the value1, or the default text when not set
	 */
	public String getValue1() {
		return ((null != value1) ? value1 : DEFAULT_STRING);
	}

	public void setValue1(final String value1) {
		this.value1 = value1;
	}

	public List<GeneDetail> getGeneDetails() {
		return geneDetails;
	}

	public void setGeneDetails(final List<GeneDetail> geneDetails) {
		this.geneDetails = geneDetails;
	}

	public List<AnnotationInfo> getAnnotations() {
		return annotations;
	}

	public void setAnnotations(final List<AnnotationInfo> annotations) {
		this.annotations = annotations;
	}

	public List<Note> getNotes() {
		return notes;
	}

	public void setNotes(final List<Note> notes) {
		this.notes = notes;
	}

}
