package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.BatchAction;

/**
 * Batch actions on a set of analyses.
 */
public enum AnalysesAction implements BatchAction<Analyses> {
	DELETE,
	EXPORT,
	SHARE,
	VISUALIZE
}
