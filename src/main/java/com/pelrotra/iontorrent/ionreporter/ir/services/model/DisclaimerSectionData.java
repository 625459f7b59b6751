package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import java.io.Serializable;

/**
 * The disclaimer section of one report, filled in from its template.
 */
public class DisclaimerSectionData implements Serializable {

	private static final long serialVersionUID = 1L;

	private DisclaimerSection template;

	public DisclaimerSection getTemplate() {
		return template;
	}

	public void setTemplate(DisclaimerSection template) {
		this.template = template;
	}
}
