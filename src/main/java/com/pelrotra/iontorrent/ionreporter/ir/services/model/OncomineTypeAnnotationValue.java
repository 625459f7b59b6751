package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import java.net.URL;

/**
 * Oncomine variant type of a variant, shown by the type's display name, with the link out to
 * its source.
 */
public class OncomineTypeAnnotationValue implements SingleAnnotationValue {

	private static final long serialVersionUID = 1L;

	private final OncomineType type;
	private final URL url;

	public OncomineTypeAnnotationValue(OncomineType type, URL url) {
		this.type = type;
		this.url = url;
	}

	public OncomineType getType() {
		return type;
	}

	@Override
	public URL getUrl() {
		return url;
	}

	@Override
	public String getAsDisplayableString() {
		return null != type ? type.getDisplayName() : null;
	}

	@Override
	public String toString() {
		return "displayString = " + getAsDisplayableString();
	}
}
