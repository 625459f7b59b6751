package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.common.services.model.File;

/**
 * Image file shown as the organization's logo in the header of a final report.
 */
public interface HeaderSectionLogo extends File {

}
