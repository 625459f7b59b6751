/*
 * Declares annotation set calls on an AnnotationSet that carries its id. Search pages by
 * AnnotationSetSearchCriteria, save and lock return the resulting set, and exists and findOne look
 * one up.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSet;
import com.taldetec.ionreporter.mgc.services.SecureIRService;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Annotation sets: search, save, delete and lock.
 */
public interface AnnotationSetService extends SecureIRService {

	Page<AnnotationSet> findByCriteria(AnnotationSetSearchCriteria criteria, Pageable pageable);

	AnnotationSet save(AnnotationSet annotationSet);

	void delete(AnnotationSet annotationSet);

	boolean exists(AnnotationSet annotationSet);

	AnnotationSet findOne(AnnotationSet annotationSet);

	/**
	 * Returns the locked set, whereas FilterChainService.lock returns nothing.
	 */
	AnnotationSet lock(AnnotationSet annotationSet);
}
