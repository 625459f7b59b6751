/*
 * Declares fusion panel file calls: a paged search by text and application version, findOne and
 * delete. validateAndSave returns the stored file, so validating and saving happen in one call.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.FusionPanelFile;
import com.taldetec.ionreporter.mgc.services.SecureIRService;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Fusion panel files: search, validate and save, delete.
 */
public interface FusionPanelService extends SecureIRService {

	Page<FusionPanelFile> findByCriteria(FusionPanelFileSearchCriteria fusionPanelFileSearchCriteria, Pageable pageable);

	FusionPanelFile validateAndSave(FusionPanelFile fusionPanelFile);

	FusionPanelFile findOne(FusionPanelFile fusionPanelFile);

	void delete(FusionPanelFile fusionPanelFile);
}
