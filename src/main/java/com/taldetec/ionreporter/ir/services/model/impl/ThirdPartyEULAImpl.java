package com.taldetec.ionreporter.ir.services.model.impl;

import com.taldetec.ionreporter.common.services.model.FileStub;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ThirdPartyEULA;

/**
 * The licence agreement of a post-analysis plugin's data provider, as a file to show and accept.
 */
public class ThirdPartyEULAImpl extends FileStub implements ThirdPartyEULA {

	private static final long serialVersionUID = -1208329563420712734L;

}
