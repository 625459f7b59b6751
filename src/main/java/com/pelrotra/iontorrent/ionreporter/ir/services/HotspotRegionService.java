/*
 * Declares hotspot region file calls: validateAndSave returns the stored file, findOne looks one
 * up, findByCriteria pages by text and application version, and delete removes a file.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.HotspotRegionFile;
import com.taldetec.ionreporter.mgc.services.SecureIRService;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Hotspot region files: search, validate and save, delete.
 */
public interface HotspotRegionService extends SecureIRService {

	HotspotRegionFile validateAndSave(HotspotRegionFile file);

	HotspotRegionFile findOne(HotspotRegionFile file);

	Page<HotspotRegionFile> findByCriteria(HotspotRegionFileSearchCriteria criteria, Pageable pageable);

	void delete(HotspotRegionFile hotspotFile);
}
