package com.taldetec.ionreporter.services.model.impl;

import com.taldetec.ionreporter.common.services.model.FileStub;

/**
 * A plain file handed out by the services: id (its path), name, length and media type.
 */
public class FileImpl extends FileStub {

	private static final long serialVersionUID = -1190723354625730410L;

}
