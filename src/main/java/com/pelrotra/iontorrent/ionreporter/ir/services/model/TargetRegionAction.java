package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.Action;

/**
 * Actions offered on a target region file.
 */
public enum TargetRegionAction implements Action<TargetRegion> {
	DOWNLOAD,
	DELETE
}
