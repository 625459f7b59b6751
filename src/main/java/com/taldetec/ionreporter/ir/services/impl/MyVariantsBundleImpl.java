package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.common.services.model.FileStub;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.MyVariantsBundle;

/**
 * The exported "my variants" of an organization as a zip file to download; its id is the stored
 * file's id.
 */
public class MyVariantsBundleImpl extends FileStub implements MyVariantsBundle {

	private static final long serialVersionUID = -2632196207958471340L;

}
