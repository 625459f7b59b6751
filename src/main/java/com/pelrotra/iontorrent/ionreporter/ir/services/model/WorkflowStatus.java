package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Publication status of a workflow. The value is the status string kept on the workflow entity.
 */
public enum WorkflowStatus {
	PENDING("PENDING"),
	PUBLISHED("PUBLISHED"),
	LOCKED("LOCKED"),
	DISABLED("DISABLED"),
	DELETED("DELETED");

	private final String value;

	private WorkflowStatus(final String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
