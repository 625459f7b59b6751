package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.common.services.model.Displayable;

import java.io.Serializable;

/**
 * The key of a variant annotation: its display label and the name of the underlying value.
 */
public interface AnnotationKey extends Displayable, Serializable {

	String getKeyName();

	/**
	 * The specimen the key is about when the analysis has several specimens, else null.
	 */
	String getSpecimenName();
}
