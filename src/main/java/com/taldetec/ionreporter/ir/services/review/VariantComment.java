package com.taldetec.ionreporter.ir.services.review;

import com.taldetec.ngs.ver.entities.Container;

/**
 * A comment of a variant as stored in the variome (the text form of a VariantNote), together with
 * the analysis container that the variant belongs to.
 */
public class VariantComment {

	private final String comment;

	private final Container container;

	public VariantComment(String comment, Container container) {
		this.comment = comment;
		this.container = container;
	}

	/**
	 * @return the stored text of the comment, which new VariantNote(String) reads
	 */
	public String getComment() {
		return comment;
	}

	public Container getContainer() {
		return container;
	}
}
