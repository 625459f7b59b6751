package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Publish state of an annotation source. The names are stored as the annotation source
 * entity's status.
 */
public enum AnnotationSourceStatus {
	PENDING,
	PUBLISHED,
	INVALID
}
