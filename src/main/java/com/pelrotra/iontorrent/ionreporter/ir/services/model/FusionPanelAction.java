package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.Action;

/**
 * Actions offered on a fusion panel or fusion panel file.
 */
public enum FusionPanelAction implements Action<FusionPanel> {
	DELETE,
	DOWNLOAD
}
