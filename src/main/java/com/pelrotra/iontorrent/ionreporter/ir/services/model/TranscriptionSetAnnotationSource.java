package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Annotation source uploaded as a tab-separated file of transcript sets.
 */
public class TranscriptionSetAnnotationSource extends FileBasedAnnotationSource {

	private static final long serialVersionUID = 1L;

}
