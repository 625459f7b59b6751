package com.taldetec.ngs.dataaccess.audit;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * One change of one column of a container, as listed in the container's audit log. Entries sort
 * by revision date, then revision number.
 */
@Entity
@Table(name = "IR_CONTAINER_AUDIT_TRAIL")
public class ContainerAuditTrail extends AuditTrail<ContainerAuditTrail> {

	private static final long serialVersionUID = 1L;

	@Column(name = "CONTAINER_ID", length = 64)
	private String entityId;

	@Column(name = "SENT_TO_USER", length = 255)
	private String sentToUser;

	@Column(name = "CHECKED_OUT")
	private Boolean checkedOut;

	@Override
	public String getEntityId() {
		return entityId;
	}

	@Override
	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getSentToUser() {
		return sentToUser;
	}

	public void setSentToUser(String sentToUser) {
		this.sentToUser = sentToUser;
	}

	public Boolean getCheckedOut() {
		return checkedOut;
	}

	public void setCheckedOut(Boolean checkedOut) {
		this.checkedOut = checkedOut;
	}
}
