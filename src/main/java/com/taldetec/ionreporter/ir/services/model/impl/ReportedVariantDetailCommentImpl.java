/*
 * Comment that also records whether it is included; the flag is held as a Boolean so that an unset
 * value reads as false from isIncluded.
 */
package com.taldetec.ionreporter.ir.services.model.impl;

import com.taldetec.ionreporter.services.model.impl.CommentImpl;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariantDetailComment;

public class ReportedVariantDetailCommentImpl extends CommentImpl implements
		ReportedVariantDetailComment {
	
	private static final long serialVersionUID = -9089354227570949350L;
	
	private Boolean included;

	@Override
	public boolean isIncluded() {
		
		return null !=included ? included : false;
	}

	public void setIncluded(boolean included) {
		this.included = included;

	}

}
