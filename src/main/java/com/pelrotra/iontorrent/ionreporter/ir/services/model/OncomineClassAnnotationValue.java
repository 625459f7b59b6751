package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import java.net.URL;

/**
 * Oncomine gene class of a variant, shown by the class's display name, with the link out to
 * its source.
 */
public class OncomineClassAnnotationValue implements SingleAnnotationValue {

	private static final long serialVersionUID = 1L;

	private final OncomineClass oncomineClass;
	private final URL url;

	public OncomineClassAnnotationValue(OncomineClass oncomineClass, URL url) {
		this.oncomineClass = oncomineClass;
		this.url = url;
	}

	public OncomineClass getOncomineClass() {
		return oncomineClass;
	}

	@Override
	public URL getUrl() {
		return url;
	}

	@Override
	public String getAsDisplayableString() {
		return null != oncomineClass ? oncomineClass.getDisplayName() : null;
	}

	@Override
	public String toString() {
		return "displayString = " + getAsDisplayableString();
	}
}
