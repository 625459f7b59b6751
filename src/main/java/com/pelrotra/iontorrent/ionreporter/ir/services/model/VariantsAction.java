package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.BatchAction;

/**
 * Batch actions on a set of variants.
 */
public enum VariantsAction implements BatchAction<Variants> {
	CLASSIFY,
	ADD_TO_VARIANT_KB,
	HIDE,
	UNHIDE,
	ORDER_TAQMAN,
	ORDER_CE
}
