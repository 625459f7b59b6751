package com.taldetec.ionreporter.services.model.impl;

import com.taldetec.ionreporter.common.services.model.SystemServicesLogStub;

/**
 * The zipped logs of all system services; its id is the zip file's path.
 */
public class SystemServicesLogImpl extends SystemServicesLogStub {

	private static final long serialVersionUID = -5502735530591236001L;

}
