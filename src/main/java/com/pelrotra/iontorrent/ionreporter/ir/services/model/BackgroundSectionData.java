/*
 * Pairs a background section template with the description text for one report; both fields are
 * plain, null until set, and stored by reference.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import java.io.Serializable;

/**
 * The background section of one report, filled in from its template.
 */
public class BackgroundSectionData implements Serializable {

	private static final long serialVersionUID = 1L;

	private BackgroundSection template;

	/**
	 * Report-specific text, kept apart from the template's summary.
	 */
	private String description;

	public BackgroundSection getTemplate() {
		return template;
	}

	public void setTemplate(BackgroundSection template) {
		this.template = template;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
