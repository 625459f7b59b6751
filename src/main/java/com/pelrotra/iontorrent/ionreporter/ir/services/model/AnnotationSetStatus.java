package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Publish state of an annotation set. The names are stored as the reference assembly's status.
 */
public enum AnnotationSetStatus {
	PENDING,
	PUBLISHED,
	LOCKED
}
