/*
 * Concrete VcfSpecimenFile that takes all its state and behaviour from SpecimenFileStub, giving
 * Jackson a class to instantiate.
 */
package com.taldetec.ionreporter.common.services.model;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.VcfSpecimenFile;

@SuppressWarnings("serial")
public class VcfSpecimenFileStub extends SpecimenFileStub implements
		VcfSpecimenFile {

}
