/*
 * A batch annotation key that also records which Oncomine key it stands for.
 * BatchAnnotationMetadata creates it for the Oncomine type and class key names.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.OncomineAnnotationKey;

public class BatchOncomineAnnotationKeyImpl extends BatchAnnotationKeyImpl
		implements OncomineAnnotationKey {

	/**
	 * Stays null until setOncomineKey is called.
	 */
	private OncomineKey oncomineKey = null;

	public BatchOncomineAnnotationKeyImpl(String displayString, String keyName) {
		super(displayString, keyName);
	}

	@Override
	public OncomineKey getOncomineKey() {
		return oncomineKey;
	}

	public void setOncomineKey(OncomineKey oncomineKey) {
		this.oncomineKey = oncomineKey;
	}

}
