package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.BaseNameable;

/**
 * A named group of annotation keys (a tab of the variant table, such as "Fusions").
 */
public class AnnotationClassification extends BaseNameable {

	private static final long serialVersionUID = 1L;
}
