package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.Action;

/**
 * Actions offered on a single variant.
 */
public enum VariantAction implements Action<Variant> {
	CLASSIFY,
	ADD_TO_VARIANT_KB,
	HIDE,
	UNHIDE
}
