package com.taldetec.ionreporter.services.model.impl;

import com.taldetec.ionreporter.common.services.model.SpecimenReportFileStub;

/**
 * The instrument QC report of a specimen's readset; its id is the file's absolute path.
 */
public class SpecimenReportFileImpl extends SpecimenReportFileStub {

	private static final long serialVersionUID = -7736460718092357911L;

}
