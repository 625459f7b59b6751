package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Publish state of a final report template.
 */
public enum FinalReportTemplateStatus {
	PENDING,
	PUBLISHED,
	LOCKED
}
