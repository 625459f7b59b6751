package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.Action;

/**
 * Actions offered on a CNV baseline.
 */
public enum CNVBaselineAction implements Action<CNVBaseline> {
	ABORT,
	DELETE
}
