package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import java.util.Set;

/**
 * An annotation key with a description, the source it comes from and the classifications it is
 * shown under.
 */
public interface DescriptiveAnnotationKey extends AnnotationKey {

	String getDescription();

	AnnotationSource getSource();

	Set<AnnotationClassification> getClassifications();
}
