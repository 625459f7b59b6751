package com.pelrotra.iontorrent.ionreporter.ir.services;

import com.taldetec.ionreporter.common.services.model.MediaType;
import com.taldetec.ionreporter.mgc.services.IRService;

import java.io.InputStream;

/**
 * Download of shared analysis results bundles by their share token. The token stands for the
 * sign-in, so this extends IRService rather than SecureIRService.
 */
public interface SharedAnalysisService extends IRService {

	SharedAnalysisResultsBundle downloadUnfilteredAnalysisResultsBundle(String token);

	SharedAnalysisResultsBundle downloadFilteredAnalysisResultsBundle(String token);

	/**
	 * A downloaded bundle: its size in bytes, its media type and the stream of its content. The
	 * caller reads and closes the stream.
	 */
	interface SharedAnalysisResultsBundle {

		long getLength();

		MediaType getMediaType();

		InputStream getInputStream();
	}
}
