/*
 * Concrete SpecimenReportFile built on FileStub; getId is redeclared here and simply returns
 * FileStub's id.
 */
package com.taldetec.ionreporter.common.services.model;

import com.taldetec.ionreporter.mgc.services.model.SpecimenReportFile;

public class SpecimenReportFileStub extends FileStub implements SpecimenReportFile {

	private static final long serialVersionUID = 2708786868506276258L;
	
	public String getId() {
		return super.getId();
	}
}
