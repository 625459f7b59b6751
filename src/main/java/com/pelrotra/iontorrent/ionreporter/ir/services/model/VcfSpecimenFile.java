package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.common.services.model.SpecimenFile;

/**
 * Represents a VCF file attached to a Specimen
 *
 */
public interface VcfSpecimenFile extends SpecimenFile {

}
