package com.taldetec.ngs.dataaccess.ver.spring.api;

import java.util.List;

import com.taldetec.ngs.dataaccess.audit.ContainerAuditTrail;
import com.taldetec.ngs.dataaccess.exception.GRAuditException;

/**
 * The audit log of containers: each change of a container's status, stage, second opinion,
 * overall QC status, push-back and check-out, recorded as the container is saved.
 */
public interface ContainerAuditDataManager {

	/**
	 * The recorded changes of the container, oldest first.
	 */
	List<ContainerAuditTrail> getContainerHistory(String containerId) throws GRAuditException;
}
