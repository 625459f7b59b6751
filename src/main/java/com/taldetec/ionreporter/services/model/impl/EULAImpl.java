package com.taldetec.ionreporter.services.model.impl;

import com.taldetec.ionreporter.common.services.model.FileStub;
import com.taldetec.ionreporter.mgc.services.model.EULA;

/**
 * The licence agreement file to show and accept; its id is the file's absolute path.
 */
public class EULAImpl extends FileStub implements EULA {

	private static final long serialVersionUID = 6633817284160873210L;

}
