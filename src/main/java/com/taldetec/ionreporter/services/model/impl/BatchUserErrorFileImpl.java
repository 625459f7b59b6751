package com.taldetec.ionreporter.services.model.impl;

import com.pelrotra.iontorrent.ionreporter.mgc.services.model.BatchUserErrorFileStub;

/**
 * The error summary written for a batch user import (CSV).
 */
public class BatchUserErrorFileImpl extends BatchUserErrorFileStub {

	private static final long serialVersionUID = 5820118993722437096L;

}
