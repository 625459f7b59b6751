package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.common.services.model.SpecimenFile;

/**
 * Represents a BAM file attached to a Specimen
 *
 */
public interface BamSpecimenFile extends SpecimenFile {

}
