package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * The value of an annotation of a fusion: one value for each of the two fused partners.
 */
public interface FusionAnnotationValue extends AnnotationValue {

	SingleAnnotationValue getFirst();

	SingleAnnotationValue getSecond();
}
