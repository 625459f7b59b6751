package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import java.util.Map;

/**
 * An annotation value made of several single values, one for each annotation key.
 */
public interface MultiAnnotationValue extends AnnotationValue {

	Map<AnnotationKey, SingleAnnotationValue> getAnnotationsMap();
}
