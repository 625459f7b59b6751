package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.common.services.model.File;

/**
 * File bundling the variants of the organization's My Variants list.
 */
public interface MyVariantsBundle extends File {

}
