/*
 * Uploads a File's content from a stream, and downloads it either whole or as a range given by
 * offset and length. All three calls require an authenticated caller.
 */
package com.taldetec.ionreporter.common.services;

import com.taldetec.ionreporter.common.services.model.File;
import com.taldetec.ionreporter.mgc.services.SecureIRService;

import java.io.InputStream;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;

@Service("fileTransferService")
public interface FileTransferService extends SecureIRService {


	@PreAuthorize("isAuthenticated()")
	File upload(File file, InputStream in);

	@PreAuthorize("isAuthenticated()")
   InputStream download(File file);

	@PreAuthorize("isAuthenticated()")
	InputStream download(File file, long offset, long length);
}
