/*
 * Marker interface adding nothing to File; it only types specimen audit-log files.
 */
package com.taldetec.ionreporter.mgc.services.model;

import com.taldetec.ionreporter.common.services.model.File;

public interface SpecimenAuditLogFile extends File {
	
}
