package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.Comment;

/**
 * A comment on a reported variant, with whether the user chose it for the published report.
 */
public interface ReportedVariantDetailComment extends Comment {

	boolean isIncluded();
}
