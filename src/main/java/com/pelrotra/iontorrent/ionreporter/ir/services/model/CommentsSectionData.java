package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import java.io.Serializable;

/**
 * The comments section of one report: its template and the comment written for the report.
 */
public class CommentsSectionData implements Serializable {

	private static final long serialVersionUID = 1L;

	private CommentsSection template;

	private String comment;

	public CommentsSection getTemplate() {
		return template;
	}

	public void setTemplate(CommentsSection template) {
		this.template = template;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
