package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.BaseNameable;

/**
 * A person signing off a final report, with the qualification shown under the name.
 */
public class Author extends BaseNameable {

	private static final long serialVersionUID = 1L;

	private String qualification;

	public String getQualification() {
		return qualification;
	}

	public void setQualification(String qualification) {
		this.qualification = qualification;
	}
}
