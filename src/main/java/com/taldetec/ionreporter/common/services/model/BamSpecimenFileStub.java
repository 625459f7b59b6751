/*
 * Concrete BamSpecimenFile that takes all its state and behaviour from SpecimenFileStub, giving
 * Jackson a class to instantiate.
 */
package com.taldetec.ionreporter.common.services.model;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.BamSpecimenFile;

@SuppressWarnings("serial")
public class BamSpecimenFileStub extends SpecimenFileStub implements
		BamSpecimenFile {

}
