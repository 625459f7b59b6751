/*
 * Concrete BatchUserFile that Jackson builds for BatchUserFile JSON through BatchUserFileMixin; it
 * adds a validation status to the FileStub fields. Jackson uses the no-argument constructor and
 * then fills the fields.
 */
package com.pelrotra.iontorrent.ionreporter.mgc.services.model;

/**
 * Represents the batch file of a file import batch.
 */
public class BatchUserFileStub 
	extends com.taldetec.ionreporter.common.services.model.FileStub
	implements com.taldetec.ionreporter.mgc.services.model.BatchUserFile
{

	private static final long serialVersionUID = 994529339246647640L;
	
	private com.taldetec.ionreporter.common.services.model.FileValidationStatus status;
	
	
	public BatchUserFileStub() {}
	
	/**
	 * Sets length and media type through the inherited setters but assigns status directly; the
	 * no-argument form leaves all three unset.
	 */
	public BatchUserFileStub(long length, com.taldetec.ionreporter.common.services.model.MediaType mediaType, com.taldetec.ionreporter.common.services.model.FileValidationStatus fileStatus)
	{
		setLength(length);
		setMediaType(mediaType);
		status = fileStatus;
	}
	
	public com.taldetec.ionreporter.common.services.model.FileValidationStatus getStatus()
	{
		return status;
	}
	
	public void setStatus( com.taldetec.ionreporter.common.services.model.FileValidationStatus status )
	{
		this.status = status;
	}
}
