/*
 * Holds one annotation value as a display string plus an optional URL, with value equality over
 * both fields and a hash over the display string only.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.services.util.Util;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SingleAnnotationValue;

import java.net.URL;

import org.apache.log4j.Logger;

public class SingleAnnotationValueImpl implements SingleAnnotationValue {

	private String displayString = null;
	private URL url = null;
	/**
	 * Marked transient, so Java serialization skips the logger and it is recreated only on normal
	 * construction.
	 */
	private final transient Logger logger = Logger
			.getLogger(SingleAnnotationValueImpl.class);

	public SingleAnnotationValueImpl(String displayString, URL url) {
		super();
		this.displayString = displayString;
		this.url = url;
	}

	public SingleAnnotationValueImpl() {
		super();
	}

	@Override
	public String getAsDisplayableString() {
		return displayString;
	}

	public URL getUrl() {
		return url;
	}

	/**
	 * Two values are equal only if they have the same concrete class, display strings that are
	 * both null or equal, and URLs that are both null or equal. URLs are compared by their
	 * toString text, so the check is purely textual and avoids the host resolution that URL.equals
	 * can perform.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SingleAnnotationValueImpl other = (SingleAnnotationValueImpl) obj;

		if (null != this.displayString) {
			if (null != other.getAsDisplayableString()
					&& this.displayString.equals(other
							.getAsDisplayableString())) {
				if (null != this.url) {
					if (null != other.getUrl()
							&& this.url.toString().equals(
									other.getUrl().toString())) {
						// A log line is written each time a match is found, so heavy use in
						// collections produces one log line per equal comparison.
						Util.logVariantReivewInfo(logger,
								"Both display string and Url are same.");
						return true;
					}
				} else {
					if (null == other.getUrl()) {
						Util.logVariantReivewInfo(logger,
								"Both display string are equal and Url are null.");
						return true;
					}
				}

			}
		} else {
			if (null == other.getAsDisplayableString()) {
				if (null != this.url) {
					if (null != other.getUrl()
							&& this.url.toString().equals(
									other.getUrl().toString())) {
						Util.logVariantReivewInfo(logger,
								"Both display string are null and Url are same.");
						return true;
					}
				} else {
					if (null == other.getUrl()) {
						Util.logVariantReivewInfo(logger,
								"Both display string and Url are null.");
						return true;
					}
				}

			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Only displayString is hashed. This stays consistent with equals because equal objects
		// always share a display string, but values that differ only in URL land in the same
		// bucket.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((displayString == null) ? 0 : displayString.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "displayString = " + displayString ;
	}

}
