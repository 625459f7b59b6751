package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Annotation key of an Oncomine column, telling which Oncomine value the column shows.
 */
public interface OncomineAnnotationKey extends DescriptiveAnnotationKey {

	/**
	 * The Oncomine values a column can show.
	 */
	public enum OncomineKey {
		ONCOMINE_TYPE,
		ONCOMINE_CLASS
	}

	OncomineKey getOncomineKey();
}
