/*
 * Declares the operations on stored TargetRegionFile objects, each taking or returning one, except
 * the search, which pages the matches of a TargetRegionFileSearchCriteria through a Spring Data
 * Pageable.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegionFile;
import com.taldetec.ionreporter.mgc.services.SecureIRService;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Target region files: search, validate and save, delete.
 */
public interface TargetRegionService extends SecureIRService {

	TargetRegionFile validateAndSave(TargetRegionFile targetRegionFile);

	TargetRegionFile findOne(TargetRegionFile targetRegionFile);

	Page<TargetRegionFile> findByCriteria(TargetRegionFileSearchCriteria findCriteria, Pageable pageable);

	void delete(TargetRegionFile targetRegionFile);
}
