package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.Nameable;

import java.io.Serializable;

/**
 * A chromosome, by name ("chr1", "chrX", ...), as offered for filtering variants.
 */
public interface Chromosome extends Nameable, Serializable {
}
