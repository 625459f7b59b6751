package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import java.io.Serializable;

/**
 * Sign-off section of one filled-in report: the template section it was made from.
 */
public class SignOffSectionData implements Serializable {

	private static final long serialVersionUID = 1L;

	private SignOffSection template;

	public SignOffSection getTemplate() {
		return template;
	}

	public void setTemplate(SignOffSection template) {
		this.template = template;
	}

}
