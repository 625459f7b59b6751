package com.pelrotra.iontorrent.ionreporter.ir.services;

import com.taldetec.ionreporter.common.services.model.File;
import com.taldetec.ionreporter.mgc.services.SecureIRService;

import java.io.InputStream;

/**
 * Upload and download of the analysis side's files (region files, annotation sources,
 * batch analysis files, report logos).
 */
public interface IRFileTransferService extends SecureIRService {

	File upload(File destinationFile, InputStream inputStream);

	InputStream download(File sourceFile);

	InputStream download(File sourceFile, long offSet, long length);
}
