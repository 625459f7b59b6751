/*
 * A mutable request to link a Torrent Suite server. It holds credentials and a URL on top of
 * whatever BaseNameable holds.
 */
package com.taldetec.ionreporter.ts.services.model;

import com.taldetec.ionreporter.mgc.services.model.BaseNameable;
import com.taldetec.ionreporter.mgc.services.model.Linkable;
import com.taldetec.ionreporter.mgc.services.model.UsernamePasswordCredentials;

import java.net.URL;

/**
 * Represents a Torrent Suite Server to be linked to this IR.
 *
 */
public class TSLinkedAccountRequest extends BaseNameable implements Linkable {

	private UsernamePasswordCredentials credentials;
	private URL url;
	
	public UsernamePasswordCredentials getCredentials() {
		return credentials;
	}

	public void setCredentials(UsernamePasswordCredentials credentials) {
		this.credentials = credentials;
	}

	/**
	 * Fulfils Linkable by returning the stored URL, which is null until setUrl is called.
	 */
	@Override
	public URL getUrl() {
		return url;
	}

	public void setUrl(URL url) {
		this.url = url;
	}
}
