package com.pelrotra.iontorrent.ionreporter.mgc.services.model;

/**
 * Stub for the error details file of a batch upload.
 */
public class BatchUserErrorFileStub extends 
	com.taldetec.ionreporter.common.services.model.FileStub implements com.taldetec.ionreporter.mgc.services.model.BatchUserErrorFile
{

	/**
	 * Same value as BatchUserFileStub's; serialization checks this per class.
	 */
	private static final long serialVersionUID = 994529339246647640L;
}
