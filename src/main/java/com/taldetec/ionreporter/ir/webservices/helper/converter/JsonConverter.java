/*
 * Abstract base for JSON export strategies that keeps the JSONArray a subclass's export fills and
 * the baseURL used to build download links. Callers set baseURL before export and read
 * getJsonArray afterwards. mgcBaseUrl and jsonServiceType are kept exactly as set. All accessors
 * are plain, with no checks or copies.
 */
package com.taldetec.ionreporter.ir.webservices.helper.converter;

import com.taldetec.ionreporter.ir.webservices.helper.FormatStrategy;

import org.json.simple.JSONArray;

public abstract class JsonConverter implements FormatStrategy {

	private JSONArray jsonArray;
	private String baseURL;
	
	private String mgcBaseUrl;
	
	private String jsonServiceType;
	public String getJsonServiceType() {
		return jsonServiceType;
	}

	public void setJsonServiceType(String jsonServiceType) {
		this.jsonServiceType = jsonServiceType;
	}

	public JSONArray getJsonArray() {
		return jsonArray;
	}

	public void setJsonArray(JSONArray jsonArray) {
		this.jsonArray = jsonArray;
	}

	public String getBaseURL() {
		return baseURL;
	}

	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}

	public String getMgcBaseUrl() {
		return mgcBaseUrl;
	}

	public void setMgcBaseUrl(String mgcBaseUrl) {
		this.mgcBaseUrl = mgcBaseUrl;
	}
}
