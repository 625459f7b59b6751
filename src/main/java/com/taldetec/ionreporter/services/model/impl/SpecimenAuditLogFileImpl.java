package com.taldetec.ionreporter.services.model.impl;

import com.taldetec.ionreporter.common.services.model.FileStub;
import com.taldetec.ionreporter.mgc.services.model.SpecimenAuditLogFile;

/**
 * The PDF audit log of a specimen; its id is the file's path.
 */
public class SpecimenAuditLogFileImpl extends FileStub implements SpecimenAuditLogFile {

	private static final long serialVersionUID = 3940412659837610294L;

}
