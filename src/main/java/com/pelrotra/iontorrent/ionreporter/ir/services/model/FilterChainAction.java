package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.Action;

/**
 * Actions offered on a filter chain.
 */
public enum FilterChainAction implements Action<FilterChain> {
	DELETE,
	EDIT,
	LOCK
}
