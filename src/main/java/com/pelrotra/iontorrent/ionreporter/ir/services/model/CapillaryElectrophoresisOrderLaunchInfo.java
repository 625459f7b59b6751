package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import java.io.Serializable;
import java.net.URI;
import java.util.Map;

/**
 * What a client needs to open the capillary electrophoresis (Sanger) ordering page for a set of
 * variants: the page address and the variables to send to it.
 */
public class CapillaryElectrophoresisOrderLaunchInfo implements Serializable {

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
