/*
 * Serializable message value that Producer sends over JMS. The sender, recipients, subject and
 * body are fixed at construction, while copy and blind-copy recipients are set afterwards.
 */
package com.taldetec.ngs.spring.mail;

import java.io.Serializable;

public class Email implements Serializable {

	private String fromEmailId;
	private String toEmailIds;
	/**
	 * Copy and blind-copy recipients start null and stay null unless setCcEmailIds or
	 * setBccEmailIds is called.
	 */
	private String ccEmailIds;
	private String bccEmailIds;
	private String subject;
	private String message;
	
	public Email(String fromEmailId, String toEmailIds, String subject, String message) {
		this.fromEmailId = fromEmailId;
		this.toEmailIds = toEmailIds;
		this.subject = subject;
		this.message = message;
	}
	
	public void setCcEmailIds(String ccEmailIds) {
		this.ccEmailIds = ccEmailIds;
	}

	public String getBccEmailIds() {
		return bccEmailIds;
	}

	public void setBccEmailIds(String bccEmailIds) {
		this.bccEmailIds = bccEmailIds;
	}

	public String getFromEmailId() {
		return fromEmailId;
	}
	
	public String getToEmailIds() {
		return toEmailIds;
	}
	public String getCcEmailIds() {
		return ccEmailIds;
	}
	public String getSubject() {
		return subject;
	}
	public String getMessage() {
		return message;
	}
	
}
