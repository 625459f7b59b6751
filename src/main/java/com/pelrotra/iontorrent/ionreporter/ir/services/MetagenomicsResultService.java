/*
 * Declares two calls for a metagenomics analysis: one returns a resource path as a String, and the
 * other returns the File for a path passed in.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.taldetec.ionreporter.common.services.model.File;
import com.taldetec.ionreporter.mgc.services.SecureIRService;

/**
 * Result resources of a metagenomics analysis.
 */
public interface MetagenomicsResultService extends SecureIRService {

	String getMetagenomicsResultResourcePath(Analysis analysis);

	File getResultResource(Analysis analysis, String resultResourcePath);
}
