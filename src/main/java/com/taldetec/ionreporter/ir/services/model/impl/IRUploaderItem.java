package com.taldetec.ionreporter.ir.services.model.impl;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the IR uploader download descriptor (download.descriptor.json), read by Gson: the
 * installer file in the uploader folder, its description, whether it is offered, and its place in
 * the list (null when the descriptor gives none).
 */
public class IRUploaderItem {

	@SerializedName("file")
	private String file;

	@SerializedName("description")
	private String description;

	@SerializedName("enabled")
	private boolean enabled;

	@SerializedName("order")
	private String order;

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}
}
