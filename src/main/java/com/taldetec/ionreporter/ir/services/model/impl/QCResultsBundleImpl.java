package com.taldetec.ionreporter.ir.services.model.impl;

import com.taldetec.ionreporter.common.services.model.FileStub;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.QCResultsBundle;

/**
 * The zipped QC results of an analysis; its id is the zip file's absolute path.
 */
public class QCResultsBundleImpl extends FileStub implements QCResultsBundle {

	private static final long serialVersionUID = -8172954402246551735L;

}
