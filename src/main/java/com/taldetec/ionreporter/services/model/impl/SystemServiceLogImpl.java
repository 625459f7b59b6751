package com.taldetec.ionreporter.services.model.impl;

import com.taldetec.ionreporter.common.services.model.SystemServiceLogStub;

/**
 * The zipped log of one system service; its id is the zip file's path.
 */
public class SystemServiceLogImpl extends SystemServiceLogStub {

	private static final long serialVersionUID = 2195540180932283302L;

}
