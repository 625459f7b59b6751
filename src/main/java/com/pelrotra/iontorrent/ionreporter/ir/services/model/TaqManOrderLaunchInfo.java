package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import java.io.Serializable;
import java.net.URI;
import java.util.Map;

/**
 * Address of the TaqMan assay ordering site and the values to fill into it for the chosen
 * variants.
 */
public class TaqManOrderLaunchInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private URI launchUri;
	private Map<String, String> urlVariables;

	public URI getLaunchUri() {
		return launchUri;
	}

	public void setLaunchUri(URI launchUri) {
		this.launchUri = launchUri;
	}

	public Map<String, String> getUrlVariables() {
		return urlVariables;
	}

	public void setUrlVariables(Map<String, String> urlVariables) {
		this.urlVariables = urlVariables;
	}

}
