package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A variant with its annotations, both as a set and by annotation key.
 */
public interface VariantAnnotations {

	Variant getVariant();

	Set<Annotation> getAnnotations();

	Map<AnnotationKey, List<AnnotationValue>> getAnnotationsMap();
}
