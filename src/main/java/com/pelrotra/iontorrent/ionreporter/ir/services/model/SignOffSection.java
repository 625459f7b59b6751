package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import java.util.List;

/**
 * Final report template section naming the authors who sign the report off.
 */
public class SignOffSection extends FinalReportSection {

	private static final long serialVersionUID = 1L;

	private List<Author> authors;

	public List<Author> getAuthors() {
		return authors;
	}

	public void setAuthors(List<Author> authors) {
		this.authors = authors;
	}

}
