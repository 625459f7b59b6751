package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.Action;

/**
 * Actions offered on a hotspot region file.
 */
public enum HotspotRegionAction implements Action<HotspotRegion> {
	DOWNLOAD,
	DELETE
}
