/*
 * Gson binding for a JSON object's items array; the list stays null when the key is absent.
 */
package com.taldetec.ionreporter.ir.services.model.impl;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IRUploadItems {

	@SerializedName("items")
	private List<IRUploaderItem> items=null;

	public List<IRUploaderItem> getItems() {
		return items;
	}

	public void setItems(List<IRUploaderItem> items) {
		this.items = items;
	}
	

}
