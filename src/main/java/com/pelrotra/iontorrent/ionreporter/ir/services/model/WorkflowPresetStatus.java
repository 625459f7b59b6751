package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Status of a preset a workflow can be built with (annotation set, region file, fusion panel)
 * when the preset can no longer be chosen.
 */
public enum WorkflowPresetStatus {
	DELETED
}
