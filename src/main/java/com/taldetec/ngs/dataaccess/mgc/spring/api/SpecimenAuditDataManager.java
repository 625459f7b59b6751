package com.taldetec.ngs.dataaccess.mgc.spring.api;

import java.util.List;

import com.taldetec.ngs.dataaccess.audit.SpecimenAuditTrail;
import com.taldetec.ngs.dataaccess.exception.GRAuditException;

/**
 * Reads the audit log of samples.
 */
public interface SpecimenAuditDataManager {

	/**
	 * The audit entries of the sample, oldest first.
	 */
	List<SpecimenAuditTrail> getSpecimenHistory(String specimenId) throws GRAuditException;
}
