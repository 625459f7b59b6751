package com.taldetec.ionreporter.ts.services.model;

import com.taldetec.ionreporter.mgc.services.model.BaseIdentifiableNameable;
import com.taldetec.ionreporter.mgc.services.model.Linkable;
import com.taldetec.ionreporter.mgc.services.model.User;

import java.net.URL;

import org.joda.time.DateTime;

/**
 * A Torrent Suite Server linked to this IR: its name, address and the user name used there. The
 * password stays with the stored link and is not part of this model.
 */
public class TSLinkedAccount extends BaseIdentifiableNameable implements Linkable {

	private static final long serialVersionUID = -2365219418725101744L;

	private URL url;

	private String username;

	private User createdBy;

	private DateTime createdOn;

	@Override
	public URL getUrl() {
		return url;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public User getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(User createdBy) {
		this.createdBy = createdBy;
	}

	public DateTime getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(DateTime createdOn) {
		this.createdOn = createdOn;
	}
}
