package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import java.io.Serializable;

/**
 * A value of a variant annotation. The kinds of value are SingleAnnotationValue,
 * MultiAnnotationValue and FusionAnnotationValue.
 */
public interface AnnotationValue extends Serializable {
}
