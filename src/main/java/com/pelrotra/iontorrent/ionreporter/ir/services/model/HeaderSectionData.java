package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import java.io.Serializable;

/**
 * Header section of one filled-in report: the template section it was made from.
 */
public class HeaderSectionData implements Serializable {

	private static final long serialVersionUID = 1L;

	private HeaderSection template;

	public HeaderSection getTemplate() {
		return template;
	}

	public void setTemplate(HeaderSection template) {
		this.template = template;
	}

}
