package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * An annotation with a free-text description from its source, which the reviewer may choose to
 * include in the final report.
 */
public class DescriptiveAnnotation extends Annotation {

	private static final long serialVersionUID = 1L;

	private String description;

	/**
	 * Whether the annotation is to be shown in the final report.
	 */
	private boolean included;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isIncluded() {
		return included;
	}

	public void setIncluded(boolean included) {
		this.included = included;
	}
}
