package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.Action;

/**
 * Actions offered on an annotation set.
 */
public enum AnnotationSetAction implements Action<AnnotationSet> {
	DELETE,
	EDIT,
	LOCK
}
