package com.taldetec.ionreporter.ir.services.model.impl;

import com.taldetec.ionreporter.common.services.model.FileStub;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.HeaderSectionLogo;

/**
 * The logo image shown in the header of a final report; its id is the stored file's id.
 */
public class HeaderSectionLogoImpl extends FileStub implements HeaderSectionLogo {

	private static final long serialVersionUID = -224913770861329054L;

}
