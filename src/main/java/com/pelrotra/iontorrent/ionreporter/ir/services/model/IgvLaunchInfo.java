package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.common.services.model.Directory;

import java.io.Serializable;
import java.net.URI;

/**
 * What the IGV viewer needs to open an analysis: the launch address, the access token and the
 * analysis output directory.
 */
public class IgvLaunchInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private URI launchUri;
	private String token;
	private Directory analysisOutputDirectory;

	public URI getLaunchUri() {
		return launchUri;
	}

	public void setLaunchUri(URI launchUri) {
		this.launchUri = launchUri;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Directory getAnalysisOutputDirectory() {
		return analysisOutputDirectory;
	}

	public void setAnalysisOutputDirectory(Directory analysisOutputDirectory) {
		this.analysisOutputDirectory = analysisOutputDirectory;
	}

}
