package com.pelrotra.iontorrent.ionreporter.ir.services;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource;
import com.taldetec.ionreporter.mgc.services.SecureIRService;

import java.util.Set;

/**
 * Annotation sources known to the server, and their validation.
 */
public interface AnnotationSourceService extends SecureIRService {

	Set<AnnotationSource> findAll();

	void validate(AnnotationSource annotationSource);
}
