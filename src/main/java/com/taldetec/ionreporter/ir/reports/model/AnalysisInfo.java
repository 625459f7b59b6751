package com.taldetec.ionreporter.ir.reports.model;

import java.io.Serializable;

/**
 * Model to hold the Analysis information
 * 
 */
public class AnalysisInfo implements Serializable {

	/**
	 * Serial version ID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * IonReporter release version
	 */
	private String ionRepVersion;
	/**
	 * Name of the person who imported
	 */
	private String importedBy;
	/**
	 * Name of the person who performed analysis
	 */
	private String analyzedBy;
	/**
	 * Date of Import
	 */
	private String dtImported;
	/**
	 * Date ofAnalysis
	 */
	private String dtAnalyzed;
	/**
	 * Workflow applied
	 */
	private String workflow;
	/**
	 * Annotations
	 */
	private String annotations;
	/**
	 * Reference
	 */
	private String reference;

	/**
	 * Constructor
	 */
	public AnalysisInfo() {
		// Deliberately empty constructor
		// To use getters and setters instead
	}

	/**
	 * Constructor with default values
	 * 
	 * @param ionRepVersion
	 *            IonReporter version
	 * @param importedBy
	 *            Name of the person who imported
	 * @param analyzedBy
	 *            Name of the person who performed analysis
	 * @param dtImported
	 *            Date imported
	 * @param dtAnalyzed
	 *            Date analyzed
	 * @param workflow
	 *            Workflow applied
	 * @param annotations
	 *            Annotations
	 * @param reference
	 *            Reference
	 */
	public AnalysisInfo(String ionRepVersion, String importedBy,
			String analyzedBy, String dtImported, String dtAnalyzed,
			String workflow, String annotations, String reference) {
		// Arguments are assigned by position. All eight are Strings, so swapping two at a call
		// site compiles without error and puts values under the wrong labels. Nulls are stored
		// unchanged.
		super();
		this.ionRepVersion = ionRepVersion;
		this.importedBy = importedBy;
		this.analyzedBy = analyzedBy;
		this.dtImported = dtImported;
		this.dtAnalyzed = dtAnalyzed;
		this.workflow = workflow;
		this.annotations = annotations;
		this.reference = reference;
	}

	/**
	 * @return the ionRepVersion
	 */
	public String getIonRepVersion() {
		// Unlike the annotation and variant models, these getters apply no default text. An unset
		// field comes back as null, and callers must handle it.
		return ionRepVersion;
	}

	/**
	 * @param ionRepVersion
	 *            the ionRepVersion to set
	 */
	public void setIonRepVersion(String ionRepVersion) {
		// Setters accept null, which the getter then returns as is.
		this.ionRepVersion = ionRepVersion;
	}

	/**
	 * @return the importedBy
	 */
	public String getImportedBy() {
		return importedBy;
	}

	/**
	 * @param importedBy
	 *            the importedBy to set
	 */
	public void setImportedBy(String importedBy) {
		this.importedBy = importedBy;
	}

	/**
	 * @return the analyzedBy
	 */
	public String getAnalyzedBy() {
		return analyzedBy;
	}

	/**
	 * @param analyzedBy
	 *            the analyzedBy to set
	 */
	public void setAnalyzedBy(String analyzedBy) {
		this.analyzedBy = analyzedBy;
	}

	/**
	 * @return the dtImported
	 */
	public String getDtImported() {
		// Dates are kept as already formatted strings. No parsing or validation happens here, so
		// the format is whatever the caller supplied.
		return dtImported;
	}

	/**
	 * @param dtImported
	 *            the dtImported to set
	 */
	public void setDtImported(String dtImported) {
		this.dtImported = dtImported;
	}

	/**
	 * @return the dtAnalyzed
	 */
	public String getDtAnalyzed() {
		// As with dtImported, nothing checks this date or how it relates to the import date.
		return dtAnalyzed;
	}

	/**
	 * @param dtAnalyzed
	 *            the dtAnalyzed to set
	 */
	public void setDtAnalyzed(String dtAnalyzed) {
		this.dtAnalyzed = dtAnalyzed;
	}

	/**
	 * @return the workflow
	 */
	public String getWorkflow() {
		return workflow;
	}

	/**
	 * @param workflow
	 *            the workflow to set
	 */
	public void setWorkflow(String workflow) {
		this.workflow = workflow;
	}

	/**
	 * @return the annotations
	 */
	public String getAnnotations() {
		return annotations;
	}

	/**
	 * @param annotations
	 *            the annotations to set
	 */
	public void setAnnotations(String annotations) {
		this.annotations = annotations;
	}

	/**
	 * @return the reference
	 */
	public String getReference() {
		return reference;
	}

	/**
	 * @param reference
	 *            the reference to set
	 */
	public void setReference(String reference) {
		this.reference = reference;
	}

}
