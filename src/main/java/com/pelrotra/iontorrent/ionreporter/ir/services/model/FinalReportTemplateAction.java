package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.Action;

/**
 * Actions offered on a final report template.
 */
public enum FinalReportTemplateAction implements Action<FinalReportTemplate> {
	DELETE,
	EDIT,
	LOCK
}
