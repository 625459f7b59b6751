package com.taldetec.ionreporter.services.model.impl;

import com.pelrotra.iontorrent.ionreporter.mgc.services.model.BatchUserFileStub;

/**
 * A file of users to import in a batch, or its example file, with its validation status.
 */
public class BatchUserFileImpl extends BatchUserFileStub {

	private static final long serialVersionUID = 8243129047621908613L;

}
