/*
 * Declares one call, getIRUploaders, which returns the uploader tools as a List, so callers get
 * them in order.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.IRUploader;
import com.taldetec.ionreporter.mgc.services.SecureIRService;

import java.util.List;

/**
 * The uploader tools offered for download.
 */
public interface IRUploaderService extends SecureIRService {

	List<IRUploader> getIRUploaders();
}
