package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.User;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * Someone an analysis is shared with: the person, the e-mail address it was shared to, who shared
 * it and when.
 */
public class SharedWith implements Serializable {

	private static final long serialVersionUID = 1L;

	private User user;
	private String email;
	private User sharedBy;
	private DateTime sharedOn;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public User getSharedBy() {
		return sharedBy;
	}

	public void setSharedBy(User sharedBy) {
		this.sharedBy = sharedBy;
	}

	public DateTime getSharedOn() {
		return sharedOn;
	}

	public void setSharedOn(DateTime sharedOn) {
		this.sharedOn = sharedOn;
	}

}
